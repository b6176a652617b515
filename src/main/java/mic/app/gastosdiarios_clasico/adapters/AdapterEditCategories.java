/*
 * Binds table_categories cursor rows to row_category views: the icon comes from
 * IconFactory.getCategoryResource, and the category text and its check mark come from the selected
 * column. The account line is filled on every bind but shown only while setAllAccounts has set
 * allAccounts to true.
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

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Rows of table_categories on the category editor: icon, name with a check mark when selected,
 * and the account while all accounts are listed.
 */
public class AdapterEditCategories extends CursorAdapter {
    private static final String TAG = "ADAPTER_EDIT_CATEGORIES";
    private final Database database;
    private final IconFactory iconFactory;
    /**
     * Defaults to false, so the account line stays hidden until setAllAccounts(true) is called. A
     * change applies only when rows are bound again.
     */
    private boolean allAccounts;

    public AdapterEditCategories(Context context, Cursor cursor, Database database, IconFactory iconFactory) {
        super(context, cursor, 0);
        Log.i(TAG, "AdapterEditCategories()");
        this.database = database;
        this.iconFactory = iconFactory;
    }

    public void setAllAccounts(boolean allAccounts) {
        this.allAccounts = allAccounts;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_category, parent, false);
        Theme theme = new Theme(context, view);
        theme.setTextView(R.id.textCategory);
        theme.setTextView(R.id.textAccount);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView image = view.findViewById(R.id.image);
        image.setImageResource(iconFactory.getCategoryResource(database.getString(cursor, "icon")));
        TextView textCategory = view.findViewById(R.id.textCategory);
        textCategory.setText(database.getString(cursor, "category"));
        // The mark is reset on each bind, so recycled rows drop an earlier check.
        textCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                database.getBoolean(cursor, "selected") ? R.drawable.check_black : 0, 0);
        TextView textAccount = view.findViewById(R.id.textAccount);
        // The account text is set even while hidden, so the query must supply an account column in
        // both modes.
        textAccount.setText(database.getString(cursor, "account"));
        textAccount.setVisibility(allAccounts ? View.VISIBLE : View.GONE);
    }
}
