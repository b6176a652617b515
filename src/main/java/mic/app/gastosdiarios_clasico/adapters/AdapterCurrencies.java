/*
 * Feeds ModelCurrency items to AdapterCheckedRows. Each shows as ISO code and symbol separated by
 * three spaces and is marked according to isSelected.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.util.Log;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;

/**
 * Currencies of table_currencies as ISO code and symbol; the selected one carries a check mark.
 */
public class AdapterCurrencies extends AdapterCheckedRows<ModelCurrency> {
    private static final String TAG = "ADAPTER_CURRENCIES";

    public AdapterCurrencies(Context context, List<ModelCurrency> list) {
        // isTablet is fixed to false, so the larger tablet text size never applies to this list.
        super(context, R.layout.row_text, false, list);
        Log.i(TAG, "AdapterCurrencies()");
    }

    @Override
    String getText(ModelCurrency model) {
        return model.getIsoCode() + "   " + model.getSymbol();
    }

    @Override
    boolean isChecked(ModelCurrency model) {
        return model.isSelected();
    }
}
