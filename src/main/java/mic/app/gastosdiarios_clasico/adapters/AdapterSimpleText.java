/*
 * Supplies AdapterCheckedRows with each ModelSimpleText's text and checked flag on the plain
 * row_text layout, passing isTablet as false and without overriding getIcon.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.util.Log;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelSimpleText;

/**
 * Text rows of a choice dialog; the checked one carries a check mark.
 */
public class AdapterSimpleText extends AdapterCheckedRows<ModelSimpleText> {
    private static final String TAG = "ADAPTER_SIMPLE_TEXT";

    public AdapterSimpleText(Context context, List<ModelSimpleText> list) {
        super(context, R.layout.row_text, false, list);
        Log.i(TAG, "AdapterSimpleText()");
    }

    @Override
    String getText(ModelSimpleText model) {
        return model.getText();
    }

    @Override
    boolean isChecked(ModelSimpleText model) {
        // The flag is read as stored; keeping only one model checked is up to whoever builds the
        // list.
        return model.isChecked();
    }
}
