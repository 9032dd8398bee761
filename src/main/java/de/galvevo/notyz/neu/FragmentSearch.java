/*
 * Shows a search screen whose list is rebuilt from the database each time the search text changes.
 * onCreateView looks up the views, colors the two rows from Main's branding and wires the back
 * button. onResume clears the field and then refills it from Main.globalSearch, which fires the
 * text watcher and so runs searchFor. searchFor writes the text back to Main.globalSearch, so the
 * last query is still there when this screen is shown again. Main must be assigned before the view
 * is created, since both lifecycle methods dereference it.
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
import android.widget.ListView;
import android.widget.TextView;

public class FragmentSearch extends Fragment {

    public ActivityMain Main;
    public EditText searchText;
    public ListView ListView;

    private ArrayAdapter adapter;
    private View root_view;
    private View buttonBack;
    private TextView searchTitle;

    private View searchButtonRow;
    private View searchTextRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_search, container, false);
        searchButtonRow = root_view.findViewById(R.id.search_button_row);
        searchTextRow = root_view.findViewById(R.id.search_text_row);

        buttonBack = root_view.findViewById(R.id.list_search_button_back);
        searchText = root_view.findViewById(R.id.list_search_search_text);
        ListView = root_view.findViewById(R.id.list_search_list);
        searchTitle = root_view.findViewById(R.id.search_title);

        // Both calls use the views found above, so they must stay after the findViewById lookups.
        refreshBranding();
        initEventListener();

        return root_view;
    }

    public void refreshBranding() {
        searchButtonRow.setBackgroundColor(Main.currentBranding.GetColorFor("colorMandant"));
        searchTextRow.setBackgroundColor(Main.currentBranding.GetColorFor("colorMandant"));
    }

    @Override
    public void onResume(){
        super.onResume();

        // The watcher is detached while clearing so the empty string does not start a database
        // search, then reattached so the setText further down does.
        searchText.removeTextChangedListener(textWatcher);
        searchText.setText("");
        searchText.addTextChangedListener(textWatcher);
        searchText.requestFocus();

        // The marker value selects the top-10 title and skips the keyboard; any other value,
        // including null or empty, shows the keyboard and the global-search title.
        if (Main.globalSearch != null && Main.globalSearch.length() > 0 && Main.globalSearch.equals("##TOP10##")) {
            searchTitle.setText("TOP 10");
        } else {
            Main.ShowKeyboard(searchText);
            searchTitle.setText("Globale Suche");
        }

        // Refilling the field reruns the stored query, or the top-10 list when the marker is
        // stored, through the watcher.
        if (Main.globalSearch != null && Main.globalSearch.length() > 0) {
            searchText.setText(Main.globalSearch);
        }
    }

    private void initEventListener() {
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main.onBackPressed();
            }
        });
    }

    private void searchFor(final String text) {
        Main.globalSearch = text;
        // The marker swaps the text search for the top-10 query and hides the text row; any other
        // text, including empty, runs a text search and shows the row again.
        if (text.equals("##TOP10##")) {
            adapter = new ArrayAdapterSearch(Main, Main.dbHelper.GetTop10Entries());
            searchTextRow.setVisibility(View.GONE);
        }
        else {
            adapter = new ArrayAdapterSearch(Main, Main.dbHelper.GetEntriesForSearchText(text));
            searchTextRow.setVisibility(View.VISIBLE);
        }
        ((ArrayAdapterSearch) adapter).Main = this.Main;
        ListView.setAdapter(adapter);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Each keystroke runs a new query, replaces the adapter and scrolls back to the first
            // row.
            searchFor(searchText.getText().toString());
            scrollToTop();
        }
    };

    private void scrollToTop() {
        ListView.smoothScrollToPosition(0);
    }
}
