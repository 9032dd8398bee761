/*
 * Builds the main menu: a grid of area tiles, shortcut buttons, and an overlay web view for help
 * and legal text. The number of tiles comes from Main.currentBranding.GetLayout() and decides
 * which rows, backgrounds and tile listeners are active. A tile press opens the list screen for
 * area index 1 to n. The Help and Impressum buttons load HTML strings from Helper into the web
 * view and set WebViewIsVisible, which HideWebView clears. Main is used without a null check, so
 * it must be set before onCreateView.
 */
package de.galvevo.notyz.neu;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class FragmentMenu extends Fragment {
    public ActivityMain Main;
    private View root_view;

    private View buttonsList;
    private View buttonRefresh;
    private View buttonSearch;
    private View buttonTop10;
    private View buttonHelp;
    private View buttonImpressum;
    private View buttonLogin;
    private View[] buttons;
    private ImageView[] bgs;
    private ImageView[] icons;
    private TextView mandantName;
    private ImageView mandantImageView;

    private View menuWebviewButtons;
    private View webViewContainer;
    private View buttonWebViewBack;
    private TextView webViewTitle;
    private WebView webView;
    public Boolean WebViewIsVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_menu, container, false);

        buttonsList = root_view.findViewById(R.id.list_buttons);
        buttonRefresh = root_view.findViewById(R.id.menu_button_refresh);
        buttonHelp = root_view.findViewById(R.id.menu_button_help);
        buttonImpressum = root_view.findViewById(R.id.menu_button_impressum);
        buttonSearch = root_view.findViewById(R.id.menu_button_search);
        buttonTop10 = root_view.findViewById(R.id.menu_button_top10);
        buttonLogin = root_view.findViewById(R.id.menu_button_login);
        mandantName = root_view.findViewById(R.id.menu_mandant_name);

        Main.currentBranding.GetLayout();

        // Eight slots are looked up by name, as menu_button_1 to menu_button_8 and the matching bg
        // and icon ids. getIdentifier returns 0 for a name that does not exist.
        buttons = new View[8];
        bgs = new ImageView[8];
        icons = new ImageView[8];
        for(int i = 0; i < 8; i++) {
            buttons[i] = root_view.findViewById(getResources().getIdentifier(String.format("menu_button_%d", i + 1), "id", Main.getPackageName()));
            bgs[i] = root_view.findViewById(getResources().getIdentifier(String.format("menu_bg_%d", i + 1), "id", Main.getPackageName()));
            icons[i] = root_view.findViewById(getResources().getIdentifier(String.format("menu_icon_%d", i + 1), "id", Main.getPackageName()));
        }

        mandantImageView = root_view.findViewById(R.id.menu_mandant_logo);

        webView = root_view.findViewById(R.id.menu_webview);
        menuWebviewButtons = root_view.findViewById(R.id.menu_webview_buttons);
        webViewContainer = root_view.findViewById(R.id.menu_webview_container);
        buttonWebViewBack = root_view.findViewById(R.id.menu_webview_button_back);
        webViewTitle = root_view.findViewById(R.id.menu_webview_title);

        // Set here, so code that reads the flag sees false, not null, once the view exists.
        WebViewIsVisible = false;

        refreshBranding();

        initEventListener();

        return root_view;
    }

    public void refreshBranding() {
        // The layout count drives which rows are shown, and it must not exceed 8 because the
        // arrays hold eight slots. Rows 3 and 4 appear only from 6 and 8 tiles, which means two
        // tiles per row. For example, a count of 6 shows row 3 and hides row 4; rows 1 and 2 are
        // never toggled.
        int anzahl = Main.currentBranding.GetLayout();
        for(int i = 3; i <= 4; i++) {
            if(i == 3) {
                View row3 = root_view.findViewById(getResources().getIdentifier(String.format("menu_row_%d", i), "id", Main.getPackageName()));
                if(anzahl >= i * 2)
                    row3.setVisibility(View.VISIBLE);
                else
                    row3.setVisibility(View.GONE);
            }
            else {
                View row4 = root_view.findViewById(getResources().getIdentifier(String.format("menu_row_%d", i), "id", Main.getPackageName()));
                if (anzahl >= i * 2)
                    row4.setVisibility(View.VISIBLE);
                else
                    row4.setVisibility(View.GONE);
            }
        }

        buttonsList.setBackgroundColor(Main.currentBranding.GetColorFor("colorMandant"));
        menuWebviewButtons.setBackgroundColor(Main.currentBranding.GetColorFor("colorMandant"));

        // The logo is requested with index -1. Tile backgrounds use the 1-based tile index, and
        // only the first count tiles get one.
        Main.currentBranding.setImage(mandantImageView, "bgMandant", -1);
        for(int i = 0; i < anzahl; i++) {
            Main.currentBranding.setImage(bgs[i], "bg", i + 1);
        }

        // When the branding text contains the marker, the name view is hidden. It still receives
        // the text below.
        if(Main.currentBranding.GetTextFor("textMandant").contains("##leer##")){
            mandantName.setVisibility(View.GONE);
        }
        else{
            mandantName.setVisibility(View.VISIBLE);
        }

        mandantName.setBackgroundColor(Main.currentBranding.GetColorFor("colorMandant"));
        mandantName.setText(Main.currentBranding.GetTextFor("textMandant"));
    }

    private void initEventListener() {
        // Listeners are attached only to the first count tiles, once at view creation;
        // refreshBranding does not rebind them. Each pass declares its own final area, so tile i
        // opens area i + 1.
        for(int i = 0; i < Main.currentBranding.GetLayout(); i++) {
            final int area = i + 1;
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Main.NavigateTo(Enums.Screens.LIST, area, null);
                }
            });
        }
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main.NavigateTo(Enums.Screens.SEARCH, 0, null);
            }
        });
        buttonTop10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The marker value is placed in Main.globalSearch before navigating, so the search
                // screen finds it when it opens.
                Main.globalSearch = "##TOP10##";
                Main.NavigateTo(Enums.Screens.SEARCH, 0, null);
            }
        });
        buttonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowHelp();
            }
        });
        buttonImpressum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 ShowImpressum();
            }
        });
        buttonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main.RefreshData();
            }
        });

        buttonWebViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideWebView();
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main.NavigateTo(Enums.Screens.MANDANTLIST, 0, null);
            }
        });
    }

    /**
     * Loads the HTML with JavaScript enabled and the app's asset folder as base URL, so relative
     * links in the HTML resolve to bundled assets.
     */
    public void ShowImpressum(){
        webViewTitle.setText("Impressum");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("file:///android_asset/", Helper.htmlImpressum, "text/html", "UTF-8", null);
        webViewContainer.setVisibility(View.VISIBLE);
        WebViewIsVisible = true;
    }

    /**
     * Uses the same container and title view as ShowImpressum, so opening one replaces the other's
     * content.
     */
    public void ShowHelp() {
        webViewTitle.setText("Hilfe");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("file:///android_asset/", Helper.htmlHelp, "text/html", "UTF-8", null);
        webViewContainer.setVisibility(View.VISIBLE);
        WebViewIsVisible = true;
    }

    /**
     * INVISIBLE keeps the container's layout space and its loaded page; only the flag and
     * visibility change.
     */
    public void HideWebView() {
        webViewContainer.setVisibility(View.INVISIBLE);
        WebViewIsVisible = false;
    }
}
