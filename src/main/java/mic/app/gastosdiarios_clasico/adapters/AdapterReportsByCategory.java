/*
 * Fills recycled row_report_category views from a list of ModelReportCategory. Theming and the
 * tablet title size are applied only when a row is first inflated, so a recycled view keeps them.
 * Each bind then sets the icon, title and amount afresh. The icon is looked up in Database on
 * every bind from the category, sign, account and transfer flag, so it follows the current
 * category data rather than a value stored in the model.
 */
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
import androidx.core.content.ContextCompat;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelReportCategory;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Rows of the report by category: the category's icon, its title "Category (count)" and its
 * summed amount, green for income and red for expense. Tablets get larger text.
 */
public class AdapterReportsByCategory extends ArrayAdapter<ModelReportCategory> {
    private static final String TAG = "ADAPTER_REPORTS_CATEGORY";
    private final Context context;
    private final Database database;
    private final Currency currency;
    private final boolean isTablet;

    public AdapterReportsByCategory(Context context, Database database, Currency currency,
                                    boolean isTablet, List<ModelReportCategory> list) {
        // Resource 0 is never inflated by the base class, because getView is overridden and
        // inflates its own layout.
        super(context, 0, list);
        Log.i(TAG, "AdapterReportsByCategory()");
        this.context = context;
        this.database = database;
        this.currency = currency;
        this.isTablet = isTablet;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_report_category, parent, false);
            TextView textTitle = new Theme(context, view).setTextView(R.id.textTitle);
            // Only the title grows on tablets; the amount keeps the layout's size.
            if (isTablet) textTitle.setTextSize(19);
        }
        ModelReportCategory model = getItem(position);
        ((ImageView) view.findViewById(R.id.image)).setImageResource(database.getCategoryIcon(
                model.getCategory(), model.getSign(), model.getAccount(), model.isBelongsToTransfer()));
        ((TextView) view.findViewById(R.id.textTitle)).setText(model.getTitle());
        TextView textAmount = view.findViewById(R.id.textAmount);
        textAmount.setText(currency.format(model.getAmount()));
        // Any sign other than "+" is drawn red.
        textAmount.setTextColor(ContextCompat.getColor(context, model.getSign().equals("+") ? R.color.green_500 : R.color.red));
        return view;
    }
}
