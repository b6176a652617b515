/*
 * Shows each ModelContribution's text in a row_text view, styled once on inflation and refilled
 * with getText on every bind.
 */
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
import mic.app.gastosdiarios_clasico.models.ModelContribution;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * One line per contributor on the contact screen.
 */
public class AdapterContribution extends ArrayAdapter<ModelContribution> {
    private static final String TAG = "ADAPTER_CONTRIBUTION";
    private final Context context;

    public AdapterContribution(Context context, List<ModelContribution> list) {
        super(context, 0, list);
        Log.i(TAG, "AdapterContribution()");
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_text, parent, false);
            new Theme(context, view).setTextView(R.id.text);
        }
        ((TextView) view).setText(getItem(position).getText());
        return view;
    }
}
