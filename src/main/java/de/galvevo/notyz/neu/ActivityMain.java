/*
 * Runs the app's single screen: it swaps six fragments in and out of one container, tracks the
 * current screen, area, entry and mandant, and runs the data refresh. Each fragment gets a
 * back-reference to this activity in onCreate and calls back into it, mostly through NavigateTo. A
 * Handler reposts refreshData on a fixed interval, and RefreshData does the same work on demand.
 * Both guard with IsDataRefreshing and start GetBranding. Mandant changes save the previous id,
 * load that mandant's branding, store the new id through helper and trigger a refresh, so
 * resetToLastMandant can undo them.
 */
package de.galvevo.notyz.neu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class ActivityMain extends Activity {

    /**
     * Stays -1 until onCreate reads the stored id from helper; changeMandant and
     * resetToLastMandant overwrite it.
     */
    public int CurrentMandant = -1;
    /**
     * Set by OpenMandant when it has to create a mandant from an entry; while true,
     * ShowRefreshInfo shows the full-screen loading view instead of the small one.
     */
    public boolean IsNewMandant = false;
    public Entry currentEntry;
    public int currentArea;
    private ActivityMain main;
    /**
     * Shared by refreshData and RefreshData: while true, a further refresh request only shows a
     * toast instead of starting another GetBranding.
     */
    public boolean IsDataRefreshing = false;
    public Enums.Screens currentScreen;
    public Helper helper;
    public DBHelper dbHelper;
    public Branding currentBranding;
    /**
     * A non-empty value makes Back from DETAIL return to SEARCH instead of LIST; going to MENU
     * clears it.
     */
    public String globalSearch = "";

    private Resources resources;
    private Handler dataRefresh;
    private View dataLoadingInfoSmall;
    private View dataLoadingInfoGlobal;
    private View mandantAndInternetMissing;
    /**
     * Set true in onCreate. The periodic refresh shows the no-internet toast only while this is
     * true and clears it after the first toast, so the toast does not repeat every interval.
     */
    private boolean shouldInformMissingInternet;
    private View mandantInfo;
    private View buttonMandantInfo;
    /**
     * Holds the mandant id that changeMandant replaced, so resetToLastMandant can switch back to
     * it.
     */
    private int lastMandant;

    private FragmentMenu fragmentMenu;
    private FragmentList fragmentList;
    private FragmentSearch fragmentSearch;
    private FragmentMapDetail fragmentMapDetail;
    private FragmentDetail fragmentDetail;
    private FragmentMandantList fragmentMandantList;

    /**
     * Periodic refresh, first posted from onCreate and removed in onDestroy. While no mandant
     * exists it only shows the info view, and it keeps rescheduling itself.
     */
    private Runnable refreshData = new Runnable() {
        public void run() {
            // With no mandant stored there is nothing to refresh, so only the info views are
            // shown.
            if (dbHelper.HasMandanten())
            {
                if (Helper.isInternetConnectionAvailable(main)) {

                    if (!IsDataRefreshing) {
                        IsDataRefreshing = true;
                        // The timestamp is stored before GetBranding runs, at the moment the
                        // refresh is requested.
                        helper.SetLastUpdateToNow();
                        GetBranding gb = new GetBranding();
                        gb.setMain(main);
                        gb.execute();
                    } else {
                        ShowMessage(null, getString(R.string.running_refresh_data), Toast.LENGTH_LONG);
                    }
                } else if(shouldInformMissingInternet){
                    shouldInformMissingInternet = false;
                    ShowMessage(null, getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
                }
            }
            else
            {
                checkMissingMandantInfo();
            }

            // The next run is scheduled whether or not this run started a refresh, so a mandant
            // added later is refreshed too.
            int delay = resources.getInteger(R.integer.update_interval);
            dataRefresh.postDelayed(refreshData, delay);
        }
    };

    /**
     * Runs the same checks as refreshData on demand and schedules nothing, but it always toasts a
     * missing connection and then clears shouldInformMissingInternet. As a result, the periodic
     * run stays silent afterwards.
     */
    public void RefreshData() {

        if (dbHelper.HasMandanten())
        {
            if (Helper.isInternetConnectionAvailable(main)) {

                if (!IsDataRefreshing) {
                    IsDataRefreshing = true;

                    helper.SetLastUpdateToNow();
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            GetBranding gb = new GetBranding();
                            gb.setMain(main);
                            gb.execute();
                        }
                    };

                    // Here GetBranding is created and executed on a newly started thread. The
                    // periodic path calls it directly on the Handler's thread.
                    Thread refreshBranding = new Thread(r);
                    refreshBranding.start();

                } else {
                    ShowMessage(null, getString(R.string.running_refresh_data), Toast.LENGTH_LONG);
                }
            } else {
                shouldInformMissingInternet = false;
                ShowMessage(null, getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
            }
        }
        else
        {
            checkMissingMandantInfo();
        }


    }

    /**
     * Starts GetData from a new thread and returns at once; the result is not awaited here.
     */
    public void StartGetData() {

        Runnable r = new Runnable() {
            @Override
            public void run() {
                GetData getData = new GetData();
                getData.setMain(main);
                getData.execute();
            }
        };

        Thread refreshEntries = new Thread(r);
        refreshEntries.start();
    }

    /**
     * Posts to the UI thread, so any thread may call it. Only the fragment on screen is refreshed;
     * LIST also reloads its entries, and the other fragments pick up branding when shown again.
     */
    public void RefreshBranding() {
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                main.helper.UpdateHtmlContent();
                switch (currentScreen) {
                    case LIST:
                        main.fragmentList.refreshBranding();
                        main.fragmentList.refreshList();
                        break;
                    case SEARCH:
                        main.fragmentSearch.refreshBranding();
                        break;
                    case MAPDETAIL:
                        main.fragmentMapDetail.refreshBranding();
                        break;
                    case MANDANTLIST:
                        main.fragmentMandantList.refreshBranding();
                        break;
                    case DETAIL:
                        main.fragmentDetail.refreshBranding();
                        break;
                    case MENU:
                        main.fragmentMenu.refreshBranding();
                        break;
                }
            }
        });


    }

    /**
     * Area and entry are stored before the switch because the target fragment and the DETAIL
     * branch read them from these fields.
     */
    public void NavigateTo(Enums.Screens screen, int area, Entry entry) {
        currentArea = area;
        currentEntry = entry;
        // With null, the keyboard is hidden for whatever view currently has focus.
        HideKeyboard(null);
        switch (screen) {
            case MENU:
                globalSearch = "";
                // Leaving for the menu drops both the global and the list search text, so the list
                // opens unfiltered next time.
                fragmentList.currentSearchString = "";
                getFragmentManager().beginTransaction().replace(R.id.main_main, fragmentMenu).commit();
                currentScreen = Enums.Screens.MENU;
                break;
            case LIST:
                // An area may have an entry with a direct URL: INTERN opens that entry's detail,
                // and EXTERN opens the URL in another app and returns to the menu. A blank URL or
                // any other target falls through to the normal list.
                Entry directEntry = dbHelper.GetEntryWithDirektUrlForArea(area);
                if (directEntry != null) {
                    if(directEntry.DirektUrl.trim().length()>0) {
                        if (directEntry.DirektUrlTarget.equals("INTERN")){
                            currentEntry = directEntry;
                            NavigateTo(Enums.Screens.DETAIL, area, directEntry);
                            // This break leaves the outer switch, so the list transaction below is
                            // skipped after the recursive navigation.
                            break;
                        }
                        else if (directEntry.DirektUrlTarget.equals("EXTERN")){
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(directEntry.DirektUrl));
                            startActivity(i);

                            NavigateTo(Enums.Screens.MENU, 0, null);
                            break;
                        }
                    }

                }

                getFragmentManager().beginTransaction().replace(R.id.main_main, fragmentList).commit();
                currentScreen = Enums.Screens.LIST;
                break;
            case SEARCH:
                getFragmentManager().beginTransaction().replace(R.id.main_main, fragmentSearch).commit();
                currentScreen = Enums.Screens.SEARCH;
                break;
            case MAPDETAIL:
                getFragmentManager().beginTransaction().replace(R.id.main_main, fragmentMapDetail).commit();
                currentScreen = Enums.Screens.MAPDETAIL;
                break;
            case MANDANTLIST:
                getFragmentManager().beginTransaction().replace(R.id.main_main, fragmentMandantList).commit();
                currentScreen = Enums.Screens.MANDANTLIST;
                break;
            case DETAIL:
                // Needs a non-null currentEntry. An entry that points to a mandant switches to
                // that mandant (ending on MENU) instead of showing a detail.
                if(currentEntry.HasRefToMandant()) {
                    OpenMandant();
                }
                else {
                    getFragmentManager().beginTransaction().replace(R.id.main_main, fragmentDetail).commit();
                    currentScreen = Enums.Screens.DETAIL;
                }
                break;
        }
    }

    public void ShowKeyboard(View v){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public void HideKeyboard(View v){
        if(v==null){
            if(getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Only acts for a non-null entry that is a Termin. It opens the calendar's insert-event editor
     * prefilled from the entry.
     */
    public void AddEventToCalendar(){
        if(currentEntry!=null && currentEntry.IsTermin()) {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("title", currentEntry.Title);
            intent.putExtra("beginTime", currentEntry.From.getTime());

            if (currentEntry.DateOnly)
                intent.putExtra("allDay", true);

            // Without an end time the event lasts one second; for example, a From of 10:00:00
            // gives an endTime of 10:00:01.
            if (currentEntry.To == null)
                intent.putExtra("endTime", currentEntry.From.getTime() + 1000);
            else
                intent.putExtra("endTime", currentEntry.To.getTime());
            // The location is built as "<location>, <formatted address>", joined by a comma.
            intent.putExtra("location", currentEntry.GetLocation() + ", " + currentEntry.GetFormattedAddress());
            startActivity(intent);
        }
    }

    /**
     * Opens the notification entry only when its id differs from the stored one. The id is stored
     * first, so the same notification is not opened again on a later call. Area 90 makes Back from
     * this detail go to the menu.
     */
    public void CheckNotification() {
        Entry entry = dbHelper.GetNotification();
        if (entry != null && helper.GetNotification() != entry.Id) {
            helper.SetNotification(entry.Id);
            NavigateTo(Enums.Screens.DETAIL, 90, entry);
        }
    }

    /**
     * Only ids above zero are handled. An unknown mandant is built from the entry's mandant
     * fields, saved to the database and flagged as new before switching to it.
     */
    public void OpenMandant(){

        if(currentEntry.MandantIdForAngebot > 0){
            Mandant mandant = dbHelper.GetMandant(currentEntry.MandantIdForAngebot);

            if (mandant == null){
                IsNewMandant = true;
                mandant = new Mandant();
                mandant.Id = currentEntry.MandantIdForAngebot;
                mandant.Name = currentEntry.MandantTextForAngebot;
                mandant.Code = currentEntry.MandantCodeForAngebot;
                dbHelper.SaveMandantToDB(mandant);
            }

            if(mandant != null){
                changeMandant(mandant);
            }
        }
    }



    /**
     * With askConfirmation the mandant list shows its confirm area and nothing is deleted yet;
     * without it the row is deleted and the list reloaded at once.
     */
    public void deleteMandant(Mandant mandant, boolean askConfirmation){
        if(askConfirmation){
            fragmentMandantList.confirmDeleteMandant(mandant);
        }
        else {
            dbHelper.deleteMandant(mandant.Id);
            fragmentMandantList.refreshList();
        }
    }

    /**
     * Order matters: the old id is saved before it is overwritten, and the branding is loaded
     * before navigating so the menu uses it. The id is stored through helper before RefreshData
     * fetches data for it.
     */
    public void changeMandant(Mandant mandant)
    {
        lastMandant = CurrentMandant;

        CurrentMandant = mandant.Id;
        currentBranding = dbHelper.GetBrandingForMandant(CurrentMandant);

        NavigateTo(Enums.Screens.MENU, 0, null);
        helper.SetMandantId(CurrentMandant);

        RefreshData();
    }

    /**
     * Same steps as changeMandant but back to lastMandant, posted to the UI thread so any thread
     * may call it; lastMandant itself is left unchanged.
     */
    public void resetToLastMandant()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CurrentMandant = lastMandant;
                currentBranding = dbHelper.GetBrandingForMandant(CurrentMandant);

                NavigateTo(Enums.Screens.MENU, 0, null);
                helper.SetMandantId(CurrentMandant);

                RefreshData();
            }
        });


    }

    public void ShowRefreshInfo(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(IsNewMandant)
                    dataLoadingInfoGlobal.setVisibility(View.VISIBLE);
                else
                    dataLoadingInfoSmall.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hides both loading views, whichever one ShowRefreshInfo made visible.
     */
    public void HideRefreshInfo(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataLoadingInfoGlobal.setVisibility(View.GONE);
                dataLoadingInfoSmall.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Any thread may call this. A null or empty source shows the bare text; otherwise the toast
     * reads "source: text".
     */
    public void ShowMessage(final String source, final String messageText, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(source == null || source.isEmpty())
                    Toast.makeText(main, messageText, duration).show();
                else
                    Toast.makeText(main,source + ": " + messageText, duration).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        dataLoadingInfoSmall = findViewById(R.id.main_loading);
        dataLoadingInfoGlobal = findViewById(R.id.main_loading_global);
        mandantAndInternetMissing = findViewById(R.id.main_no_mandant_and_no_internet);

        mandantInfo = findViewById(R.id.main_mandant_info);
        buttonMandantInfo = findViewById(R.id.main_mandant_info_ok);
        shouldInformMissingInternet = true;

        resources = getResources();

        // helper and dbHelper must exist before the stored mandant and its branding can be read
        // below.
        main = this;
        helper = new Helper(main);
        dbHelper = new DBHelper(main);

        CurrentMandant = helper.GetMandantId();
        currentBranding = dbHelper.GetBrandingForMandant(CurrentMandant);
        main.helper.UpdateHtmlContent();

        // The Handler is created on the UI thread, so refreshData runs there, first after
        // delay_first_update and then every update_interval.
        dataRefresh = new Handler();
        dataRefresh.postDelayed(refreshData, resources.getInteger(R.integer.delay_first_update));

        // Every fragment gets Main before the first transaction, because they call back into this
        // activity.
        fragmentMenu = new FragmentMenu();
        fragmentMenu.Main = main;
        fragmentList = new FragmentList();
        fragmentList.Main = main;
        fragmentSearch = new FragmentSearch();
        fragmentSearch.Main = main;
        fragmentDetail = new FragmentDetail();
        fragmentDetail.Main = main;
        fragmentMapDetail = new FragmentMapDetail();
        fragmentMapDetail.Main = main;
        fragmentMandantList = new FragmentMandantList();
        fragmentMandantList.Main = main;

        getFragmentManager().beginTransaction().replace(R.id.main_main, fragmentMenu).commit();
        currentScreen = Enums.Screens.MENU;

        initEventListener();
        // On a first start with no mandant, this shows either the add-mandant hint or the
        // no-mandant-and-no-internet view.
        checkMissingMandantInfo();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending callback stops the self-reposting refresh loop once the activity is
        // gone.
        dataRefresh.removeCallbacks(refreshData);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes open sub-areas of a screen, then steps up one level; only MENU with no
        // web view open leaves the activity.
        switch (currentScreen) {
            case MANDANTLIST:
                if(fragmentMandantList.mandantConfirmDeletearea.getVisibility()==View.VISIBLE){
                    fragmentMandantList.confirmDeleteMandantCancel();
                }else if(fragmentMandantList.mandantAddArea.getVisibility()==View.VISIBLE){
                    fragmentMandantList.deactivateMandantAddArea();
                }else{
                    NavigateTo(Enums.Screens.MENU, 0, null);
                }

                break;
            case LIST:
            case SEARCH:
            case MAPDETAIL:
                NavigateTo(Enums.Screens.MENU, 0, null);
                break;
            case DETAIL:
                // Details opened from a notification (area 90) or through a direct URL have no
                // list behind them, so Back returns to the menu.
                if(currentArea == 90 || (currentEntry != null && currentEntry.HasDirektUrl())) {
                    NavigateTo(Enums.Screens.MENU, 0, null);
                }
                else {
                    if(globalSearch!=null && globalSearch.length()>0)
                        NavigateTo(Enums.Screens.SEARCH, 0, null);
                    else
                        NavigateTo(Enums.Screens.LIST, currentArea, null);
                }
                break;
            default:
                // MENU and any other screen: an open web view in the menu is closed first.
                if(fragmentMenu!=null && fragmentMenu.WebViewIsVisible)
                    fragmentMenu.HideWebView();
                else
                    super.onBackPressed();
        }
    }

    private void initEventListener(){
        // Confirming the hint hides it and opens the mandant list so a mandant can be added.
        buttonMandantInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mandantInfo.setVisibility(View.GONE);
                NavigateTo(Enums.Screens.MANDANTLIST, 0, null);
            }
        });
    }

    /**
     * Does nothing when a mandant exists. Otherwise it shows one of two views depending on the
     * connection; neither is hidden again here.
     */
    private void checkMissingMandantInfo(){
        if(!dbHelper.HasMandanten()){
            if(!Helper.isInternetConnectionAvailable(this)){
                mandantAndInternetMissing.setVisibility(View.VISIBLE);
            }else{
                mandantInfo.setVisibility(View.VISIBLE);
            }
        }
    }
}
