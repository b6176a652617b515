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
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Currencies of table_currencies as ISO code and symbol; the selected one carries a check mark.
 */
public class AdapterCurrencies extends ArrayAdapter<ModelCurrency> {
    private static final String TAG = "ADAPTER_CURRENCIES";
    private final Context context;

    public AdapterCurrencies(Context context, List<ModelCurrency> list) {
        super(context, 0, list);
        Log.i(TAG, "AdapterCurrencies()");
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_text, parent, false);
            new Theme(context, view).setTextDialog(R.id.text);
        }
        ModelCurrency model = getItem(position);
        TextView text = view.findViewById(R.id.text);
        text.setText(model.getIsoCode() + "   " + model.getSymbol());
        text.setCompoundDrawablesWithIntrinsicBounds(0, 0, model.isSelected() ? R.drawable.check_black : 0, 0);
        return view;
    }
}
