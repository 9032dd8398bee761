/*
 * Lists the stored mandants and lets the user add one by code or delete one after a confirmation.
 * onCreateView builds an ArrayAdapterMandant from Main.dbHelper.GetMandanten() and opens the add
 * area when none are stored and a connection exists. Adding saves a placeholder Mandant holding
 * the typed code and hands it to Main.changeMandant. Deleting takes two steps:
 * confirmDeleteMandant remembers the mandant and shows a panel, and the panel's delete or cancel
 * button acts on it and then forgets it. Main must be set before onCreateView, because the
 * listeners and adapter are created only then.
 */
package de.galvevo.notyz.neu;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class FragmentMandantList extends Fragment {

    private ArrayAdapter adapter;
    public ActivityMain Main;
    private View root_view;
    public ListView ListView;

    private View buttonList;
    private View buttonBack;

    public View mandantAddArea;
    private View buttonAddMandant;
    private View buttonAddCode;
    private EditText mandantCodeText;

    private View buttonMandantConfirmDeleteDelete;
    private View buttonMandantConfirmDeleteCancel;
    public View mandantConfirmDeletearea;
    private TextView mandantConfirmDeleteText;
    private Mandant mandantToDelete;
    private TextView appName;

    public View infoNoInternet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_mandant_list, container, false);

        buttonList = root_view.findViewById(R.id.list_mandant_buttons);

        buttonBack = root_view.findViewById(R.id.list_mandant_button_back);
        buttonAddMandant = root_view.findViewById(R.id.list_mandant_button_add);

        buttonAddCode = root_view.findViewById(R.id.list_mandant_add_code_enter);

        infoNoInternet = root_view.findViewById(R.id.list_mandant_info_no_internet);
        // Hidden at creation; this class shows it only when the add button is pressed without a
        // connection.
        infoNoInternet.setVisibility(View.GONE);

        mandantAddArea = root_view.findViewById(R.id.list_mandant_add_area);
        mandantCodeText = root_view.findViewById(R.id.list_mandant_add_code);

        ListView = root_view.findViewById(R.id.list_mandant_list);

        mandantConfirmDeletearea = root_view.findViewById(R.id.list_mandant_confirm_delete);
        buttonMandantConfirmDeleteDelete  = root_view.findViewById(R.id.list_mandant_confirm_delete_delete);
        buttonMandantConfirmDeleteCancel  = root_view.findViewById(R.id.list_mandant_confirm_delete_cancel);
        mandantConfirmDeleteText = root_view.findViewById(R.id.list_mandant_confirm_delete_mandant_name);

        appName = root_view.findViewById(R.id.list_mandant_app_name);

        refreshBranding();

        // Without Main, no adapter is set and no buttons respond.
        if(Main != null) {
            adapter = new ArrayAdapterMandant(Main, Main.dbHelper.GetMandanten());
            ((ArrayAdapterMandant)adapter).Main = Main;
            ListView.setAdapter(adapter);

            initEventListener();

            // On a first start with no stored mandants, the code field opens by itself, but only
            // when online; offline the screen stays as it is.
            if(!Main.dbHelper.HasMandanten()) {
                if(Helper.isInternetConnectionAvailable(Main)) {
                    activateMandantAddArea();
                }
            }
        }

        return root_view;
    }

    private void initEventListener() {
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the add area first hides the keyboard, then the app returns to the menu
                // with area 0 and no entry.
                deactivateMandantAddArea();
                Main.NavigateTo(Enums.Screens.MENU, 0, null);
            }
        });
        buttonAddMandant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button toggles the panel only when online. Offline it forces the panel
                // closed and shows the no-internet notice instead.
                if(Helper.isInternetConnectionAvailable(Main)) {
                    if (mandantAddArea.getVisibility() == View.GONE) {
                        activateMandantAddArea();
                    } else {
                        deactivateMandantAddArea();
                    }
                }
                else {
                    deactivateMandantAddArea();
                    infoNoInternet.setVisibility(View.VISIBLE);
                }
            }
        });
        buttonAddCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder has Id -1 and a fixed display name. The code is taken as typed,
                // with no check here.
                Mandant temp = new Mandant();
                temp.Id = -1;
                temp.Name = "App wird noch geladen";
                temp.Code = mandantCodeText.getText().toString();

                // The record is saved before changeMandant is called, so it exists in the database
                // when the switch happens.
                Main.dbHelper.SaveMandantToDB(temp);

                // The code was already copied into temp, so clearing the field here does not
                // change what was saved.
                deactivateMandantAddArea();

                Main.changeMandant(temp);
            }
        });

        buttonMandantConfirmDeleteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteMandantCancel();
            }
        });
        buttonMandantConfirmDeleteDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteMandantDelete();
            }
        });
    }

    /**
     * Remembers the mandant and shows its name in the question. A second call before either button
     * is pressed replaces the pending mandant.
     */
    public void confirmDeleteMandant(Mandant mandantToDelete){
        this.mandantToDelete = mandantToDelete;
        mandantConfirmDeleteText.setText("Wollen Sie die App '" + mandantToDelete.Name + "' wirklich l\u00f6schen?");
        mandantConfirmDeletearea.setVisibility(View.VISIBLE);
    }

    /**
     * The panel is hidden first. The pending reference is cleared after deleteMandant, so a
     * repeated press cannot act on it twice.
     */
    private void confirmDeleteMandantDelete(){
        mandantConfirmDeletearea.setVisibility(View.GONE);
        Main.deleteMandant(mandantToDelete, false);
        mandantToDelete = null;
    }

    public void confirmDeleteMandantCancel(){
        mandantConfirmDeletearea.setVisibility(View.GONE);
        mandantToDelete = null;
    }

    /**
     * Each opening starts with an empty field and puts the focus and keyboard on it.
     */
    private void activateMandantAddArea() {
        mandantAddArea.setVisibility(View.VISIBLE);
        mandantCodeText.setText("");
        mandantCodeText.requestFocus();
        Main.ShowKeyboard(mandantCodeText);
    }

    public void deactivateMandantAddArea() {
        mandantCodeText.setText("");
        Main.HideKeyboard(mandantCodeText);
        mandantAddArea.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the list from the database; it needs the adapter created in onCreateView.
     */
    public void refreshList() {
        adapter.clear();
        adapter.addAll(Main.dbHelper.GetMandanten());
        adapter.notifyDataSetChanged();
    }

    /**
     * The header bar, add area and delete panel all take the same colorMandant colour. Every
     * occurrence of the marker text is removed from the displayed app name.
     */
    public void refreshBranding() {
        if(Main != null) {
            buttonList.setBackgroundColor(Main.currentBranding.GetColorFor("colorMandant"));
            mandantAddArea.setBackgroundColor(Main.currentBranding.GetColorFor("colorMandant"));
            mandantConfirmDeletearea.setBackgroundColor(Main.currentBranding.GetColorFor("colorMandant"));
            // For example, a branding text of "##leer##" would show as an empty name.
            appName.setText(Main.currentBranding.GetTextFor("textMandant").replace("##leer##", ""));
        }
    }
}
