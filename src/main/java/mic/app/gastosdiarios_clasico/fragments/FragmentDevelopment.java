/*
 * Builds the contribute screen: a themed list of collaborator and translator credits plus three
 * buttons. The FAQ button opens the FAQ. The suggestions button first asks whether to read the
 * FAQ, then opens a mail form whose text is sent with device info appended through an email
 * chooser. The translations button opens a form where a string is picked from a list, edited, and
 * mailed as an original-to-new pair. The picked string is kept in originalString between the
 * picker and the send check.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterContribution;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelContribution;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentDevelopment extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView, so every later use has a context.
     */
    private Context context;
    /**
     * customDialog and functions are created in onCreateView. Every dialog method relies on that,
     * and they are only reached from click listeners set up there.
     */
    private CustomDialog customDialog;
    private Functions functions;
    /**
     * Empty until a string is picked in showDialogStrings. The translation check compares the
     * edited text against it.
     */
    private String originalString = "";

    /**
     * Fixed credit rows for the adapter: the collaborators heading first, then the translation
     * entries from 10 down to 01, so the highest-numbered entry shows at the top of the list.
     */
    private List<ModelContribution> getListContributions() {

        List<ModelContribution> list = new ArrayList<>();
        list.add(new ModelContribution(context.getString(R.string.contact_collaborators)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_10)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_09)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_08)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_07)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_06)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_05)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_04)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_03)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_02)));
        list.add(new ModelContribution(context.getString(R.string.contact_translation_01)));

        return list;
    }

    private void sendSuggestion(@NonNull EditText editBody, Dialog dialog) {
        String devInfo   = functions.getDeviceInfo();
        // The user's text, a blank line, then the device info, so one mail body carries both.
        String body      = editBody.getText().toString() + "\n \n" + devInfo;
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { context.getString(R.string.support_email) });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, functions.getAppNameAndVersion());
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        // The message/rfc822 type makes the chooser offer apps that handle email messages rather
        // than every share target.
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, context.getString(R.string.app_name)));
        // The form closes only after the chooser has been launched.
        dialog.dismiss();
    }

    private void sendSuggestionTranslation(@NonNull EditText editTranslation, Dialog dialog) {

        // The empty check runs first, so a blank field gets its own warning before the
        // unchanged-text test.
        if (editTranslation.getText().toString().isEmpty()) {
            customDialog.showDialog(R.string.message_attention_36, "", R.layout.dialog_attention);
        } else if (originalString.equals(editTranslation.getText().toString())) {
            customDialog.showDialog(R.string.message_attention_15, "", R.layout.dialog_attention);
        } else {
            // The body is the language name, then the quoted original and the quoted edit joined
            // by an arrow. Picking 'Save' and typing 'Guardar' gives the language, a newline,
            // 'Save' and a space, a newline, the arrow, a newline, then 'Guardar'.
            String body = context.getString(R.string.language)
                             + "\n'" + originalString + "' \n->\n'"
                             + editTranslation.getText().toString() + "'";
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { context.getString(R.string.support_email) });
            // The subject adds a fixed suffix to the app name and version, so these mails differ
            // from plain suggestions.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, functions.getAppNameAndVersion() + " translation suggestion");
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, context.getString(R.string.app_name)));
            dialog.dismiss();
        }
    }

    /**
     * Confirms first. OK goes on to the suggestions form, while Cancel opens the FAQ instead; both
     * close this dialog before acting.
     */
    private void showDialogReadFAQ() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        /* Set widgets */
        TextView textBody  = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk    = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel= customDialog.setButtonDialog(R.id.buttonCancel);
        /* Set values */
        textBody.setText(R.string.message_question_14);
        /* Set action for buttons */
        buttonOk.setOnClickListener(v -> {
            dialog.dismiss();
            showDialogSuggestions();
        });
        buttonCancel.setOnClickListener(v -> {
            dialog.dismiss();
            functions.openFAQ();
        });
    }

    private void showDialogStrings(EditText editString) {

        // Lists the strings from functions.getListStrings as plain single-line rows, built on the
        // dialog's own context.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        /**   Set values    **/
        List<String> listString = functions.getListStrings();
        /* Set list view */
        ListView listView = dialog.findViewById(R.id.listView);
        ListAdapter myAdapter = new ArrayAdapter<String> (dialog.getContext(),
                                                          android.R.layout.simple_list_item_1, listString);
        listView.setAdapter(myAdapter);
        // The listener captures the translation form's edit field. The chosen string lands in that
        // form and becomes the reference for the unchanged-text check in
        // sendSuggestionTranslation.
        AdapterView.OnItemClickListener itemListener = (adapterView, view, i, l) -> {
            // Remember the selected string and show it for editing
            originalString = listString.get(i);
            editString.setText(originalString);
            dialog.dismiss();
        };
        /* Attach items click listener to the list view */
        listView.setOnItemClickListener(itemListener);
    }

    private void showDialogSuggestions() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_send_mail, true);
        /* Set widgets */
        customDialog.setTextDialog(R.id.textSendTo);
        // The subject row is hidden because sendSuggestion sets the subject itself from the app
        // name and version.
        dialog.findViewById(R.id.layoutSubject).setVisibility(View.GONE);
        EditText editSendTo = dialog.findViewById(R.id.editSendTo);
        EditText editBody = dialog.findViewById(R.id.editBody);
        Button   buttonSend = customDialog.setButtonDialog(R.id.buttonSend);
        Button   buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        /* Initialize values */
        editSendTo.setText(R.string.support_email);
        // The recipient is fixed to the support address and cannot be edited.
        editSendTo.setEnabled(false);
        // Send starts disabled. Only the watcher built from editBody and buttonSend can change
        // that as the body is edited.
        buttonSend.setEnabled(false);
        /* Add textChangeListener for edit text */
        editBody.addTextChangedListener(functions.getWatcher(editBody, buttonSend));
        /* Set action for buttons */
        buttonSend.setOnClickListener(v -> sendSuggestion(editBody, dialog));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private void showDialogTranslations() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_translate, true);
        /* Set widgets */
        customDialog.setTextDialog(R.id.text1);
        customDialog.setTextDialog(R.id.text2);
        // The picker button opens showDialogStrings bound to this form's editString, so a
        // selection fills this same field.
        Button   buttonString = customDialog.setSpinnerDialog(R.id.buttonString);
        EditText editString = dialog.findViewById(R.id.editString);
        Button   buttonSend = customDialog.setButtonDialog(R.id.buttonSend);
        Button   buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        /* Set action for button string */
        buttonString.setOnClickListener(v -> showDialogStrings(editString));
        /* Set action for buttons */
        buttonSend.setOnClickListener(v -> sendSuggestionTranslation(editString, dialog));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Initialize variables, views and objects */
        View view = inflater.inflate(R.layout.fragment_development, container, false);
        // The helpers are built here rather than in onAttach. Any dialog opened from this screen
        // depends on them.
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        /* Declare and initialize theme class */
        Theme theme = new Theme(context, view);
        /* Layout */
        theme.setLayoutMain(R.id.layoutMain);
        /* Text views */
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);
        Button buttonFAQ          = theme.setButton(R.id.buttonFAQ);
        Button buttonSuggestions  = theme.setButton(R.id.buttonSuggestions);
        Button buttonTranslations = theme.setButton(R.id.buttonTranslations);
        /* Header text view */
        theme.setHeaderText(R.id.textContributions);
        /* List view */
        AdapterContribution customAdapter = new AdapterContribution(context, getListContributions());
        // The credits list gets the theme's styling before the adapter holding
        // getListContributions is attached.
        ListView listView = theme.setListView(R.id.listContributions);
        listView.setAdapter(customAdapter);
        /* ----- **
        /  Sets various onClickListener methods for handling operations in the views
        /  and call functions.
        ** ----- */
        /* Set action for button */
        buttonFAQ.setOnClickListener(v -> functions.openFAQ());
        // Suggestions go through the FAQ prompt rather than straight to the mail form.
        buttonSuggestions.setOnClickListener(v -> showDialogReadFAQ());
        buttonTranslations.setOnClickListener(v -> showDialogTranslations());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new SetAnalytics is made on each resume and not kept; only its construction with the
        // context matters here.
        new SetAnalytics(context);
    }
}
