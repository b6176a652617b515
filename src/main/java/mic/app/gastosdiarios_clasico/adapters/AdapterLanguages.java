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
import mic.app.gastosdiarios_clasico.models.ModelLanguage;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Languages offered by the settings; the one in use carries a check mark.
 */
public class AdapterLanguages extends ArrayAdapter<ModelLanguage> {
    private static final String TAG = "ADAPTER_LANGUAGES";
    private final Context context;

    public AdapterLanguages(Context context, List<ModelLanguage> list) {
        super(context, 0, list);
        Log.i(TAG, "AdapterLanguages()");
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_text, parent, false);
            new Theme(context, view).setTextDialog(R.id.text);
        }
        ModelLanguage model = getItem(position);
        TextView text = view.findViewById(R.id.text);
        text.setText(model.getValue());
        text.setCompoundDrawablesWithIntrinsicBounds(0, 0, model.isSelected() ? R.drawable.check_grey : 0, 0);
        return view;
    }
}
