/*
 * All the work happens in the constructor. For each CURRENCY_LIST entry it looks up the ISO code
 * in element 0 and writes the entry only when that code is missing, so running it again adds
 * nothing.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.util.Log;

import mic.app.gastosdiarios_clasico.files.Database;

/**
 * Adds to table_currencies the currencies of Database.CURRENCY_LIST it lacks, e.g. ones an older
 * version did not seed.
 */
public class AddNewCurrencies {
    private static final String TAG = "ADD_NEW_CURRENCIES";

    public AddNewCurrencies(Context context) {
        Log.i(TAG, "AddNewCurrencies()");
        Database database = new Database(context);
        for (String[] currency : Database.CURRENCY_LIST) {
            if (!database.existISOCode(currency[0]))
                database.writeCurrency(0, currency[0], currency[1], currency[2]);
        }
    }
}
