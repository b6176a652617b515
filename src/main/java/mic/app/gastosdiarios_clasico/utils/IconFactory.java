/*
 * Maps stored icon names to drawable ids by looking each name up at runtime, and builds the icon
 * lists the pickers show: the five account icons, the twenty free category icons and the three
 * store packs of six. Every list entry pairs the name with its looked-up id, so a name with no
 * drawable carries id 0. getSectionsFromPurchasedPacks filters the full pack list against the
 * purchases PurchaseManager keeps in preferences, so it reflects the last stored billing answer
 * and does not query billing again.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelIcon;
import mic.app.gastosdiarios_clasico.models.Section;

/**
 * Icons for categories and accounts. An icon's name, stored in the database, is the name of its
 * drawable: the free category icons "symbol_01".."symbol_20", the account icons, and the icons of
 * the store packs ("pack1_01".."pack3_06", product ids "icons_pack_1".."icons_pack_3").
 */
public class IconFactory {
    private static final String TAG = "ICON_FACTORY";
    private static final String[] ACCOUNT_ICONS = {"cash", "bank", "card", "wallet", "savings"};
    private static final int[] PACK_TITLES = {R.string.icons_pack_1, R.string.icons_pack_2, R.string.icons_pack_3};
    private static final int PACK_SIZE = 6;
    private static final int FREE_CATEGORY_ICONS = 20;
    private final Context context;

    public IconFactory(Context context) {
        Log.i(TAG, "IconFactory()");
        this.context = context;
    }

    /**
     * getIdentifier returns 0 when the package has no drawable of that name; the public getters
     * turn that 0 into a fallback icon, while the list builders keep it.
     */
    private int getResource(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private ModelIcon getModel(String name) {
        return new ModelIcon(name, getResource(name));
    }

    /**
     * A name with no drawable (e.g. an icon of a pack from another install) gives the "cash" icon.
     */
    public int getAccountResource(String iconName) {
        int resource = getResource(iconName);
        return resource != 0 ? resource : R.drawable.cash;
    }

    /**
     * A name with no drawable gives the "empty_image" icon.
     */
    public int getCategoryResource(String iconName) {
        int resource = getResource(iconName);
        return resource != 0 ? resource : R.drawable.empty_image;
    }

    public List<ModelIcon> getListAccountModel() {
        List<ModelIcon> list = new ArrayList<>();
        for (String name : ACCOUNT_ICONS) list.add(getModel(name));
        return list;
    }

    public List<ModelIcon> getListCategoryModel() {
        List<ModelIcon> list = new ArrayList<>();
        // Locale.US keeps the digits ASCII whatever the device language, and %02d pads them, so i
        // = 7 gives "symbol_07" and i = 20 gives "symbol_20".
        for (int i = 1; i <= FREE_CATEGORY_ICONS; i++) list.add(getModel(String.format(Locale.US, "symbol_%02d", i)));
        return list;
    }

    /**
     * Every pack of the store, bought or not.
     */
    public List<Section> getAllPacks() {
        List<Section> list = new ArrayList<>();
        // Packs are numbered from 1, so PACK_TITLES is read at pack - 1. Pack 2, icon 3 gives the
        // name "pack2_03", the product id "icons_pack_2" and the title PACK_TITLES[1]. A fourth
        // pack would need a fourth title here and drawables pack4_01 to pack4_06.
        for (int pack = 1; pack <= PACK_TITLES.length; pack++) {
            List<ModelIcon> icons = new ArrayList<>();
            for (int i = 1; i <= PACK_SIZE; i++) icons.add(getModel(String.format(Locale.US, "pack%d_%02d", pack, i)));
            list.add(new Section(context.getString(PACK_TITLES[pack - 1]), "icons_pack_" + pack, icons));
        }
        return list;
    }

    /**
     * The packs that the billing says are bought. The list is mutable: callers append the free pack.
     */
    public List<Section> getSectionsFromPurchasedPacks() {
        Log.i(TAG, "getSectionsFromPurchasedPacks()");
        // isPurchased only reads the set stored by PurchaseManager.execute, so a pack bought after
        // the last execute is not listed until execute runs again.
        PurchaseManager purchaseManager = new PurchaseManager(context);
        List<Section> list = new ArrayList<>();
        for (Section section : getAllPacks()) {
            if (purchaseManager.isPurchased(section.getProductId())) list.add(section);
        }
        return list;
    }
}
