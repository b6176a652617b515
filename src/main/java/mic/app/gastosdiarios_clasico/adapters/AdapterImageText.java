package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Icon and label rows of an action menu. Rows shown in a dialog take the dialog's text colour,
 * others the screen's; tablets get larger text.
 */
public class AdapterImageText extends ArrayAdapter<ModelImageText> {
    private static final String TAG = "ADAPTER_IMAGE_TEXT";
    private final Context context;
    private final boolean isTablet;
    private final boolean isDialog;

    public AdapterImageText(Context context, boolean isTablet, List<ModelImageText> list, boolean isDialog) {
        super(context, 0, list);
        Log.i(TAG, "AdapterImageText()");
        this.context = context;
        this.isTablet = isTablet;
        this.isDialog = isDialog;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_icon_text, parent, false);
            Theme theme = new Theme(context, view);
            TextView text = isDialog ? theme.setTextDialog(R.id.text) : theme.setTextView(R.id.text);
            if (isTablet) text.setTextSize(20);
        }
        ModelImageText model = getItem(position);
        ((TextView) view.findViewById(R.id.text)).setText(model.getText() != null ? model.getText() : context.getString(model.getTextId()));
        ((ImageView) view.findViewById(R.id.image)).setImageResource(model.getImage());
        return view;
    }
}
