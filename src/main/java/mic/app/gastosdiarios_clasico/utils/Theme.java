/*
 * Turns the stored theme name into resource ids by building resource names and looking them up at
 * runtime, then applies them to views found under root. setColor splits the name into the gradient
 * flag and the base colour, and every lookup is derived from those two fields. A setNewTheme call
 * therefore changes what later calls return, but it does not restyle views already set. The
 * private helpers background, text, image and compound find and style a view. Each one skips a
 * view that is not present and returns it, possibly null, to the caller.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import mic.app.gastosdiarios_clasico.R;

/**
 * Colours the views of a screen or dialog after the theme stored in "color_app": gradient_ or
 * solid_ followed by black, blue, green, pink, purple, red, white or yellow. Each colour has the
 * resources theme_COLOR (bars), theme_COLOR_dark (gradient end, accent), theme_COLOR_light
 * (backgrounds) and theme_COLOR_mid (marked cells); gradient themes draw bars with
 * theme_gradient_COLOR. Pink, white and yellow are light: black text and icons on their bars.
 * The set… methods style the view with that id under the root, when there is one.
 */
public class Theme {
    private static final String TAG = "THEME";
    /**
     * The full stored name, such as "solid_blue"; base and gradient are derived from it, so it
     * should only be changed through setColor.
     */
    public String color;
    private final Context context;
    private final View root;
    private String base;
    private boolean gradient;

    public Theme(Context context, View root) {
        this.context = context;
        this.root = root;
        // "gradient_black" is used when no theme has been stored yet.
        setColor(new Functions(context).getSharedPreferences().getString("color_app", "gradient_black"));
    }

    private void setColor(String name) {
        color = name;
        gradient = name.startsWith("gradient_");
        // Takes everything after the first underscore, so "gradient_black" gives "black". A name
        // with no underscore makes indexOf return -1, so substring(0) keeps the whole name and
        // gradient is false.
        base = name.substring(name.indexOf('_') + 1);
    }

    public void setNewTheme(String name) {
        Log.i(TAG, "setNewTheme(): " + name);
        // Stored first so that the next Theme built anywhere reads the new name; this instance
        // switches through setColor.
        new Functions(context).getSharedPreferences().edit().putString("color_app", name).apply();
        setColor(name);
    }

    public String getColor() {
        return color;
    }

    public int getColor(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Light bases get black text and "_b" icons; the others get light text and "_w" icons.
     */
    private boolean isLight() {
        return base.equals("pink") || base.equals("white") || base.equals("yellow");
    }

    /**
     * getIdentifier returns 0 for a name that does not exist, such as a base with no matching
     * theme_ colour.
     */
    private int getResource(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * For base "blue", suffix "" gives theme_blue, the bar colour, and "_dark" gives
     * theme_blue_dark.
     */
    private int getThemeColor(String suffix) {
        return getResource("theme_" + base + suffix, "color");
    }

    private int getIcon(String name) {
        // "search" gives theme_ic_search_b on a yellow theme and theme_ic_search_w on a blue one.
        return getResource("theme_ic_" + name + (isLight() ? "_b" : "_w"), "drawable");
    }

    // COLOUR VALUES

    public int getAccentColor() {
        // getThemeColor returns a resource id; getColor(int) resolves it to an ARGB value, which
        // is what tints and text colours take.
        return getColor(getThemeColor("_dark"));
    }

    private int getDialogTextColor() {
        return getColor(R.color.theme_text);
    }

    public int getHeaderTextColor() {
        return getColor(isLight() ? R.color.theme_text : R.color.theme_text_light);
    }

    public void changeDrawableColor(ImageView imageView, int color) {
        imageView.setColorFilter(color);
    }

    // BACKGROUND RESOURCES

    public int getToolBarBackground() {
        // Returns a resource id for setBackgroundResource: a gradient drawable for gradient
        // themes, otherwise the bar colour resource. Header and button backgrounds return the same
        // id.
        return gradient ? getResource("theme_gradient_" + base, "drawable") : getThemeColor("");
    }

    public int getHeaderBackgroundResource() {
        return getToolBarBackground();
    }

    public int getButtonBackground() {
        return getToolBarBackground();
    }

    public int getBackgroundColor() {
        return getThemeColor("");
    }

    /**
     * The _light colour id; getBackgroundColor gives the bar colour id instead.
     */
    public int getBackgroundResource() {
        return getThemeColor("_light");
    }

    public int getRowBackgroundResource() {
        return R.color.theme_cell;
    }

    public int getCellNormalResource() {
        return R.color.theme_cell;
    }

    /**
     * Marked cells use the theme's mid colour, while plain cells use the shared theme_cell.
     */
    public int getCellSundayResource() {
        return getThemeColor("_mid");
    }

    // ICONS (drawn in the bar's text colour)

    public int getImageToolBar() {
        return getIcon("home");
    }

    public int getSearch() {
        return getIcon("search");
    }

    public int getShare() {
        return getIcon("share");
    }

    public int getAgenda() {
        return getIcon("agenda");
    }

    public int getAgendaList() {
        return getIcon("agenda_list");
    }

    public int getOrder1() {
        return getIcon("order_1");
    }

    public int getOrder2() {
        return getIcon("order_2");
    }

    public int getIncomeEnabled() {
        return getIcon("income_on");
    }

    public int getIncomeDisabled() {
        return getIcon("income_off");
    }

    public int getExpenseEnabled() {
        return getIcon("expense_on");
    }

    public int getExpenseDisabled() {
        return getIcon("expense_off");
    }

    // VIEWS

    private <T extends View> T background(int id, int resource) {
        // Unlike text, this helper sets the background even when resource is 0, which clears the
        // view's background.
        T view = root.findViewById(id);
        if (view != null) view.setBackgroundResource(resource);
        return view;
    }

    private <T extends TextView> T text(View parent, int id, int textColor, int resource) {
        T view = parent.findViewById(id);
        if (view != null) {
            view.setTextColor(textColor);
            // A resource of 0 keeps the view's own background, so the text-only stylers pass 0.
            if (resource != 0) view.setBackgroundResource(resource);
        }
        return view;
    }

    private <T extends TextView> T text(int id, int textColor, int resource) {
        return text(root, id, textColor, resource);
    }

    private <T extends ImageView> T image(int id, int resource, int tint) {
        T view = background(id, resource);
        // A tint of 0 leaves the image untinted; setImageButton2 relies on that.
        if (view != null && tint != 0) view.setColorFilter(tint);
        return view;
    }

    private <T extends CompoundButton> T compound(int id) {
        T view = text(id, getDialogTextColor(), 0);
        // The box or circle takes the accent colour and the label the dialog text colour; no
        // background is set.
        if (view != null) view.setButtonTintList(ColorStateList.valueOf(getAccentColor()));
        return view;
    }

    /**
     * Bar-coloured button; its text is dimmed while disabled.
     */
    public Button setButton(int id) {
        Button button = background(id, getButtonBackground());
        if (button != null) {
            int textColor = getHeaderTextColor();
            // The first state set, {-state_enabled}, matches a disabled button, and the empty set
            // matches every other state; it must stay last because the first match wins. The
            // disabled colour keeps the RGB bits and replaces the alpha with 0x66, about 40%
            // opacity, so opaque white 0xFFFFFFFF becomes 0x66FFFFFF.
            button.setTextColor(new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                    new int[]{textColor & 0x00FFFFFF | 0x66000000, textColor}));
        }
        return button;
    }

    public Button setButtonDialog(int id) {
        return setButton(id);
    }

    public Button setSpinner(int id) {
        // The spinner gets the theme_spinner drawable as its background in every theme.
        return text(id, getDialogTextColor(), R.drawable.theme_spinner);
    }

    public TextView setTextView(int id) {
        return text(id, getDialogTextColor(), 0);
    }

    public TextView setTextDialog(int id) {
        return text(id, getDialogTextColor(), 0);
    }

    public TextView setTotalText(int id) {
        TextView view = text(id, getAccentColor(), 0);
        // Keeps the current typeface family and only adds bold.
        if (view != null) view.setTypeface(view.getTypeface(), Typeface.BOLD);
        return view;
    }

    public TextView setToolbarTitle(int id) {
        // The title's text colour and background follow the bar, so it reads like the toolbar.
        return text(id, getHeaderTextColor(), getToolBarBackground());
    }

    public TextView setTitleDialog(int id) {
        return text(id, getHeaderTextColor(), getHeaderBackgroundResource());
    }

    public TextView setHeaderText(int id) {
        return text(id, getHeaderTextColor(), getHeaderBackgroundResource());
    }

    public TextView setCellNormal(int id) {
        return text(id, getDialogTextColor(), getCellNormalResource());
    }

    public TextView setCellSunday(int id) {
        return text(id, getDialogTextColor(), getCellSundayResource());
    }

    /**
     * Option texts of the dark selector bars (grey_800); the chosen one gets its own background.
     */
    public TextView setSelector(View parent, int id) {
        // Always uses light text whatever the theme, and sets no background, leaving the chosen
        // option's background to the caller.
        return text(parent, id, getColor(R.color.theme_text_light), 0);
    }

    public TextView setSelector(Dialog dialog, int id) {
        // android.R.id.content is the frame holding the dialog's layout, so the id is searched
        // inside the dialog rather than under root.
        return setSelector(dialog.findViewById(android.R.id.content), id);
    }

    public EditText setEditText(int id) {
        return text(id, getDialogTextColor(), 0);
    }

    public CheckBox setCheckBoxDialog(int id) {
        return compound(id);
    }

    public void setRadioButtonDialog(int id) {
        compound(id);
    }

    public ImageButton setImageButton(int id) {
        // Bar background with the icon tinted in the bar's text colour; setImageButton2 keeps the
        // bar background but leaves the icon's own colours.
        return image(id, getButtonBackground(), getHeaderTextColor());
    }

    public ImageButton setImageButton2(int id) {
        return image(id, getToolBarBackground(), 0);
    }

    public ImageButton setHeaderImageButton(int id) {
        return image(id, getHeaderBackgroundResource(), getHeaderTextColor());
    }

    public ImageView setToolbarImage(int id) {
        return background(id, getToolBarBackground());
    }

    public ImageView setImageDialog(int id) {
        // Only a tint is applied here; no background is set.
        ImageView view = root.findViewById(id);
        if (view != null) view.setColorFilter(getAccentColor());
        return view;
    }

    public ProgressBar setProgressDrawable(int id, int value) {
        ProgressBar progressBar = root.findViewById(id);
        if (progressBar != null) {
            // The progress tint takes the accent colour, and value is set as given, against the
            // bar's own max.
            progressBar.setProgressTintList(ColorStateList.valueOf(getAccentColor()));
            progressBar.setProgress(value);
        }
        return progressBar;
    }

    public LinearLayout setLayoutMain(int id) {
        // All main and dialog containers get the _light colour resource.
        return background(id, getBackgroundResource());
    }

    public RelativeLayout setRelativeLayoutMain(int id) {
        return background(id, getBackgroundResource());
    }

    public ScrollView setScrollMain(int id) {
        return background(id, getBackgroundResource());
    }

    public ScrollView setDialogScrollView(int id) {
        return background(id, getBackgroundResource());
    }

    public void setDialogLinearLayout(int id) {
        background(id, getBackgroundResource());
    }

    public void setDialogRelativeLayout(int id) {
        background(id, getBackgroundResource());
    }

    public void setDialogConstraintLayout(int id) {
        background(id, getBackgroundResource());
    }

    /**
     * These two only find the view; nothing from the theme is applied.
     */
    public ListView setListView(int id) {
        return root.findViewById(id);
    }

    public RecyclerView setRecyclerView(int id) {
        return root.findViewById(id);
    }
}
