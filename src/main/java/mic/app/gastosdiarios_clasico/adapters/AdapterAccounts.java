/*
 * Binds a table_accounts cursor to row_account views. newView inflates and styles the text views
 * once per view, and bindView fills the icon, name, detail and balance for the current row. The
 * balance uses the row's iso_code and the symbol from Database.getSymbolFromIsoCode, so each
 * account appears in its own currency.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Rows of table_accounts: icon, name, description and the stored balance in the account's own
 * currency, green when positive and red when negative.
 */
public class AdapterAccounts extends CursorAdapter {
    private static final String TAG = "ADAPTER_ACCOUNTS";
    private final Database database;
    private final Currency currency;
    private final IconFactory iconFactory;

    public AdapterAccounts(Context context, Cursor cursor, Database database, Currency currency, IconFactory iconFactory) {
        // Flags 0 registers no content observer and no auto-requery, so the rows change only when
        // the cursor is changed or swapped from outside.
        super(context, cursor, 0);
        Log.i(TAG, "AdapterAccounts()");
        this.database = database;
        this.currency = currency;
        this.iconFactory = iconFactory;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_account, parent, false);
        Theme theme = new Theme(context, view);
        theme.setTextView(R.id.textAccount);
        theme.setTextView(R.id.textDetail);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Every column is read by name through Database, so the cursor must supply iso_code,
        // balance, icon, account and detail.
        String isoCode = database.getString(cursor, "iso_code");
        double balance = database.getDouble(cursor, "balance");
        ((ImageView) view.findViewById(R.id.image)).setImageResource(iconFactory.getAccountResource(database.getString(cursor, "icon")));
        ((TextView) view.findViewById(R.id.textAccount)).setText(database.getString(cursor, "account"));
        ((TextView) view.findViewById(R.id.textDetail)).setText(database.getString(cursor, "detail"));
        TextView textBalance = view.findViewById(R.id.textBalance);
        textBalance.setText(currency.format(balance, isoCode, database.getSymbolFromIsoCode(isoCode)));
        // Only values below 0 turn red; a balance of exactly 0 shows green.
        textBalance.setTextColor(ContextCompat.getColor(context, balance < 0 ? R.color.red : R.color.green_500));
    }
}
