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
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Account picker rows: icon and name; selected accounts carry a check mark. Tablets get larger
 * text.
 */
public class AdapterListAccounts extends ArrayAdapter<ModelAccounts> {
    private static final String TAG = "ADAPTER_LIST_ACCOUNTS";
    private final Context context;
    private final boolean isTablet;

    public AdapterListAccounts(Context context, boolean isTablet, List<ModelAccounts> list) {
        super(context, 0, list);
        Log.i(TAG, "AdapterListAccounts()");
        this.context = context;
        this.isTablet = isTablet;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_icon_text, parent, false);
            TextView text = new Theme(context, view).setTextDialog(R.id.text);
            if (isTablet) text.setTextSize(20);
        }
        ModelAccounts model = getItem(position);
        TextView text = view.findViewById(R.id.text);
        text.setText(model.getAccount());
        text.setCompoundDrawablesWithIntrinsicBounds(0, 0, model.isSelected() ? R.drawable.check_black : 0, 0);
        ((ImageView) view.findViewById(R.id.image)).setImageResource(model.getResource());
        return view;
    }
}
