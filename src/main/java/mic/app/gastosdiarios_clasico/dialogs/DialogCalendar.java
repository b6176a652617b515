/*
 * Shows a DatePicker set from the stored date and returns the choice through OnDateListener in the
 * same day/month/year text form. The picker counts months from 0, so the month is shifted by one
 * on the way in and again on the way out.
 */
package mic.app.gastosdiarios_clasico.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Date picker preset to a stored date ("dd/MM/yyyy"). OK hands the picked date in the same
 * format to the listener, Cancel hands "".
 */
public class DialogCalendar extends DialogFragment {

    private OnDateListener listener;
    private String storedDate;

    public interface OnDateListener {
        void onDate(String storedDate);
    }

    public static DialogCalendar newInstance(Context context, String storedDate, OnDateListener listener) {
        DialogCalendar dialog = new DialogCalendar();
        dialog.listener = listener;
        dialog.storedDate = storedDate;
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
        View view = inflater.inflate(R.layout.dialog_calendar, container, false);
        Theme theme = new Theme(getContext(), view);
        theme.setDialogLinearLayout(R.id.layoutMain);
        DatePicker datePicker = view.findViewById(R.id.datePicker);
        // storedDate must have three numeric parts split by "/", day first; a null or malformed
        // value throws here while the view is built. A month part of "03" becomes 2 for the
        // picker.
        String[] parts = storedDate.split("/");
        datePicker.updateDate(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[0]));
        theme.setButtonDialog(R.id.buttonCancel).setOnClickListener(v -> {
            listener.onDate("");
            dismiss();
        });
        theme.setButtonDialog(R.id.buttonOk).setOnClickListener(v -> {
            // Locale.US keeps the digits ASCII whatever the device locale, and the padding keeps a
            // fixed width: day 5 of month 3 gives "05/03/" before the year.
            listener.onDate(String.format(Locale.US, "%02d/%02d/%04d", datePicker.getDayOfMonth(),
                    datePicker.getMonth() + 1, datePicker.getYear()));
            dismiss();
        });
        return view;
    }
}
