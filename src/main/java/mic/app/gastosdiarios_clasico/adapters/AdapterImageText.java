/*
 * Feeds each ModelImageText to row_icon_text through the three hooks that AdapterCheckedRows
 * calls: label, check state and icon, with the check state always false.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.util.Log;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelImageText;

/**
 * Icon and label rows of an action menu dialog, none checked. Every caller passes true for
 * isDialog. Tablets get larger text.
 */
public class AdapterImageText extends AdapterCheckedRows<ModelImageText> {
    private static final String TAG = "ADAPTER_IMAGE_TEXT";

    public AdapterImageText(Context context, boolean isTablet, List<ModelImageText> list, boolean isDialog) {
        super(context, R.layout.row_icon_text, isTablet, list);
        Log.i(TAG, "AdapterImageText()");
    }

    @Override
    String getText(ModelImageText model) {
        // A literal text wins. The label is read from the string resource getTextId only when that
        // text is null, so a model must carry one or the other.
        return model.getText() != null ? model.getText() : getContext().getString(model.getTextId());
    }

    @Override
    boolean isChecked(ModelImageText model) {
        return false;
    }

    @Override
    int getIcon(ModelImageText model) {
        return model.getImage();
    }
}
