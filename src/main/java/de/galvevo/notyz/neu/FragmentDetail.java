/*
 * Shows the currently selected entry in a detail view. onCreateView inflates the layout, finds its
 * views and applies area branding. It then fills the title, the date and time for Termin areas,
 * the address, an optional mandant button, a locally stored image and the HTML description, and
 * wires the buttons to Main. All data comes from Main's shared state, so Main and its current
 * entry, area and branding must be set before the view is created. With currentArea 0 only the
 * listeners are attached.
 */
package de.galvevo.notyz.neu;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;

public class FragmentDetail extends Fragment {
    /**
     * Set by the creating code rather than passed in arguments; every button handler dereferences
     * it when clicked.
     */
    public ActivityMain Main;
    private View root_view;
    private View buttons;
    private View buttonBack;
    private View buttonMap;
    private View buttonCalendar;
    private TextView head;
    private TextView title;
    private View datetime_cont;
    private TextView date;
    private TextView time;
    private View location_cont;
    private TextView location_left;
    private TextView location_right;
    private ImageView image;
    private ImageView areaIcon;
    private WebView webview;
    private Button buttonOpenMandant;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_detail, container, false);

        buttons = root_view.findViewById(R.id.detail_buttons);
        buttonBack = root_view.findViewById(R.id.detail_button_back);
        buttonMap = root_view.findViewById(R.id.detail_button_map);
        buttonCalendar = root_view.findViewById(R.id.detail_button_calendar);

        head = root_view.findViewById(R.id.detail_head);

        title = root_view.findViewById(R.id.detail_title);

        datetime_cont = root_view.findViewById(R.id.detail_datetime_cont);
        date = root_view.findViewById(R.id.detail_date);
        time = root_view.findViewById(R.id.detail_time);

        location_cont = root_view.findViewById(R.id.detail_location_cont);
        location_left = root_view.findViewById(R.id.detail_location_left);
        location_right = root_view.findViewById(R.id.detail_location_right);

        image = root_view.findViewById(R.id.detail_image);

        areaIcon = root_view.findViewById(R.id.detail_area_icon);

        webview = root_view.findViewById(R.id.detail_webview);

        buttonOpenMandant = root_view.findViewById(R.id.detail_button_mandant_open);

        // Must run after the lookups above, because it writes to buttons, head and areaIcon.
        refreshBranding();

        if (Main != null && Main.currentArea != 0) {
            title.setText(Main.currentEntry.GetTitleWithoutSort());

            if (Main.currentBranding.IsAreaTermin(Main.currentArea)) {
                // SimpleDateFormat uses the default locale, so the weekday name follows the device
                // language.
                date.setText(String.format("%s", new SimpleDateFormat("EEEE dd.MM.yyyy").format(Main.currentEntry.From)));
                // DateOnly entries show no time. Otherwise a missing To gives a single time, and a
                // present To gives a range such as "09:05 - 17:30".
                if (!Main.currentEntry.DateOnly) {
                    if (Main.currentEntry.To == null) {
                        time.setText(String.format("%s", new SimpleDateFormat("HH:mm").format(Main.currentEntry.From)));
                    } else {
                        time.setText(String.format("%s - %s", new SimpleDateFormat("HH:mm").format(Main.currentEntry.From), new SimpleDateFormat("HH:mm").format(Main.currentEntry.To)));
                    }
                } else {
                    time.setText("");
                }
                datetime_cont.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the button's space in the button bar, while the date block
                // itself collapses with GONE; the map button below is handled the same way.
                buttonCalendar.setVisibility(View.INVISIBLE);
                datetime_cont.setVisibility(View.GONE);
            }

            if (Main.currentEntry.HasLocation()) {
                // Both texts can be empty, because HasLocation is also true for coordinates alone.
                location_left.setText(Main.currentEntry.GetFormattedAddress());
                location_right.setText(Main.currentEntry.GetLocation());
                location_cont.setVisibility(View.VISIBLE);
            } else {
                buttonMap.setVisibility(View.INVISIBLE);
                location_cont.setVisibility(View.GONE);
            }

            if (Main.currentEntry.HasRefToMandant()) {
                buttonOpenMandant.setText(Main.currentEntry.MandantTextForAngebot + " öffnen " + "\nCode: " + Main.currentEntry.MandantCodeForAngebot);
                buttonOpenMandant.setVisibility(View.VISIBLE);
            } else {
                buttonOpenMandant.setVisibility(View.GONE);
            }

            // The image is hidden first and shown only when the file referenced by Image already
            // exists locally; nothing is downloaded here.
            image.setVisibility(View.GONE);
            if (Main.currentEntry.Image != null && Main.currentEntry.Image.length() > 0) {
                File filePictureSaved = Helper.getImageFromRelativePath(Main.currentEntry.Image, false);
                if (filePictureSaved.exists()) {
                    image.setImageURI(Uri.fromFile(filePictureSaved));
                    image.setVisibility(View.VISIBLE);
                }
            }

            // The description is rendered as HTML with JavaScript enabled and no base URL.
            webview.getSettings().setJavaScriptEnabled(true);
            webview.loadDataWithBaseURL(null, Main.currentEntry.Description, "text/html", "utf-8", null);
        }

        // Listeners are attached even when the fields above were left unfilled.
        initEventListener();

        return root_view;
    }

    private void initEventListener() {
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                Main.onBackPressed();

            }
        });

        // This button stays visible only when HasLocation is true, and GetGoogleMapsUrl covers the
        // same three cases, so the URL is not empty when it is clicked.
        buttonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GetGoogleMapsUrl liefert bereits die vollständige URL
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Main.currentEntry.GetGoogleMapsUrl()));
                startActivity(mapIntent);
            }
        });

        buttonCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main.AddEventToCalendar();
            }
        });

        buttonOpenMandant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main.OpenMandant();
            }
        });
    }

    /**
     * Colors the button bar for the current area. Area 90 hides the headline and sets no icon.
     * Other areas show "<entry type text> - <Category>" and the icon stored for that area.
     */
    public void refreshBranding() {
        if (Main != null && Main.currentArea != 0) {
            // Set Branding
            buttons.setBackgroundColor(Main.helper.GetColorForArea(Main.currentArea));

            // set headline
            if (Main.currentArea == 90) { // Benachrichtigungen
                head.setVisibility(View.GONE);
            } else {
                head.setVisibility(View.VISIBLE);
                String entrytype = Main.helper.GetTextForEntryType(Main.currentArea);
                head.setText(String.format("%s - %s", entrytype, Main.currentEntry.Category));
                Main.currentBranding.setImage(areaIcon, "icon", Main.currentArea);
            }
        }
    }


}
