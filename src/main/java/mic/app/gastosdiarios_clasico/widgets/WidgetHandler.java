/*
 * Builds the balance widget in two steps that must run in order: getValues reads the sums from the
 * database and formats them into four string fields, then update copies those strings into a
 * RemoteViews and applies it to every placed instance of WidgetProvider. Calling update first
 * would put null texts into the views. Tapping the widget opens ActivityMain.
 */
package mic.app.gastosdiarios_clasico.widgets;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Functions;

/**
 * Reads the income, expense and balance of the selected accounts and shows them in every
 * home-screen widget of WidgetProvider. The activity is not needed (WidgetProvider passes null).
 */
public class WidgetHandler {
    private static final String TAG = "WIDGET_HANDLER";
    private final Context context;
    /**
     * Set by getValues and read by update; all null until getValues has run.
     */
    private String account, income, expense, balance;

    public WidgetHandler(Context context, Activity activity) {
        this.context = context;
    }

    public void getValues() {
        Log.i(TAG, "getValues()");
        Database database = new Database(context);
        Currency currency = new Currency(context);
        // One sum per sign, "+" for income and "-" for expense, each taken across currencies by
        // getSumMultiCurrency.
        double sumIncome = database.getSumMultiCurrency("+", "", TAG);
        double sumExpense = database.getSumMultiCurrency("-", "", TAG);
        account = new Functions(context).getSelectedAccounts(database);
        income = currency.format(sumIncome);
        expense = currency.format(sumExpense);
        // The initial balance is added to the net of the two sums: income 50, expense 20 and
        // initial 100 give 130. Formatting happens only at the end, so the sum is never rounded
        // twice.
        balance = currency.format(sumIncome - sumExpense + database.getInitialBalance());
        // The database is opened per call and closed after the last read, so nothing stays open
        // between updates.
        database.closeDatabase();
    }

    public void update() {
        Log.i(TAG, "update()");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_balance);
        views.setTextViewText(R.id.widgetAccount, account);
        views.setTextViewText(R.id.widgetIncome, income);
        views.setTextViewText(R.id.widgetExpense, expense);
        views.setTextViewText(R.id.widgetBalance, balance);
        // Android requires a mutability flag on PendingIntents on recent versions; request code 0
        // means every update reuses the same PendingIntent.
        views.setOnClickPendingIntent(R.id.widgetLayout, PendingIntent.getActivity(context, 0,
                new Intent(context, ActivityMain.class), PendingIntent.FLAG_IMMUTABLE));
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Ids are looked up fresh on each call, so every widget instance gets the same views; with
        // no widget placed the array is empty and nothing changes.
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)), views);
    }
}
