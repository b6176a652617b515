package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios_clasico.activities.ActivityLicenseRegister;
import mic.app.gastosdiarios_clasico.activities.ActivityStore;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.models.ModelFragment;
import mic.app.gastosdiarios_clasico.utils.BalanceView;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Home screen with the section buttons, the account selector and the balance. It switches between
 * PRO and FREE layouts and opens the other sections through the host activity.
 */
public class FragmentHome extends Fragment {

    // Variables Globales
    private static final String TAG = "FRAGMENT_HOME";
    private static final int SELECTION_ONE_ACCOUNT = 1;
    private static final int SELECTION_MULTIPLE = 2;
    private static final int SELECTION_ALL_ACCOUNTS = 3;
    private static final int FRAGMENT_ADD_INCOME = 1;
    private static final int FRAGMENT_ADD_EXPENSES = 2;
    private static final int FRAGMENT_MOVEMENT_LIST = 3;
    private static final int FRAGMENT_REPORTS_BY_DATE = 4;
    private static final int FRAGMENT_REPORTS_BY_CATEGORY = 5;
    private static final int FRAGMENT_AGENDA = 6;
    private static final int FRAGMENT_BUDGETS = 7;
    private static final int FRAGMENT_ACCOUNTS = 8;
    private static final int FRAGMENT_FREQUENT_RECORDS = 9;
    private static final int FRAGMENT_SETTINGS = 10;
    private String selectedAccount;
    private int currentFragment;
    private Activity activity;
    private Context context;
    // Componentes
    private Button spinnerSelectedAccount, buttonAddIncome, buttonAddExpenses, buttonMovementList, buttonAgenda, buttonReportsByDate;
    private Button buttonReportsByCategory, buttonSettings, buttonAccounts, buttonFrequentRecords, buttonBudgets;
    private ImageButton imageCertificate;
    private View view;
    private RelativeLayout layoutMyBanner;
    // Layouts
    private LinearLayout layoutAddIncome, layoutAddExpenses, layoutReportsByCategory, layoutAgenda, layoutBudgets, layoutAccounts;
    private final List<LinearLayout> listLayout = new ArrayList<>();
    // Objeto de clases
    private BalanceView balanceView;
    private SharedPreferences preferences;
    private AnimationDrawable animationDrawable;
    private OnChangeFragmentListener listenerFragment;
    private OnChangeToolbarListener listenerToolbar;
    private CustomDialog customDialog;
    private PurchaseManager purchaseManager;
    private Functions functions;
    private Database database;
    private final List<ModelFragment> listTitles = new ArrayList<>();

    /* onAttach */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
        this.context = context;
        // The host activity must implement both listener interfaces. Otherwise these casts throw
        // ClassCastException when the fragment attaches.
        listenerToolbar = (OnChangeToolbarListener) activity;
        listenerFragment = (OnChangeFragmentListener) activity;
    }

    /* onCreateView */
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        view = layoutInflater.inflate(R.layout.fragment_home, container, false);

        // Clases
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        preferences = functions.getSharedPreferences();
        purchaseManager = new PurchaseManager(context);
        Theme theme = new Theme(context, view);

        // Variables (texto de la cuenta seleccionada)
        selectedAccount = functions.getSelectedAccounts(database);

        // Banner
        layoutMyBanner = view.findViewById(R.id.layoutMyBanner);
        layoutMyBanner.setOnClickListener(view -> {
            Intent intent = new Intent(activity, ActivityLicenseRegister.class);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
        });

        // Asigna el fondo
        ScrollView scrollView = view.findViewById(R.id.scrollMain);
        scrollView.setBackgroundResource(theme.getBackgroundResource());

        // Asignar Componentes de Usuario
        spinnerSelectedAccount = theme.setSpinner(R.id.spinnerSelectedAccount);
        buttonAddIncome = theme.setButton(R.id.buttonAddIncome);
        buttonAddExpenses = theme.setButton(R.id.buttonAddExpenses);
        buttonMovementList = theme.setButton(R.id.buttonMovementList);
        buttonAgenda = theme.setButton(R.id.buttonAgenda);
        buttonReportsByDate = theme.setButton(R.id.buttonReportsByDate);
        buttonReportsByCategory = theme.setButton(R.id.buttonReportsByCategory);
        buttonSettings = theme.setButton(R.id.buttonSettings);
        buttonAccounts = theme.setButton(R.id.buttonAccountBalances);
        buttonFrequentRecords = theme.setButton(R.id.buttonFrequentRecords);
        buttonBudgets = theme.setButton(R.id.buttonBudgets);

        // Eventos
        spinnerSelectedAccount.setOnClickListener(v -> showDialogAccounts());
        buttonAddIncome.setOnClickListener(v -> displayFragment(FRAGMENT_ADD_INCOME));
        buttonAddExpenses.setOnClickListener(v -> displayFragment(FRAGMENT_ADD_EXPENSES));
        buttonMovementList.setOnClickListener(v -> displayFragment(FRAGMENT_MOVEMENT_LIST));
        buttonAgenda.setOnClickListener(v -> displayFragment(FRAGMENT_AGENDA));
        buttonReportsByDate.setOnClickListener(v -> displayFragment(FRAGMENT_REPORTS_BY_DATE));
        buttonReportsByCategory.setOnClickListener(v -> displayFragment(FRAGMENT_REPORTS_BY_CATEGORY));
        buttonSettings.setOnClickListener(v -> displayFragment(FRAGMENT_SETTINGS));
        buttonAccounts.setOnClickListener(v -> displayFragment(FRAGMENT_ACCOUNTS));
        buttonFrequentRecords.setOnClickListener(v -> displayFragment(FRAGMENT_FREQUENT_RECORDS));
        buttonBudgets.setOnClickListener(v -> displayFragment(FRAGMENT_BUDGETS));

        // Asignar Layout
        layoutAddIncome = addLayout(R.id.layoutAddIncome);
        layoutAddExpenses = addLayout(R.id.layoutAddExpenses);
        addLayout(R.id.layoutMovementList);
        addLayout(R.id.layoutReportsByDate);
        layoutReportsByCategory = addLayout(R.id.layoutReportsByCategory);
        layoutAgenda = addLayout(R.id.layoutAgenda);
        layoutBudgets = addLayout(R.id.layoutBudgets);
        layoutAccounts = addLayout(R.id.layoutAccounts);
        addLayout(R.id.layoutFrequentRecords);
        addLayout(R.id.layoutSettings);

        // Animación del botón PRO
        animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.anime_button_pro);

        // Asignar Componentes de Usuario
        imageCertificate = view.findViewById(R.id.imageCertificate);
        ImageButton imageStore = view.findViewById(R.id.imageStore);
        ImageButton imageAbout = view.findViewById(R.id.imageAbout);
        ImageButton imageQuit = view.findViewById(R.id.imageQuit);

        // Eventos
        imageCertificate.setOnClickListener(v -> showDialogChangeMode());
        imageStore.setOnClickListener(v -> startActivityIconStore());
        imageAbout.setOnClickListener(v -> customDialog.showDialogAbout());
        imageQuit.setOnClickListener(v -> showDialogExit());

        // Arrays
        setListTitles();

        // Texto de la cuenta seleccionada
        updateTextAccount(selectedAccount);

        // Asigna componentes de Usuario para Balance en Pantalla y lo actualiza
        ViewGroup containerBalanceTop = view.findViewById(R.id.frameBalanceTop);
        ViewGroup containerBalanceBottom = view.findViewById(R.id.frameBalanceBottom);
        balanceView = new BalanceView(activity, context, containerBalanceTop, containerBalanceBottom);

        // Marca el layout del fragment actual cuando está en modo horizontal
        if (functions.isTabletLandscape()) {
            // In tablet landscape the highlight, and the section an account change reloads, are
            // restored from the saved preference. Values outside 1 to 10, including the default 0,
            // leave every layout unhighlighted.
            int fragment = preferences.getInt("current_fragment", 0);
            if (fragment >= FRAGMENT_ADD_INCOME && fragment <= FRAGMENT_SETTINGS) {
                setActiveLayout(fragment);
                currentFragment = fragment;
            }
        }

        // Resetea los contadores de anuncios
        resetAdsCounters();

        // Muestra el ALert Dialog para recuperar los últimos datos de respaldo
        showDialogRecoverBackupsOnDevice();

        // Muestra el AlertDialog de Icon Pack en stream
        showDialogIconPackStreaming();

        return view;
    }

    /* onResume */
    @Override
    public void onResume() {
        super.onResume();

        String email = new PurchaseManager(context).getUserEmail();
        boolean hasRegisterOnServer = preferences.getBoolean("saved_on_server", false);
        // The registration banner appears only for a licensed install with no stored email, not
        // yet saved on the server, and one of the listed license versions. Nothing here hides it
        // again once shown.
        if (functions.existPackageLicence() && email.isEmpty() && !hasRegisterOnServer &&
                (functions.licenseVersion("1.6.20") || functions.licenseVersion("1.6.21") || functions.licenseVersion("1.6.22") ||
                 functions.licenseVersion("1.6.23") || functions.licenseVersion("1.6.24") || functions.licenseVersion("1.6.25"))) {
            layoutMyBanner.setVisibility(View.VISIBLE);
        }

        Button buttonGetPRO = view.findViewById(R.id.buttonGetPro);
        buttonGetPRO.setOnClickListener(view -> startActivityProLicense());

        // Checked on every resume so the button disappears as soon as a license is obtained while
        // this fragment is in the background.
        if (purchaseManager.isLicensed()) {
            buttonGetPRO.setVisibility(View.GONE);
        } else {
            buttonGetPRO.setVisibility(View.VISIBLE);
        }

        // En el regreso esconde el teclado si estuviera apareciendo
        hideKeyboard();

        // Asigna el título al ToolBar
        listenerToolbar.setToolBar(R.string.app_folder_old, true);

        // Google Analytics
        new SetAnalytics(context);
    }

    /* onStart */
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start so the mode, forced account and layout sizes are reapplied after
        // returning from other screens.
        updateScreenMode();
        startHomeAnimation();
    }

    /* updateScreenMode */
    private void updateScreenMode() {
        if (functions.isScreenPRO()) {
            // Visualiza el Spinner
            spinnerSelectedAccount.setVisibility(View.VISIBLE);
            // Asigna background al icono button (modo PRO)
            imageCertificate.setImageResource(R.drawable.circular_button_pro);
        } else {
            // Asigna la primera cuenta por defecto
            String account = context.getString(R.string.cash);

            // Oculta el botón de cuentas
            spinnerSelectedAccount.setVisibility(View.GONE);
            // Asigna background al icono button (modo FREE)
            imageCertificate.setImageResource(R.drawable.circular_button_free);
            // In FREE mode the selection is forced to the cash account, but only if an account
            // with that localized name exists. Otherwise the previous selection is kept. The
            // balance, the add screens, the lists and the widget read the selected accounts.
            if (database.existAccount(account)) {
                // Asignar el Efectivo como Cuenta seleccionada
                saveAccountSelection(SELECTION_ONE_ACCOUNT);
                setAccount(account);
                // Guarda en preferencias
                preferences.edit().putString("current_account", selectedAccount).apply();
            }
        }

        // Anima el botón de certificado si hay licencia y está en modo FREE
        if (purchaseManager.isLicensed() && !functions.isScreenPRO()) {
            imageCertificate.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }

        // Actualiza los layout
        changeLayoutHeight(layoutAgenda, layoutAddIncome);
        // Each optional layout copies height and margins from a layout that is always visible, so
        // in PRO mode it lines up with it. In FREE mode it collapses to height 0 with no margins.
        changeLayoutHeight(layoutReportsByCategory, layoutAddExpenses);
        changeLayoutHeight(layoutBudgets, layoutAddIncome);
        changeLayoutHeight(layoutAccounts, layoutAddExpenses);
    }

    /* addLayout */
    private LinearLayout addLayout(int id) {
        // Every layout starts transparent and is appended to listLayout. Its position there
        // becomes its index for setActiveLayout.
        LinearLayout layout = view.findViewById(id);
        layout.setBackgroundColor(Color.TRANSPARENT);
        listLayout.add(layout);
        return layout;
    }

    /* changeLayoutHeight */
    private void changeLayoutHeight(LinearLayout layoutA, LinearLayout layoutB) {
        // Parámetros del layout a modificar
        LinearLayout.LayoutParams layoutAParams = (LinearLayout.LayoutParams) layoutA.getLayoutParams();
        // Parámetros del layout de referencia
        LinearLayout.LayoutParams layoutBParams = (LinearLayout.LayoutParams) layoutB.getLayoutParams();

        // Modo Agrandado (PRO)
        if (functions.isScreenPRO()) {
            // Altura de los botones
            layoutAParams.height = layoutBParams.height;
            // Margen de los botones
            layoutAParams.setMargins(layoutBParams.leftMargin, layoutBParams.topMargin, layoutBParams.rightMargin, layoutBParams.bottomMargin);
        } else {
            // Modo FREE: oculta el layout
            layoutAParams.height = 0;
            layoutAParams.setMargins(0, 0, 0, 0);
        }
        // Agrega el nuevo tamaño al layout
        layoutA.setLayoutParams(layoutAParams);
    }

    /* startHomeAnimation */
    private void startHomeAnimation() {
        // Animación - Botón Frequent Records
        Animation animationFrequentRecords = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_400);
        // Animación - Botón Budgets
        Animation animationBudgets = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_350);
        // Animación - Botón Agenda
        Animation animationAgenda = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_300);
        // Animación - Botón Movement list
        Animation animationMovementList = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_250);
        // Animación - Botón Add Income
        Animation animationAddIncome = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_200);

        // Animación - Botón Settings
        Animation animationSettings = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_400);
        // Animación - Botón Accounts
        Animation animationAccounts = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_350);
        // Animación - Botón Report by Categories
        Animation animationReportsByCategory = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_300);
        // Animación - Botón Report by Dates
        Animation animationReportsByDate = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_250);
        // Animación - Botón Add Expenses
        Animation animationAddExpenses = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_200);

        // Asigna animación
        buttonAddIncome.startAnimation(animationAddIncome);
        buttonAddExpenses.startAnimation(animationAddExpenses);
        buttonMovementList.startAnimation(animationMovementList);
        buttonReportsByDate.startAnimation(animationReportsByDate);
        buttonAgenda.startAnimation(animationAgenda);
        buttonReportsByCategory.startAnimation(animationReportsByCategory);
        buttonBudgets.startAnimation(animationBudgets);
        buttonAccounts.startAnimation(animationAccounts);
        buttonFrequentRecords.startAnimation(animationFrequentRecords);
        buttonSettings.startAnimation(animationSettings);

        Log.i(TAG, "Start home animation");
    }

    /* showDialogExit */
    private void showDialogExit() {
        // Asignar componentes
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // Asignar texto
        textBody.setText(R.string.message_question_exit);
        buttonOk.setOnClickListener(view -> {
            // Cerrar el cursor de Base de datos
            database.closeDatabase();
            // Salir del programa
            dialog.dismiss();
            activity.finish();
        });
        buttonCancel.setOnClickListener(view -> dialog.dismiss());
    }

    /* updateBalance */
    public void updateBalance() {
        balanceView.update();
    }

    /* showDialogChangeMode */
    private void showDialogChangeMode() {
        // Inicializa los componentes del dialog
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // Mensajes
        if (functions.isScreenPRO()) {
            textBody.setText(R.string.message_change_free_mode);
        } else {
            textBody.setText(R.string.message_change_pro_mode);
        }

        // Evento Ok
        buttonOk.setOnClickListener(v -> {
            // changeScreenMode flips the stored mode and reapplies the layout, so the message
            // chosen above describes the mode being switched to.
            changeScreenMode();
            dialog.dismiss();
        });
        // Evento Cancel
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /* changeScreenMode */
    private void changeScreenMode() {
        // Cambia el modo de pantalla a mostrar
        functions.setScreenPRO(!functions.isScreenPRO());
        // Applying the new mode immediately resizes the optional layouts and updates the account
        // button without waiting for the next onStart.
        updateScreenMode();
    }

    /* displayFragment */
    private void displayFragment(int fragment) {
        // Fragment seleccionado
        listenerFragment.setFragment(fragment);

        // Verifica si necitará una licencia
        boolean isLicenseRequired =
                fragment == FRAGMENT_ACCOUNTS || fragment == FRAGMENT_BUDGETS ||
                fragment == FRAGMENT_REPORTS_BY_CATEGORY || fragment == FRAGMENT_AGENDA;

        Fragment nextfragment = null;

        if (purchaseManager.isLicensed() || !isLicenseRequired) {
            switch (fragment) {
                case FRAGMENT_ADD_INCOME:
                    nextfragment = new FragmentAddRecord();
                    // Income and expenses open the same FragmentAddRecord. The "edit_fragment"
                    // preference (0 income, 1 expense) is written before the commit so the new
                    // fragment can tell which one to show.
                    preferences.edit().putInt("edit_fragment", 0).apply();
                    break;
                case FRAGMENT_ADD_EXPENSES:
                    nextfragment = new FragmentAddRecord();
                    preferences.edit().putInt("edit_fragment", 1).apply();
                    break;
                case FRAGMENT_MOVEMENT_LIST:
                    nextfragment = new FragmentMovementList();
                    break;
                case FRAGMENT_REPORTS_BY_DATE:
                    nextfragment = new FragmentReportByDate();
                    break;
                case FRAGMENT_REPORTS_BY_CATEGORY:
                    nextfragment = new FragmentReportByCategory();
                    break;
                case FRAGMENT_AGENDA:
                    nextfragment = new FragmentAgenda();
                    break;
                case FRAGMENT_BUDGETS:
                    nextfragment = new FragmentBudgets();
                    break;
                case FRAGMENT_FREQUENT_RECORDS:
                    nextfragment = new FragmentFrequentRecords();
                    break;
                case FRAGMENT_SETTINGS:
                    nextfragment = new FragmentSettings();
                    break;
                case FRAGMENT_ACCOUNTS:
                    nextfragment = new FragmentAccounts();
                    break;
            }

            // Only values 1 to 10 reach the transaction. Any other value leaves nextfragment null
            // and commits nothing.
            if (fragment >= FRAGMENT_ADD_INCOME && fragment <= FRAGMENT_SETTINGS) {
                // Layaout activo
                setActiveLayout(fragment);

                // Fragment actual
                currentFragment = fragment;
                preferences.edit().putInt("current_fragment", fragment).apply();

                FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();

                // Desde el fragment principal hacia donde se dirige
                if (functions.isTabletLandscape()) {
                    // Reemplaza el fragment del contenedor lateral
                    listenerToolbar.setToolBar(R.string.app_folder_old, true);
                    fragmentTransaction.replace(R.id.frameContainer, nextfragment);
                } else {
                    // listTitles is indexed by the fragment constant itself, not by fragment - 1,
                    // because entry 0 is the home title. So FRAGMENT_BUDGETS (7) reads the eighth
                    // entry added in setListTitles. Its order must stay aligned with the
                    // constants.
                    ModelFragment modelFragment = listTitles.get(fragment);
                    listenerToolbar.setToolBar(modelFragment.getTitle(), false);
                    fragmentTransaction.add(R.id.frameContainer, nextfragment, modelFragment.getTag());
                    fragmentTransaction.setCustomAnimations(R.anim.left_in, R.anim.left_out);
                    fragmentTransaction.remove(this);
                    fragmentTransaction.show(nextfragment);
                }

                // Confirma la acción anterior
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            customDialog.showDialogLicenseRequired();
        }
    }

    /* setActiveLayout */
    private void setActiveLayout(int fragment) {
        // Quita el color de todos los layouts
        for (int i = 0; i < listLayout.size(); i++) {
            listLayout.get(i).setBackgroundColor(Color.TRANSPARENT);
        }
        // Marca el layout del fragment activo
        listLayout.get(fragment - 1).setBackgroundColor(Color.rgb(234, 165, 72));
    }

    /* setListTitles */
    private void setListTitles() {
        // Entry 0 is the home screen and entries 1 to 10 follow the FRAGMENT_ constants in order.
        // displayFragment reads this list by position, so insertions or reordering change the
        // titles and tags used.
        listTitles.add(new ModelFragment(R.string.app_folder_old, "FRAGMENT_HOME"));
        listTitles.add(new ModelFragment(R.string.title_add_income, "FRAGMENT_ADD_INCOME"));
        listTitles.add(new ModelFragment(R.string.title_add_expense, "FRAGMENT_ADD_EXPENSE"));
        listTitles.add(new ModelFragment(R.string.title_movement_list, "FRAGMENT_MOVEMENT_LIST"));
        listTitles.add(new ModelFragment(R.string.title_report_by_date, "FRAGMENT_REPORT_BY_DATE"));
        listTitles.add(new ModelFragment(R.string.title_report_by_category, "FRAGMENT_REPORT_BY_CATEGORY"));
        listTitles.add(new ModelFragment(R.string.title_agenda, "FRAGMENT_AGENDA"));
        listTitles.add(new ModelFragment(R.string.title_budgets, "FRAGMENT_BUDGETS"));
        listTitles.add(new ModelFragment(R.string.title_accounts, "FRAGMENT_ACCOUNTS"));
        listTitles.add(new ModelFragment(R.string.title_frequent_records, "FRAGMENT_FREQUENT_RECORDS"));
        listTitles.add(new ModelFragment(R.string.title_settings, "FRAGMENT_SETTINGS"));
    }

    /* showDialogAccounts */
    private void showDialogAccounts() {
        if (purchaseManager.isLicensed()) {
            // Lista las cuentas (formato de lista)
            List<ModelAccounts> listAccounts = functions.getListRowAccounts(database);
            // Asignar componentes
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = customDialog.setListViewDialog(R.id.listView);
            AdapterListAccounts adapter = new AdapterListAccounts(context, functions.isTablet(), listAccounts);
            // Asignar adaptador al lsitView
            listView.setAdapter(adapter);

            // Eventos
            listView.setOnItemClickListener((parent, view, position, id) -> {
                dialog.dismiss();
                // Selección de todas las cuentas
                if (position == (listAccounts.size() - 1)) {
                    // ** Hay 3 tipos/formas de selección de cuentas
                    saveAccountSelection(SELECTION_ALL_ACCOUNTS);
                    // Marca todas las cuentas
                    database.selectAllAccounts();
                    // Cambia el nombre
                    setAccount("");
                } else
                    // Selección de varias cuentas
                    if (position == (listAccounts.size() - 2)) {
                        // ** Hay 3 tipos/formas de selección de cuentas
                        saveAccountSelection(SELECTION_MULTIPLE);
                        showDialogMultiSelection();
                    } else {
                        // ** Hay 3 tipos/formas de selección de cuentas
                        saveAccountSelection(SELECTION_ONE_ACCOUNT);
                        // Selecciona una sola cuenta
                        setAccount(listAccounts.get(position).getAccount());
                    }

                // Recarga el fragment actual
                if (functions.isTabletLandscape()) {
                    displayFragment(currentFragment);
                }
            });
        } else {
            customDialog.showDialogLicenseRequired();
        }
    }

    /* showDialogMultiselection */
    private void showDialogMultiSelection() {
        // Lista de cuentas con iconos y usuarios
        List<ModelAccounts> listAccounts = database.getListRowAccounts(false, false);
        // Asignar componentes
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_list_accounts, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);

        AdapterListAccounts adapterAccounts = new AdapterListAccounts(context, functions.isTablet(), listAccounts);

        // Not cancelable, so the dialog can only close through Ok. Ok refuses to close while no
        // account is selected.
        dialog.setCancelable(false);

        // Asignar el adaptador a Listview Multiselection
        listView.setAdapter(adapterAccounts);

        // Eventos
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Each tap writes the selection to the database at once and also flips the row model
            // so the list redraws. Ok only checks what is already stored.
            ModelAccounts modelAccounts = listAccounts.get(position);
            String account = modelAccounts.getAccount();

            // Verifica la cuenta seleccionada o deseleccionada
            if (modelAccounts.isSelected()) {
                // Desmarcar la cuenta no seleccionada
                database.unSelectAccount(account);
                modelAccounts.setSelected(false);
            } else {
                // marcar la cuenta seleccionada
                database.selectAccount(account);
                modelAccounts.setSelected(true);
            }

            // Asigna los valores al modelo
            listAccounts.set(position, modelAccounts);

            adapterAccounts.notifyDataSetChanged();
        });

        // Botón Ok
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);

        buttonOk.setOnClickListener(view -> {
            // Verifica si existe alguna cuenta seleccionada
            List<String> listAccountsSelected = database.getListSelectedAccounts();
            // No existe ninguna cuenta seleccionada
            if (listAccountsSelected.isEmpty()) {
                customDialog.showDialog(R.string.message_attention_37, "", R.layout.dialog_attention);
            } else {
                // Hay Solo 1 cuentas seleccionadas
                if (listAccountsSelected.size() == 1) {
                    saveAccountSelection(SELECTION_ONE_ACCOUNT);
                }

                // Mostrar el Texto de cuenta en (Multiselect)
                setAccount("");

                dialog.dismiss();
            }
        });
    }

    /* showDialogRecoverBackupsOnDevice */
    private void showDialogRecoverBackupsOnDevice() {
        // Muestra el dialogo al iniciar
        boolean showDialogRestoreData = preferences.getBoolean("show_recover_data", true);
        // The restore prompt needs three things: the preference still allows it, at least one
        // backup file exists and the movements table is empty. Existing data is never offered for
        // overwrite here.
        if (showDialogRestoreData) {
            // Crear lista de archivos de respaldo
            BackupManager backupManager = new BackupManager(context);
            // Lee los archivos de backup
            List<ModelFileBackup> listBackups = backupManager.createListBackups(false);
            if (!listBackups.isEmpty()) {
                boolean isEmptyTable = database.isTableEmpty("table_movements");
                if (isEmptyTable) {
                    // Asignar componentes
                    Dialog dialog = customDialog.buildDialog(R.layout.dialog_recover_data, true);
                    Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
                    Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
                    CompoundButton checkDontShow = customDialog.setCheckBoxDialog(R.id.checkDontShow);

                    // Evento
                    checkDontShow.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        // Checking the box only turns the prompt off. Unchecking it again does not
                        // write the preference back.
                        if (isChecked) {
                            preferences.edit().putBoolean("show_recover_data", false).apply();
                        }
                    });

                    buttonOk.setOnClickListener(v -> {
                        // Recuperar archivo automáticamente
                        boolean isRestored = backupManager.restoreBackup(listBackups.get(0).getFileName());
                        if (isRestored) {
                            // Actualiza el Balance a pesar que no visualice
                            functions.toast(R.string.message_information_02);
                            balanceView.update();
                        }
                        dialog.dismiss();
                    });

                    buttonCancel.setOnClickListener(v -> dialog.dismiss());
                }
            }
        }
    }

    /* showDialogIconPackStreaming */
    private void showDialogIconPackStreaming() {
        boolean showedDialogStreaming = preferences.getBoolean("showed_dialog_streaming", false);
        boolean existIconPack = preferences.getBoolean("has_icons", false);

        // AlerDialog de Iconos en Streaming
        if (!showedDialogStreaming && existIconPack) {
            // Marca el dialog de promoción como mostrado
            preferences.edit().putBoolean("showed_dialog_streaming", true).apply();

            Dialog dialog = customDialog.buildDialog(R.layout.dialog_promotion, false);
            customDialog.setTextDialog(R.id.text1);
            Button buttonOk = customDialog.setButtonDialog(R.id.buttonClose);

            // Eventos
            buttonOk.setOnClickListener(v -> {
                startActivityIconStore();
                dialog.dismiss();
            });
        }
    }

    /* startActivityProLicense */
    private void startActivityProLicense() {
        Intent intent = new Intent(context, ActivityLicensePurchase.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    /* startActivityIconStore */
    private void startActivityIconStore() {
        Intent intent = new Intent(context, ActivityStore.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    /* resetAdsCounters */
    private void resetAdsCounters() {
        preferences.edit().putInt("interstitial_counter", 0).apply();
        preferences.edit().putBoolean("interstitial_show", false).apply();
    }

    /* setAccount */
    private void setAccount(String account) {
        // Resetea base de datos para volver a seleccionar Todas o Múltiples
        if (!account.isEmpty()) {
            database.unSelectAllAccounts();
            database.selectAccount(account);
        }

        // Obtiene las cuentas seleccionadas
        selectedAccount = functions.getSelectedAccounts(database);

        // Actualiza
        updateTextAccount(selectedAccount);
        balanceView.update();
    }

    /* hideKeyboard */
    private void hideKeyboard() {
        // Ocultar teclado con cada regreso al Home y mantener visible
        View view = activity.getCurrentFocus();
        // The keyboard can only be hidden through a focused view's window token. With no focus
        // there is nothing to hide.
        if (view != null) {
            // Activar Manejador del Teclado
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /* updateTextAccount */
    private void updateTextAccount(String selectedAccount) {
        // ** Acorta el nombre si es muy largo
        if (selectedAccount.length() >= functions.getMaxLength()) {
            String shortAccount = selectedAccount.substring(0, functions.getMaxLength()) + "...";

            // Canviar el texto en el botón
            spinnerSelectedAccount.setText(shortAccount);
        } else {
            spinnerSelectedAccount.setText(selectedAccount);
        }

        // Obtiene el icono se la cuenta
        int imageId = database.getAccountIcon(selectedAccount);

        // Modo de cuenta Seleccionada
        int selection = getAccountSelection();
        // Both "all" and "multiple" show the generic cards icon in place of the account's own icon.
        if (selection != SELECTION_ONE_ACCOUNT) {
            // Tienen cuentas seleccionadas múltiples
            imageId = R.drawable.acc_cards;
        }

        // Coloca el icono en el botón
        spinnerSelectedAccount.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, R.drawable.down_simple, 0);
    }

    /* Interface */
    public interface OnChangeFragmentListener {
        /**
         * Receives the FRAGMENT_ constant chosen on the home screen, including ones later refused
         * for lack of a license.
         */
        void setFragment(int fragment);
    }

    public interface OnChangeToolbarListener {
        /**
         * Receives a string resource for the title. initial is true when the home title is shown.
         */
        void setToolBar(int name, Boolean initial);
    }

    /* getAccountSelection */
    private int getAccountSelection() {
        // Defaults to SELECTION_ONE_ACCOUNT when nothing has been saved yet.
        return preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
    }

    /* saveAccountSelection */
    private void saveAccountSelection(int selection) {
        preferences.edit().putInt("account_selection", selection).apply();
    }

}
