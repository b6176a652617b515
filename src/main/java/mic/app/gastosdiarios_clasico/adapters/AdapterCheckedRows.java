/*
 * Shares one getView among dialog list adapters. Subclasses pass the row layout and say what each
 * item shows through getText, isChecked and, optionally, getIcon. The text view is styled when a
 * view is inflated, and every bind resets the text, the right-hand check drawable and the icon.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Rows of a picker, choice or action dialog: an icon where the layout has one and a text in the
 * dialog's colour; the marked row carries a check mark. Tablets get larger text.
 */
abstract class AdapterCheckedRows<T> extends ArrayAdapter<T> {
    private final Context context;
    private final int layout;
    private final boolean isTablet;

    AdapterCheckedRows(Context context, int layout, boolean isTablet, List<T> list) {
        super(context, 0, list);
        this.context = context;
        this.layout = layout;
        this.isTablet = isTablet;
    }

    abstract String getText(T model);

    abstract boolean isChecked(T model);

    /**
     * The default of 0 clears the image resource, so subclasses without icons show none even in
     * layouts that contain an image view.
     */
    int getIcon(T model) {
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
            TextView text = new Theme(context, view).setTextDialog(R.id.text);
            // The one-argument setTextSize uses scaled pixels, so this means 20sp.
            if (isTablet) text.setTextSize(20);
        }
        T model = getItem(position);
        TextView text = view.findViewById(R.id.text);
        text.setText(getText(model));
        // Passing 0 removes the drawable, so a recycled view that was checked before loses its
        // mark.
        text.setCompoundDrawablesWithIntrinsicBounds(0, 0, isChecked(model) ? R.drawable.check_black : 0, 0);
        ImageView image = view.findViewById(R.id.image);
        // findViewById returns null when the layout has no view with this id, and then the icon
        // step is skipped.
        if (image != null) image.setImageResource(getIcon(model));
        return view;
    }
}
