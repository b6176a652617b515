/*
 * Maps each ModelAccounts to row_icon_text for AdapterCheckedRows: the account name is the label,
 * its drawable resource the icon and its selected flag the check state, so several rows can be
 * checked at once.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.util.Log;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;

/**
 * Account picker rows: icon and name; selected accounts carry a check mark. Tablets get larger
 * text.
 */
public class AdapterListAccounts extends AdapterCheckedRows<ModelAccounts> {
    private static final String TAG = "ADAPTER_LIST_ACCOUNTS";

    public AdapterListAccounts(Context context, boolean isTablet, List<ModelAccounts> list) {
        super(context, R.layout.row_icon_text, isTablet, list);
        Log.i(TAG, "AdapterListAccounts()");
    }

    @Override
    String getText(ModelAccounts model) {
        return model.getAccount();
    }

    @Override
    boolean isChecked(ModelAccounts model) {
        return model.isSelected();
    }

    @Override
    int getIcon(ModelAccounts model) {
        return model.getResource();
    }
}
