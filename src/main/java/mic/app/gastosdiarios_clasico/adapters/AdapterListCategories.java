/*
 * Maps each ModelCategories to row_icon_text for AdapterCheckedRows: the category name is the
 * label, its drawable resource the icon and its selected flag the check state. The adapter only
 * reads the flag, so whoever builds the list decides which row is checked.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.util.Log;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelCategories;

/**
 * Category picker rows: icon and name; the current category carries a check mark. Tablets get
 * larger text.
 */
public class AdapterListCategories extends AdapterCheckedRows<ModelCategories> {
    private static final String TAG = "ADAPTER_LIST_CATEGORIES";

    public AdapterListCategories(Context context, boolean isTablet, List<ModelCategories> list) {
        super(context, R.layout.row_icon_text, isTablet, list);
        Log.i(TAG, "AdapterListCategories()");
    }

    @Override
    String getText(ModelCategories model) {
        return model.getCategory();
    }

    @Override
    boolean isChecked(ModelCategories model) {
        return model.isSelected();
    }

    @Override
    int getIcon(ModelCategories model) {
        return model.getResource();
    }
}
