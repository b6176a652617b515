package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelSimpleText;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Text rows of a choice dialog; the checked one carries a check mark.
 */
public class AdapterSimpleText extends ArrayAdapter<ModelSimpleText> {
    private static final String TAG = "ADAPTER_SIMPLE_TEXT";
    private final Context context;

    public AdapterSimpleText(Context context, List<ModelSimpleText> list) {
        super(context, 0, list);
        Log.i(TAG, "AdapterSimpleText()");
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_text, parent, false);
            new Theme(context, view).setTextDialog(R.id.text);
        }
        ModelSimpleText model = getItem(position);
        TextView text = view.findViewById(R.id.text);
        text.setText(model.getText());
        text.setCompoundDrawablesWithIntrinsicBounds(0, 0, model.isChecked() ? R.drawable.check_grey : 0, 0);
        return view;
    }
}
