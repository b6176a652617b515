/*
 * Renders a list of ModelCalendar entries with recycled row_calendar views. Styling happens once
 * on inflation, and every call rewrites the date, day income, day expense and day balance from the
 * model at that position. Dates go through Functions.getDateToDisplay and amounts through
 * Currency.format without an ISO code.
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
import androidx.core.content.ContextCompat;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelCalendar;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * The agenda as a list: one row per day of the month with its income, expense and the running
 * balance, green when positive and red when negative.
 */
public class AdapterCalendar extends ArrayAdapter<ModelCalendar> {
    private static final String TAG = "ADAPTER_CALENDAR";
    /**
     * Used both for inflating rows and for resolving the balance colours.
     */
    private final Context context;
    private final Functions functions;
    private final Currency currency;

    public AdapterCalendar(Context context, Functions functions, Currency currency, List<ModelCalendar> list) {
        super(context, 0, list);
        Log.i(TAG, "AdapterCalendar()");
        this.context = context;
        this.functions = functions;
        this.currency = currency;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        // A recycled view already has styled text views, so Theme runs only for newly inflated
        // rows.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_calendar, parent, false);
            Theme theme = new Theme(context, view);
            theme.setTextView(R.id.textDate);
            theme.setTextView(R.id.textIncome);
            theme.setTextView(R.id.textExpense);
        }
        // The list given to the constructor must not contain null entries, because the model is
        // used without a check.
        ModelCalendar model = getItem(position);
        ((TextView) view.findViewById(R.id.textDate)).setText(functions.getDateToDisplay(model.getDate()));
        ((TextView) view.findViewById(R.id.textIncome)).setText(currency.format(model.getDayIncome()));
        ((TextView) view.findViewById(R.id.textExpense)).setText(currency.format(model.getDayExpense()));
        TextView textBalance = view.findViewById(R.id.textBalance);
        textBalance.setText(currency.format(model.getDayBalance()));
        // The colour is set on every bind, so a recycled row that was red turns green when its new
        // balance is not negative. A balance of 0 shows green.
        textBalance.setTextColor(ContextCompat.getColor(context, model.getDayBalance() < 0 ? R.color.red : R.color.green_500));
        return view;
    }
}
