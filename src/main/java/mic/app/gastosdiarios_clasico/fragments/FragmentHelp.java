/*
 * Shows the themed help screen with a title and text for each feature, hiding the PRO help block
 * unless the screen is PRO. Three text views double as hidden triggers. Tapping the first three
 * times asks to convert transfer records. The second runs a date-index fix in the background, and
 * the third asks to start the week-number update activity. Each trigger has its own counter field
 * that is only ever incremented, so every tap from the third on fires again.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityUpdateWeeks;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.FixDateIdx;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentHelp extends Fragment {

    private Activity activity;
    private Context context;
    private CustomDialog customDialog;
    /**
     * Tap counters for the hidden triggers. They last as long as the fragment instance and are
     * never reset.
     */
    private int dateIdxCount = 0;
    private int weekCount    = 0;
    private int transferCount= 0;

    @SuppressLint("SetTextI18n")
    private void showDialogTransfers() {
        // The dialog texts below are set directly in English rather than from resources, which is
        // why SetTextI18n is suppressed.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        /* Set widgets */
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button   buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button   buttonCancel= customDialog.setButtonDialog(R.id.buttonCancel);
        buttonOk.setText("Yes");
        buttonCancel.setText("No");
        /* Set values */
        textBody.setText("Do you want to translate transfers?");
        buttonOk.setOnClickListener(v -> {
            Database database = new Database(context);
            Functions functions = new Functions(context);
            // Order matters here. Rows are flagged as transfers while their category still reads
            // 'Transfer'. After the next update renames the category to the localized word, the
            // same condition would no longer match them, unless that word is 'Transfer' itself.
            database.update("table_movements", "transfer", "1", "category='Transfer'");
            database.update("table_movements", "category", context.getString(R.string.transfer), "category='Transfer'");
            // The toast runs only after both updates have been issued.
            functions.toast(R.string.message_toast_01);
            dialog.dismiss();
        });
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    @SuppressLint("SetTextI18n")
    private void showDialogWeekNumbers() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        /* Set widgets */
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button   buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button   buttonCancel= customDialog.setButtonDialog(R.id.buttonCancel);
        buttonOk.setText("Yes");
        buttonCancel.setText("No");
        /* Set values */
        textBody.setText("Do you want to update the number of weeks in the database?");
        buttonOk.setOnClickListener(v -> {
            // The week activity is started before the confirm dialog is closed.
            startActivityUpdateWeeks();
            dialog.dismiss();
        });
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private void startActivityUpdateWeeks() {
        // Asks ActivityUpdateWeeks for a forced week update, with start_activity_main set to false
        // and force_week_update set to true. Both flags are read by that activity.
        Intent myIntent = new Intent(activity, ActivityUpdateWeeks.class);
        myIntent.putExtra("start_activity_main", false);
        myIntent.putExtra("force_week_update", true);
        context.startActivity(myIntent);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the fragment to be hosted by an Activity; any other Context throws
        // ClassCastException here. After it, activity and context refer to the same object.
        this.activity = (Activity) context;
        this.context  = context;
    }

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Initialize variables, views and objects */
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        // Kept local because only the PRO check below uses it.
        Functions functions = new Functions(context);
        customDialog = new CustomDialog(context);
        /* Declare and initialize theme class */
        Theme theme = new Theme(context, view);
        /* ScrolView */
        theme.setScrollMain(R.id.scrollMain);
        /* TextViews */
        theme.setTextView(R.id.text1);
        TextView textTransfers = theme.setTextView(R.id.text2);
        theme.setTextView(R.id.title_add_income);
        theme.setTextView(R.id.title_add_expense);
        theme.setTextView(R.id.title_movement_list);
        theme.setTextView(R.id.title_report_by_date);
        theme.setTextView(R.id.title_report_by_category);
        theme.setTextView(R.id.title_agenda);
        theme.setTextView(R.id.title_budgets);
        theme.setTextView(R.id.title_accounts);
        theme.setTextView(R.id.title_frequent_records);
        theme.setTextView(R.id.title_settings);
        theme.setTextView(R.id.text_add_income);
        theme.setTextView(R.id.text_add_expense);
        TextView textMovementList  = theme.setTextView(R.id.text_movement_list);
        TextView textReportByDate  = theme.setTextView(R.id.text_report_by_date);
        theme.setTextView(R.id.text_report_by_category);
        theme.setTextView(R.id.text_agenda);
        theme.setTextView(R.id.text_budgets);
        theme.setTextView(R.id.text_accounts);
        theme.setTextView(R.id.text_frequent_records);
        theme.setTextView(R.id.text_settings);
        LinearLayout layoutHelpPRO = view.findViewById(R.id.layoutHelpPRO);
        /* Hide the PRO help layout unless the screen is PRO */
        if (!functions.isScreenPRO()) layoutHelpPRO.setVisibility(View.GONE);
        /* ----- **
        /  Sets various onClickListener methods for handling operations in the views
        /  and call functions.
        ** ----- */
        textTransfers.setOnClickListener(v -> {
            // The first and second taps only count. The third opens showDialogTransfers, and since
            // the counter keeps rising, every later tap opens it again.
            transferCount++;
            if (transferCount >= 3)
                showDialogTransfers();
        });
        textMovementList.setOnClickListener(v -> {
            // Follows the same three-tap rule. Each qualifying tap starts a new FixDateIdx run in
            // the background, with no confirmation dialog.
            dateIdxCount++;
            if (dateIdxCount >= 3)
                new FixDateIdx(context).executeOnBackground();
        });
        textReportByDate.setOnClickListener(v -> {
            // The third and later taps open the confirmation for the week update instead of
            // starting it directly.
            weekCount++;
            if (weekCount >= 3) showDialogWeekNumbers();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh analytics object is made on each resume, as on the development screen.
        new SetAnalytics(context);
    }
}
