/*
 * Supplies AdapterCheckedRows with each ModelLanguage's value as the row_text label and its
 * selected flag as the check state, passing isTablet as false.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.util.Log;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelLanguage;

/**
 * Languages offered by the settings; the one in use carries a check mark.
 */
public class AdapterLanguages extends AdapterCheckedRows<ModelLanguage> {
    private static final String TAG = "ADAPTER_LANGUAGES";

    public AdapterLanguages(Context context, List<ModelLanguage> list) {
        super(context, R.layout.row_text, false, list);
        Log.i(TAG, "AdapterLanguages()");
    }

    @Override
    String getText(ModelLanguage model) {
        return model.getValue();
    }

    @Override
    boolean isChecked(ModelLanguage model) {
        return model.isSelected();
    }
}
