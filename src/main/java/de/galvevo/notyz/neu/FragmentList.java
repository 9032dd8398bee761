/*
 * Shows the entries of the current area in a list and filters them by a search box as the user
 * types. onCreateView picks ArrayAdapterEvent when Main.currentBranding.IsAreaTermin says the area
 * holds events, and ArrayAdapterEntry otherwise, and fills it from Main.dbHelper. The search text
 * is kept in currentSearchString, so an open search is reopened with its text when the view is
 * created again. refreshList and GetEntries use the adapter that onCreateView built, so Main must
 * be set and currentArea nonzero before the view is created.
 */
package de.galvevo.notyz.neu;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

public class FragmentList extends Fragment {

    private ArrayAdapter adapter;
    public ActivityMain Main;
    private View root_view;
    public ListView ListView;

    private View buttonList;
    private View buttonBack;
    private ImageView typeIcon;
    private View buttonSearch;

    private View searchArea;
    private EditText searchText;
    /**
     * Attached only while the search area is open; each edit stores the text and filters the
     * adapter, which then shows only matching rows.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentSearchString = s.toString();
            adapter.getFilter().filter(s.toString());
            scrollToTop();
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    public String currentSearchString;

    /**
     * Starts as an empty string, so the length checks in onCreateView and refreshList never run on
     * null.
     */
    public FragmentList() {
        currentSearchString = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_list, container, false);

        buttonList = root_view.findViewById(R.id.list_buttons);

        buttonBack = root_view.findViewById(R.id.list_button_back);

        typeIcon = root_view.findViewById(R.id.list_type_icon);

        buttonSearch = root_view.findViewById(R.id.list_button_search);

        searchArea = root_view.findViewById(R.id.list_search_area);
        searchText = root_view.findViewById(R.id.list_search_text);

        ListView = root_view.findViewById(R.id.list_list);

        refreshBranding();

        // Without Main, or with area 0, no adapter is built and no click listeners are attached.
        if(Main != null && Main.currentArea != 0) {
            buttonList.setVisibility(View.VISIBLE);

            if(Main.currentBranding.IsAreaTermin(Main.currentArea)) {
                adapter = new ArrayAdapterEvent(Main, Main.dbHelper.GetEntriesForArea(Main.currentArea));
                ((ArrayAdapterEvent)adapter).Main = Main;
            }
            else {
                adapter = new ArrayAdapterEntry(Main, Main.dbHelper.GetEntriesForArea(Main.currentArea));
                ((ArrayAdapterEntry)adapter).Main = Main;
            }

            ListView.setAdapter(adapter);

            initEventListener();

            // activateSearchField clears the field while the watcher is detached, so
            // currentSearchString survives. The setText that follows fires the watcher with the
            // restored text, which reapplies the filter. Swapping the two calls would wipe the
            // restored text.
            if(currentSearchString.length() > 0) {
                activateSearchField();
                searchText.setText(currentSearchString);
            }
        }

        return root_view;
    }

    private void initEventListener() {
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main.onBackPressed();
            }
        });
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility of the search area is the toggle state: GONE opens it, any other
                // state closes it.
                if (searchArea.getVisibility() == View.GONE) {
                    activateSearchField();
                }
                else {
                    deactivateSearchField();
                }
            }
        });
    }

    private void activateSearchField() {
        // Removing first means the watcher is never registered twice. It also means the clearing
        // setText does not overwrite currentSearchString or reset the filter.
        searchText.removeTextChangedListener(textWatcher);
        searchText.setText("");
        searchText.addTextChangedListener(textWatcher);
        searchArea.setVisibility(View.VISIBLE);
        searchText.requestFocus();
        Main.ShowKeyboard(searchText);
    }

    private void deactivateSearchField() {
        // The watcher is still attached here, so clearing the text resets currentSearchString to
        // "" and removes the filter before the watcher is detached.
        searchText.setText("");
        searchText.removeTextChangedListener(textWatcher);
        Main.HideKeyboard(searchText);
        searchArea.setVisibility(View.GONE);
    }

    private void scrollToTop() {
        ListView.smoothScrollToPosition(0);
    }

    public void refreshList() {
        adapter.clear();
        adapter.addAll(Main.dbHelper.GetEntriesForArea(Main.currentArea));
        // After the reload, the filter is reapplied only while the search area is open with a
        // nonempty query, so new rows follow the same search.
        if(searchArea.getVisibility() == View.VISIBLE && currentSearchString.length() > 0) {
            adapter.getFilter().filter(currentSearchString);
            scrollToTop();
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Copies the items the adapter exposes now, which is the filtered subset while a search is
     * active. Each item is cast to Entry, so both adapter types must hold Entry objects.
     */
    public ArrayList<Entry> GetEntries(){
        ArrayList<Entry> Entries = new ArrayList<>();
        for(int i = 0; i < adapter.getCount(); i++) {
            Entries.add((Entry)adapter.getItem(i));
        }
        return Entries;
    }

    /**
     * Uses the views found in onCreateView, so it must not run before the view exists. It does
     * nothing without Main or when the area is 0.
     */
    public void refreshBranding() {
        if(Main != null && Main.currentArea != 0) {
            buttonList.setBackgroundColor(Main.helper.GetColorForArea(Main.currentArea));
            searchArea.setBackgroundColor(Main.helper.GetColorForArea(Main.currentArea));

            Main.currentBranding.setImage(typeIcon, "icon", Main.currentArea);
        }
    }
}
