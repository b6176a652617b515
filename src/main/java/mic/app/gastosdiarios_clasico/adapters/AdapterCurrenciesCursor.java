/*
 * Shows each table_currencies row as iso_code and symbol in row_text, and marks the row whose
 * selected column is true. newView styles the text once, and bindView refreshes the text and the
 * mark for the current cursor row.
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

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Rows of table_currencies as ISO code and symbol; the app's currency carries a check mark.
 */
public class AdapterCurrenciesCursor extends CursorAdapter {
    private static final String TAG = "ADAPTER_CURRENCIES_CURSOR";
    private final Database database;

    public AdapterCurrenciesCursor(Context context, Cursor cursor, Database database) {
        // Flags 0 means the adapter neither requeries nor observes the cursor, so it shows
        // whatever cursor it is given.
        super(context, cursor, 0);
        Log.i(TAG, "AdapterCurrenciesCursor()");
        this.database = database;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_text, parent, false);
        new Theme(context, view).setTextView(R.id.text);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView text = view.findViewById(R.id.text);
        text.setText(database.getString(cursor, "iso_code") + "   " + database.getString(cursor, "symbol"));
        // Unselected rows get drawable 0, so a recycled view does not keep an earlier check mark.
        text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                database.getBoolean(cursor, "selected") ? R.drawable.check_black : 0, 0);
    }
}
