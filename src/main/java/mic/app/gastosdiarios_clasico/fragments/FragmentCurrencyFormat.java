/*
 * Lets the user choose how money amounts are shown (separator style, symbol and ISO code
 * placement, number of decimals) and manage the stored list of currencies, one of which is
 * current. Display settings are read from shared preferences when the view is built and changed by
 * the click listeners. Each change goes through updateSample, which redraws a fixed sample amount
 * and writes all five settings back at once. The currency list uses one cursor, shared by the
 * adapter, the scroll helper and the action dialogs. A row tap stores its id in pointer, the
 * actions dialog moves the cursor to that id before edit, delete or apply read from it, and
 * updateAdapter re-queries after each write.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterCurrenciesCursor;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterSimpleText;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.models.ModelSimpleText;
import mic.app.gastosdiarios_clasico.utils.AddNewCurrencies;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentCurrencyFormat extends Fragment {

    /**
     * Positions of the three entries in the actions dialog, in the order showDialogActions adds
     * them; the switch there maps a tapped position to one of these.
     */
    private static final int CURRENCY_EDIT = 0;
    private static final int CURRENCY_DELETE = 1;
    private static final int CURRENCY_APPLY = 2;

    /**
     * Values stored under currency_gravity: LEFT puts the symbol and ISO code before the number,
     * RIGHT puts them after it.
     */
    private static final int GRAVITY_LEFT = 0;
    private static final int GRAVITY_RIGHT = 1;

    private TextView textSample, textLeft, textRight;
    private Button spinnerDecimals;
    private TextView textFormat1, textFormat2;
    private SharedPreferences preferences;

    private boolean isVisibleSymbol;
    private boolean isVisibleIsoCode;
    private int gravity;
    /**
     * 0 picks comma grouping with a dot for decimals and 1 picks dot grouping with a comma; stored
     * as currency_format.
     */
    private int format;
    private int decimals;

    /**
     * Ordered by iso_code and shared by the adapter and every read of the tapped row, so its
     * position must be set with moveToId before a row is read.
     */
    private Cursor cursor;
    private Database database;
    private String isoCode, symbol;
    /**
     * Row id of the last tapped currency; used by moveToId, as the id given to writeCurrency on
     * edit, and in the delete where-clause.
     */
    private int pointer;
    private AdapterCurrenciesCursor adapter;

    private Activity activity;
    private Context context;
    private CustomDialog customDialog;
    private Functions functions;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept as an Activity for the actions adapter and the delete animation; the cast fails if
        // the host context is not an Activity.
        this.activity = (Activity) context;
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_currency_format, container, false);

        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        preferences = functions.getSharedPreferences();
        database = new Database(context);

        Theme theme = new Theme(context, root);

        theme.setLayoutMain(R.id.layoutMain);
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);

        // On first use the defaults are no symbol, no ISO code, left placement, format 0 and two
        // decimals.
        isVisibleSymbol = preferences.getBoolean("symbol_visible", false);
        isVisibleIsoCode = preferences.getBoolean("iso_code_visible", false);
        gravity = preferences.getInt("currency_gravity", GRAVITY_LEFT);
        format = preferences.getInt("currency_format", 0);
        decimals = preferences.getInt("decimals_number", 2);

        // The instance is dropped at once, so only the work its constructor does with the context
        // matters here.
        new AddNewCurrencies(context);

        isoCode = database.getISOCode();
        symbol = database.getSymbol();

        // With no current currency stored, USD with "$" becomes current, so the sample always has
        // a code and symbol to show.
        if (isoCode.isEmpty()) {
            isoCode = "USD";
            symbol = "$";
            database.unSelectAllCurrencies();
            database.setISOCode(isoCode);
        }

        // SAMPLE
        textSample = theme.setTextView(R.id.textSample);
        textSample.setTextColor(theme.getAccentColor());
        // Called this early, it also writes the values just loaded straight back to preferences.
        updateSample();

        LinearLayout layoutFormat = root.findViewById(R.id.layoutFormat);
        layoutFormat.setBackgroundResource(R.color.grey_800);

        textFormat1 = theme.setSelector(root, R.id.textFormat1);
        textFormat2 = theme.setSelector(root, R.id.textFormat2);

        LinearLayout layoutDirection = root.findViewById(R.id.layoutDirection);
        layoutDirection.setBackgroundResource(R.color.grey_800);

        textLeft = theme.setSelector(root, R.id.textLeft);
        textRight = theme.setSelector(root, R.id.textRight);
        // The first two entries of the gravities array label left and right, in that order, to
        // match GRAVITY_LEFT and GRAVITY_RIGHT.
        List<String> list = functions.getListFromResource(R.array.gravities);
        textLeft.setText(list.get(0));
        textRight.setText(list.get(1));

        updateSelectors();

        spinnerDecimals = theme.setSpinner(R.id.spinnerDecimals);
        spinnerDecimals.setText(String.valueOf(decimals));

        ImageView imageSwitchSymbol = root.findViewById(R.id.imageSwitchSymbol);
        ImageView imageSwitchIsoCode = root.findViewById(R.id.imageSwitchIsoCode);

        setSwitch(imageSwitchSymbol, isVisibleSymbol);
        setSwitch(imageSwitchIsoCode, isVisibleIsoCode);

        // Each selector click changes one setting, then redraws the highlight and the sample; the
        // sample step also saves.
        textFormat1.setOnClickListener(v -> {
            format = 0;
            updateSelectors();
            updateSample();
        });

        textFormat2.setOnClickListener(v -> {
            format = 1;
            updateSelectors();
            updateSample();
        });

        textLeft.setOnClickListener(v -> {
            gravity = GRAVITY_LEFT;
            updateSelectors();
            updateSample();
        });

        textRight.setOnClickListener(v -> {
            gravity = GRAVITY_RIGHT;
            updateSelectors();
            updateSample();
        });

        spinnerDecimals.setOnClickListener(v -> showDialogDecimals());

        imageSwitchSymbol.setOnClickListener(v -> {
            isVisibleSymbol = !isVisibleSymbol;
            setSwitch(imageSwitchSymbol, isVisibleSymbol);
            updateSample();
        });

        imageSwitchIsoCode.setOnClickListener(v -> {
            isVisibleIsoCode = !isVisibleIsoCode;
            setSwitch(imageSwitchIsoCode, isVisibleIsoCode);
            updateSample();
        });

        ListView listCurrencies = theme.setListView(R.id.listCurrencies);

        // A view made again, back from the back stack, replaces the cursor of the one before.
        if (cursor != null) cursor.close();
        cursor = getCursor();
        adapter = new AdapterCurrenciesCursor(context, cursor, database);
        listCurrencies.setAdapter(adapter);

        scrollListCurrencies(listCurrencies);

        listCurrencies.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter's row id, not the list position; moveToId and the delete clause look
            // rows up by it.
            pointer = (int) id;
            showDialogActions(view);
        });

        // Opens the edit dialog with empty fields; saving then passes id 0 to writeCurrency.
        theme.setImageButton(R.id.buttonAddCurrency).setOnClickListener(v -> showDialogEdit(true));

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes whichever cursor the field holds last, since updateAdapter swaps it in place.
        if (cursor != null) cursor.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // As with AddNewCurrencies, the object is built only for what its constructor does.
        new SetAnalytics(context);
    }

    private Cursor getCursor() {
        return database.getCursorOrder("table_currencies", "*", "iso_code");
    }

    private void setSwitch(ImageView imageView, boolean isVisible) {
        imageView.setImageResource(isVisible ? R.drawable.switch_on_small : R.drawable.switch_off_small);
    }

    private void updateSelectors() {
        // Exactly one of each pair is highlighted: any format other than 0 highlights the second
        // entry, and any gravity other than LEFT highlights Right.
        if (format == 0) {
            textFormat1.setBackgroundResource(R.drawable.button_gradient_blue);
            textFormat2.setBackgroundResource(0);
        } else {
            textFormat1.setBackgroundResource(0);
            textFormat2.setBackgroundResource(R.drawable.button_gradient_blue);
        }

        if (gravity == GRAVITY_LEFT) {
            textLeft.setBackgroundResource(R.drawable.button_gradient_blue);
            textRight.setBackgroundResource(0);
        } else {
            textLeft.setBackgroundResource(0);
            textRight.setBackgroundResource(R.drawable.button_gradient_blue);
        }
    }

    /**
     * Builds the fraction part of the pattern as decimals + 1 zeros, or "00" when decimals is 0;
     * for example, 3 gives "0000". updateSample caps the digits afterwards with
     * setMaximumFractionDigits.
     */
    private String getDecimals(int decimals) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i <= decimals; i++) {
            builder.append("0");
        }

        if (decimals == 0) builder = new StringBuilder("00");

        return builder.toString();
    }

    private void updateSample() {
        // The locale only supplies the starting symbols; both separators are overwritten below, so
        // format 1 gives 6.785,00 whatever the device locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(format == 1 ? Locale.GERMANY : Locale.US);
        // format 1 uses '.' for grouping and ',' for decimals; otherwise the reverse
        char groupingSeparator = format == 1 ? '.' : ',';
        char decimalSeparator = format == 1 ? ',' : '.';
        // With decimals 2 this is "#,##0.000". The later setMaximumFractionDigits(2) also lowers
        // the minimum fraction digits to 2, so 6785 shows as "6,785.00" in format 0 and "6.785,00"
        // in format 1. With decimals 0 the pattern is "#,##0.00", and the cap of 0 prints "6,785".
        String amountSample = "#,##0." + getDecimals(decimals);
        String number = "6785";

        if (isVisibleSymbol) {
            symbols.setCurrencySymbol(symbol);
            amountSample = gravity == GRAVITY_RIGHT
                    ? "#,##0." + getDecimals(decimals) + " \u00A4"
                    : "\u00A4 #,##0." + getDecimals(decimals);
        }

        symbols.setGroupingSeparator(groupingSeparator);
        symbols.setDecimalSeparator(decimalSeparator);
        // Patterns with the currency sign use the monetary decimal separator instead of the plain
        // one, so both are set to keep the symbol and plain samples alike.
        symbols.setMonetaryDecimalSeparator(decimalSeparator);

        DecimalFormat amountFormat = new DecimalFormat(amountSample, symbols);
        // Math.max keeps a negative stored value away from the cap; the dialog itself only sets 0
        // or 2 to 6.
        amountFormat.setMaximumFractionDigits(Math.max(decimals, 0));

        String amount = amountFormat.format(Double.parseDouble(number));

        // Formats again and wraps the result with the ISO code, so with both switches on and left
        // placement the sample reads "USD $ 6,785.00".
        if (isVisibleIsoCode) {
            amount = gravity == GRAVITY_RIGHT
                    ? amountFormat.format(Double.parseDouble(number)) + " " + isoCode
                    : isoCode + " " + amountFormat.format(Double.parseDouble(number));
        }

        textSample.setText(amount);

        // Every path that changes a setting ends here, so preferences are saved on each change
        // rather than when the screen is left.
        savePreferences();
    }

    private void savePreferences() {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("decimals_number", decimals);
        editor.putBoolean("symbol_visible", isVisibleSymbol);
        editor.putBoolean("iso_code_visible", isVisibleIsoCode);
        editor.putInt("currency_gravity", gravity);
        editor.putInt("currency_format", format);

        editor.apply();
    }

    /**
     * Scrolls to the row marked selected; if several are marked, the last one wins. This walks the
     * shared cursor and leaves it past the last row, so the edit, delete and apply paths first
     * move it to the tapped row.
     */
    private void scrollListCurrencies(ListView listCurrencies) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper and run 200 ms later, after onCreateView has returned and the
        // adapter is set. Cursor positions match list positions because the adapter shows the same
        // ordered query.
        handler.postDelayed(() -> {
            if (cursor.moveToFirst()) {
                do {
                    if (database.getBoolean(cursor, "selected")) {
                        listCurrencies.smoothScrollToPosition(cursor.getPosition());
                    }
                } while (cursor.moveToNext());
            }
        }, 200);
    }
    
    /**
     * Offers 0 and 2 to 6 decimals, with no 1; a row is checked when it equals the current value.
     */
    private void showDialogDecimals() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        List<ModelSimpleText> list = new ArrayList<>();
        list.add(new ModelSimpleText("0", decimals == 0));
        list.add(new ModelSimpleText("2", decimals == 2));
        list.add(new ModelSimpleText("3", decimals == 3));
        list.add(new ModelSimpleText("4", decimals == 4));
        list.add(new ModelSimpleText("5", decimals == 5));
        list.add(new ModelSimpleText("6", decimals == 6));
        
        ListView listView = dialog.findViewById(R.id.listView);

        AdapterSimpleText adapter = new AdapterSimpleText(context, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Position 0 maps to 0 decimals, and any position n from 1 to 5 maps to n + 1; for
            // example, position 3 gives 4.
            switch (position) {
                case 0:
                    decimals = 0;
                    break;
                case 1:
                    decimals = 2;
                    break;
                case 2:
                    decimals = 3;
                    break;
                case 3:
                    decimals = 4;
                    break;
                case 4:
                    decimals = 5;
                    break;
                case 5:
                    decimals = 6;
                    break;
            }

            spinnerDecimals.setText(String.valueOf(decimals));
            updateSample();
            dialog.dismiss();
        });
    }

    private void showDialogEdit(boolean isNew) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_edit_currency, true);
        
        TextView title = customDialog.setTitleDialog(R.id.titleDialog);
        title.setText(isNew ? R.string.currency_new : R.string.currency_edit);

        TextView text1 = customDialog.setTextDialog(R.id.text1);
        TextView text2 = customDialog.setTextDialog(R.id.text2);

        EditText editISOCode = customDialog.setEditDialog(R.id.editISOCode);
        editISOCode.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        EditText editSymbol = customDialog.setEditDialog(R.id.editSymbol);

        Button buttonSave = customDialog.setButtonDialog(R.id.buttonSave);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        if (isNew) {
            editISOCode.setText("");
            editSymbol.setText("");
        } else {
            // Both fields come from the tapped row, where showDialogActions moved the cursor.
            editISOCode.setText(database.getString(cursor, "iso_code"));
            editSymbol.setText(database.getString(cursor, "symbol"));
        }

        buttonSave.setOnClickListener(v -> saveCurrency(isNew, editISOCode, editSymbol, dialog));

        buttonCancel.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    private void saveCurrency(boolean isNew, EditText editISOCode, EditText editSymbol, Dialog dialog) {
        // 0 stands for a new row; an edit reuses the tapped row's id.
        int id = isNew ? 0 : pointer;

        // EDIT BOX
        String codeStr = editISOCode.getText()
                .toString()
                .trim();

        String symbolStr = editSymbol.getText()
                .toString()
                .trim();

        // The duplicate check runs before the empty checks, and an edit also passes its own id to
        // existISOCode.
        if (isNew) {
            if (database.existISOCode(codeStr)) {
                customDialog.showDialog(R.string.message_exist_iso_code, "",
                        R.layout.dialog_attention);
                // Each failed check returns before dismiss, so the dialog stays open with the
                // typed values for correction.
                return;
            }
        } else {
            if (database.existISOCode(codeStr, id)) {
                customDialog.showDialog(R.string.message_exist_iso_code, "",
                        R.layout.dialog_attention);
                return;
            }
        }

        if (codeStr.isEmpty()) {
            customDialog.showDialog(R.string.message_attention_43, "",
                    R.layout.dialog_attention);
            return;
        }
        if (symbolStr.isEmpty()) {
            customDialog.showDialog(R.string.message_attention_44, "",
                    R.layout.dialog_attention);
            return;
        }

        // Both values are stored trimmed; the AllCaps filter has already made the ISO code's
        // letters upper case as they were typed.
        database.writeCurrency(id, codeStr, symbolStr, "");

        // Re-queries so the new or changed row appears in iso_code order.
        updateAdapter();

        dialog.dismiss();
    }

    private void showDialogActions(View view) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

        List<ModelImageText> list = new ArrayList<>();
        list.add(new ModelImageText(R.drawable.option_edit, R.string.edit));
        list.add(new ModelImageText(R.drawable.option_delete, R.string.delete));
        list.add(new ModelImageText(R.drawable.option_change_icon, R.string.select_currency));

        ListView listView = dialog.findViewById(R.id.listView);

        AdapterImageText adapter = new AdapterImageText(activity, functions.isTablet(), list, true);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view1, position, id) -> {
            // The cursor may sit past the last row after scrollListCurrencies, or wherever the
            // adapter last drew, so it is moved to the tapped id before any action reads it.
            database.moveToId(cursor, pointer);
            switch (position) {
                case CURRENCY_EDIT:
                    showDialogEdit(false);
                    break;
                case CURRENCY_DELETE:
                    showDialogDelete(view);
                    break;
                case CURRENCY_APPLY:
                    applyCurrency();
                    break;
            }

            // Runs after any choice, so the actions list closes even when edit or delete opens a
            // dialog of its own.
            dialog.dismiss();
        });
    }

    private void delete(View view) {
        // The row is removed at once, but the list keeps showing it while the delete animation
        // plays; the re-query runs only after functions.getAnimationDelay().
        database.delete("table_currencies", "_id='" + pointer + "'");
        functions.toast(R.string.message_toast_02);

        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.delete));

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::updateAdapter, functions.getAnimationDelay());
    }

    private void applyCurrency() {
        // Like the edit path, this reads the tapped row.
        isoCode = database.getString(cursor, "iso_code");
        symbol = database.getString(cursor, "symbol");

        database.unSelectAllCurrencies();
        database.setISOCode(isoCode);

        // The confirm dialog does not block. The list and sample below refresh at once with the
        // new code, whether or not the user later agrees to update accounts.
        showDialogUpdateAccounts(isoCode);

        updateAdapter();
        // Uses the isoCode and symbol just read, and saves preferences as every sample redraw
        // does.
        updateSample();
    }

    private void showDialogDelete(View view) {
        // The cursor is on the tapped row here; a currency marked selected cannot be deleted, and
        // no confirm dialog is built for it.
        if (database.getBoolean(cursor, "selected")) {
            customDialog.showDialog(R.string.message_attention_45, "",
                    R.layout.dialog_attention);
            return;
        }

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);

        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_01);

        buttonOk.setOnClickListener(v -> {
            dialog.dismiss();
            // Dismisses first, then deletes, passing the row view so its animation plays.
            delete(view);
        });

        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private void showDialogUpdateAccounts(String isoCode) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);

        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        textBody.setText(R.string.message_question_17);

        // isoCode arrives as a parameter, so this still works after updateAdapter has replaced the
        // cursor.
        buttonOk.setOnClickListener(v -> updateCurrencyAccounts(isoCode, dialog));

        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private void updateCurrencyAccounts(String isoCode, Dialog dialog) {
        // Reached only on confirm; cancelling leaves accounts as they were while the currency
        // stays applied.
        database.updateCurrencyAccounts(isoCode);

        Toast.makeText(context, R.string.message_toast_01, Toast.LENGTH_LONG)
                .show();

        dialog.dismiss();
    }

    private void updateAdapter() {
        // The field now holds the new cursor, so later moveToId calls and onDestroy use it.
        cursor = getCursor();
        adapter.changeCursor(cursor);
    }
}
