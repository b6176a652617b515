/*
 * Keeps a small calculator state: accumulator holds the running result, operator the pending
 * operation and entry the number being typed. press routes each key, calculate applies the pending
 * operator to accumulator and entry, and show renders the state. Operations are evaluated left to
 * right with no precedence, so 12 + 3 × 2 gives 30. The OK button presses = first, so a pending
 * operation is finished before the result goes to the listener.
 */
package mic.app.gastosdiarios_clasico.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Calculator seeded with the amount text: digits, + - × ÷, = and clear. OK hands the result text
 * to the listener; Cancel or an empty display hands "".
 */
public class DialogCalculator extends DialogFragment {

    private static final String TAG = "DIALOG_CALCULATOR";
    /**
     * Read four characters at a time as the keypad rows; the = and . keys go through press like
     * the others.
     */
    private static final String KEYS = "789÷456×123-0.=+";
    private OnResultListener listener;
    private BigDecimal accumulator;
    private String operator = "";
    private String entry = "";
    /**
     * Set after =, so the next digit starts a new number while the next operator keeps calculating
     * from the result.
     */
    private boolean evaluated;
    private TextView textDisplay;

    public interface OnResultListener {
        void onResult(String result);
    }

    public static DialogCalculator newInstance(Context context, String currentValue, OnResultListener listener) {
        DialogCalculator dialog = new DialogCalculator();
        dialog.listener = listener;
        try {
            // toPlainString keeps the seed out of exponent form, so "1E+3" becomes "1000". A value
            // that does not parse leaves entry empty.
            dialog.entry = new BigDecimal(currentValue).toPlainString();
        } catch (NumberFormatException e) {
            Log.i(TAG, "not a number: " + currentValue);
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Recreated after a configuration change, it has lost the host's listener: it closes.
        if (listener == null) dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_calculator, container, false);
        Theme theme = new Theme(getContext(), view);
        theme.setDialogLinearLayout(R.id.layoutMain);
        LinearLayout layoutKeys = view.findViewById(R.id.layoutKeys);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length(); i++) {
            if (i % 4 == 0) {
                row = new LinearLayout(getContext());
                layoutKeys.addView(row);
            }
            String key = KEYS.substring(i, i + 1);
            Button button = new Button(getContext());
            button.setId(View.generateViewId());
            button.setText(key);
            button.setOnClickListener(v -> press(key));
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            theme.setButtonDialog(button.getId());
        }
        textDisplay = theme.setTextDialog(R.id.textDisplay);
        theme.setButtonDialog(R.id.buttonClear).setOnClickListener(v -> {
            clear();
            show();
        });
        theme.setButtonDialog(R.id.buttonCancel).setOnClickListener(v -> finish(""));
        theme.setButtonDialog(R.id.buttonOk).setOnClickListener(v -> {
            press("=");
            // If an operator is still set after press("="), no second number was typed, so the
            // accumulator is the result: "12 +" then OK gives "12".
            finish(operator.isEmpty() ? entry : accumulator.toPlainString());
        });
        show();
        return view;
    }

    private void press(String key) {
        try {
            if ("÷×-+".contains(key)) {
                // With no new number typed, a second operator only replaces the pending one. With
                // nothing on the display at all, accumulator is null and the key is ignored.
                if (!entry.isEmpty()) {
                    accumulator = operator.isEmpty() ? new BigDecimal(entry) : calculate();
                    entry = "";
                }
                if (accumulator != null) operator = key;
            } else if (key.equals("=")) {
                if (!operator.isEmpty() && !entry.isEmpty()) {
                    entry = calculate().toPlainString();
                    accumulator = null;
                    operator = "";
                    evaluated = true;
                }
            } else {
                if (evaluated) entry = "";
                evaluated = false;
                // A second decimal point is dropped, and a leading one becomes "0.".
                if (key.equals(".") && entry.contains(".")) return;
                entry = (entry.isEmpty() && key.equals(".")) ? "0." : entry + key;
            }
            show();
        } catch (ArithmeticException e) {
            // Division by zero lands here. The state is reset so the next key starts from scratch,
            // and the error text stays until that key redraws the display.
            clear();
            textDisplay.setText(R.string.files_error);
        }
    }

    private BigDecimal calculate() {
        BigDecimal value = new BigDecimal(entry);
        switch (operator) {
            case "+":
                return accumulator.add(value).stripTrailingZeros();
            case "-":
                return accumulator.subtract(value).stripTrailingZeros();
            case "×":
                return accumulator.multiply(value).stripTrailingZeros();
            default:
                // Division is the only inexact operation: six decimals rounded half up, so 1 ÷ 3
                // gives 0.333333. stripTrailingZeros turns 10 ÷ 2 from 5.000000 into 5.
                return accumulator.divide(value, 6, RoundingMode.HALF_UP).stripTrailingZeros();
        }
    }

    private void clear() {
        accumulator = null;
        operator = "";
        entry = "";
    }

    private void show() {
        String text = accumulator == null ? entry : accumulator.toPlainString() + " " + operator + " " + entry;
        textDisplay.setText(text);
    }

    private void finish(String result) {
        listener.onResult(result);
        dismiss();
    }
}
