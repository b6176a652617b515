/*
 * Binds each cursor row to an inflated row_movement view. newView does the one-time work per view:
 * it themes and sizes the five text fields and hides the account column when showAccount is false.
 * bindView then only fills in the text and the amount colour, so recycled views keep their size
 * and visibility. Columns are read by name through Database, so the cursor must carry date,
 * category, detail, account, amount and sign.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Rows of table_movements: date, category, detail, account and the amount, green for income and
 * red for expense. Text size 0 is small, 1 medium.
 */
public class AdapterList extends CursorAdapter {
    private static final String TAG = "ADAPTER_LIST";
    /**
     * Indexed by the textSize argument: 0 gives 12 and 1 gives 15. Any other index throws
     * ArrayIndexOutOfBoundsException in the constructor.
     */
    private static final int[] TEXT_SIZES = {12, 15};
    private static final int[] TEXT_IDS = {R.id.textDate, R.id.textCategory, R.id.textDetail, R.id.textAmount, R.id.textAccount};
    private final Database database;
    private final Functions functions;
    private final Currency currency;
    private final int textSize;
    private final boolean showAccount;

    public AdapterList(Context context, Cursor cursor, Database database, Functions functions,
                       Currency currency, int textSize, boolean showAccount) {
        // Flag 0 registers no content observer, so the list changes only when the caller swaps or
        // changes the cursor.
        super(context, cursor, 0);
        Log.i(TAG, "AdapterList()");
        this.database = database;
        this.functions = functions;
        this.currency = currency;
        this.textSize = TEXT_SIZES[textSize];
        this.showAccount = showAccount;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_movement, parent, false);
        Theme theme = new Theme(context, view);
        for (int id : TEXT_IDS) theme.setTextView(id).setTextSize(textSize);
        view.findViewById(R.id.textAccount).setVisibility(showAccount ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.textDate)).setText(functions.getDateToDisplay(database.getString(cursor, "date")));
        ((TextView) view.findViewById(R.id.textCategory)).setText(database.getString(cursor, "category"));
        ((TextView) view.findViewById(R.id.textDetail)).setText(database.getString(cursor, "detail"));
        ((TextView) view.findViewById(R.id.textAccount)).setText(database.getString(cursor, "account"));
        TextView textAmount = view.findViewById(R.id.textAmount);
        textAmount.setText(currency.format(database.getDouble(cursor, "amount")));
        // Only an exact "+" gives green; every other sign value, "-" included, gives red.
        textAmount.setTextColor(ContextCompat.getColor(context,
                database.getString(cursor, "sign").equals("+") ? R.color.green_500 : R.color.red));
    }
}
