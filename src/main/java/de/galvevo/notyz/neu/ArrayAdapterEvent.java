/*
 * Binds Entry objects to rows of the listitem_event layout and narrows the list with a text
 * filter. The filter searches a copy of the entries taken in the constructor and puts the matches
 * back through clear and addAll. getView reuses each inflated row through a ViewHolder stored as
 * its tag. It then shows a date header only at a day change, a thumbnail, and for premium entries
 * a taller banner image, and it wires row and banner clicks to Main.NavigateTo. Main must be
 * assigned before any row is bound, since getView and the click handlers dereference it.
 */
package de.galvevo.notyz.neu;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ArrayAdapterEvent extends ArrayAdapter<Entry> implements Filterable {
    public ActivityMain Main;
    /**
     * Copy of the constructor's list, and only the constructor fills it. Every filter run starts
     * from this list, so an entry added to the adapter later will not survive filtering. Because
     * it is a separate list, clearing the adapter in publishResults does not empty it.
     */
    private ArrayList<Entry> allEntries = new ArrayList<Entry>();

    public ArrayAdapterEvent(Context context, ArrayList<Entry> entries) {
        super(context, 0, entries);
        allEntries.addAll(entries);
    }
    
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown rows with the filter result and redraws them. For an empty
                // query the result is the full copy made in the constructor.
                clear();
                addAll((ArrayList<Entry>)results.values);
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();
                // An empty query skips matching and returns the whole copy, which restores the
                // unfiltered list.
                if (text.length() == 0) {
                    results.values = allEntries;
                }
                else {
                    // We perform filtering operation
                    ArrayList<Entry> matchedItems = new ArrayList<Entry>();
                    
                    for (Entry entry : allEntries) {
                        // The query and each field are lowercased before the contains check, so
                        // "kon" matches a Title of "Konzert". Null fields are skipped, and one
                        // match in any of the three fields is enough.
                        if (
                            (entry.Title != null && entry.Title.toLowerCase().contains(text.toString().toLowerCase())) ||
                            (entry.Description != null && entry.Description.toLowerCase().contains(text.toString().toLowerCase())) ||
                            (entry.Category != null && entry.Category.toLowerCase().contains(text.toString().toLowerCase()))
                        )
                            matchedItems.add(entry);
                    }

                    results.values = matchedItems;
                }
                return results;
            }
        };
    }

    // Erstellen oder Verwenden einer bereits bestehenden View
    public View getView(int position, View convertView, ViewGroup parent) {
        final Entry entry = getItem(position);

        ViewHolder viewHolder;

        // Wenn die View noch nicht gefüllt ist
        if (convertView == null) {
            // Erstellen des ViewHolder
            viewHolder = new ViewHolder();

            // Layout für die View verwenden
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_event, parent, false);

            // Referenzieren der Elemente
            viewHolder.row = convertView.findViewById(R.id.listitem_row);
            viewHolder.thumbnail = convertView.findViewById(R.id.listitem_thumbnail);
            viewHolder.image = convertView.findViewById(R.id.listitem_image);

            viewHolder.section = convertView.findViewById(R.id.listitem_section);
            viewHolder.time = convertView.findViewById(R.id.listitem_time);
            viewHolder.title = convertView.findViewById(R.id.listitem_title);

            // Die ViewHolder Eigenschaften der View hinzufügen
            convertView.setTag(viewHolder);
        } else {
            // View mit den ViewHolder Eigenschaften abrufen
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Listeners are set again on every bind because the row may be recycled from another
        // position. Each listener captures this call's entry. Navigation uses Main.currentArea
        // rather than the entry's own Area.
        viewHolder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main.NavigateTo(Enums.Screens.DETAIL, Main.currentArea, entry);
            }
        });

        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main.NavigateTo(Enums.Screens.DETAIL, Main.currentArea, entry);
            }

        });
		
        // Datumsüberschrift nur beim ersten Eintrag eines Tages anzeigen
        if (position != 0 && new SimpleDateFormat("yyyyMMdd").format(getItem(position - 1).From).equals(new SimpleDateFormat("yyyyMMdd").format(entry.From))) {
            // The previous row in the current, possibly filtered, list has the same yyyyMMdd key,
            // so it falls on the same day and this row gets no header. For example, entries at
            // 09:00 and 14:00 on one day produce equal keys, and only the first of them shows the
            // header.
            viewHolder.section.setVisibility(View.GONE);
        }
        else {
            // The header shows day.month.year followed by the weekday name, on the area's color.
            // It is set back to VISIBLE because a recycled row may have hidden it.
            viewHolder.section.setText(new SimpleDateFormat("dd.MM.yyyy - EEEE").format(entry.From));
            viewHolder.section.setBackgroundColor(Main.helper.GetColorForArea(entry.Area));

            viewHolder.section.setVisibility(View.VISIBLE);
        }

        // Wenn ein Bild vorhanden ist
        viewHolder.thumbnail.setVisibility(View.GONE);
        // The thumbnail starts hidden and appears only when the file exists. Thumbnail takes
        // priority over Image. If Thumbnail is set but its file is missing, Image is not tried.
        if (entry.Thumbnail != null && entry.Thumbnail.length() > 0) {
            
            File file = Helper.getImageFromRelativePath(entry.Thumbnail, false);
            
            if (file.exists()) {
                // Bild laden
                viewHolder.thumbnail.setImageURI(Uri.fromFile(file));
            
                viewHolder.thumbnail.setVisibility(View.VISIBLE);
            }            
        }
        else if (entry.Image != null && entry.Image.length() > 0) {
            
            File file = Helper.getImageFromRelativePath(entry.Image, false);
            
            if (file.exists()) {
                // Bild laden
                viewHolder.thumbnail.setImageURI(Uri.fromFile(file));
            
                viewHolder.thumbnail.setVisibility(View.VISIBLE);
            }            
		}
        
        // The background is reset to white first, so a recycled row that showed a premium entry
        // does not keep its tint.
        viewHolder.row.setBackgroundColor(Color.WHITE);

        viewHolder.image.setVisibility(View.GONE);
		
        // The banner height depends on Premium: 100dp for 2, 200dp for 3 and 400dp for 4. Any
        // other value above 1 keeps 100dp. For Premium 0 or 1 the banner stays hidden.
        if (entry.Premium > 1) {
            viewHolder.image.getLayoutParams().height = Main.helper.getPxFromDp(100);
            viewHolder.image.requestLayout();
            
            if (entry.Premium == 3) {
                viewHolder.image.getLayoutParams().height = Main.helper.getPxFromDp(200);
                viewHolder.image.requestLayout();
            }
            else if (entry.Premium == 4) {
                viewHolder.image.getLayoutParams().height = Main.helper.getPxFromDp(400);
                viewHolder.image.requestLayout();
            }
            
            viewHolder.row.setBackgroundColor(Main.helper.GetLightColorForArea(entry.Area));

            // Banner takes priority over Image. If Banner is non-empty but its file is missing,
            // Image is not tried and the banner stays hidden.
            if (entry.Banner != null && entry.Banner.length() > 0) {
                File file = Helper.getImageFromRelativePath(entry.Banner, false);
                if (file.exists()) {

                    viewHolder.image.setBackgroundColor(Main.helper.GetLightColorForArea(entry.Area));

                    // Bild laden
                    viewHolder.image.setImageURI(Uri.fromFile(file));

                    viewHolder.image.setVisibility(View.VISIBLE);
                }
            }
            else if (entry.Image != null && entry.Image.length() > 0) {
                File file = Helper.getImageFromRelativePath(entry.Image, false);
                if (file.exists()) {

                    viewHolder.image.setBackgroundColor(Main.helper.GetLightColorForArea(entry.Area));

                    // Bild laden
                    viewHolder.image.setImageURI(Uri.fromFile(file));

                    viewHolder.image.setVisibility(View.VISIBLE);
                }
            }
        }

        // Uhrzeit und Titel
        if (entry.DateOnly)
            viewHolder.time.setText(" \n ");
        else if (entry.To == null)
            viewHolder.time.setText(String.format("%s\n ", new SimpleDateFormat("HH:mm").format(entry.From)));
        else
            viewHolder.time.setText(String.format("%s\n%s", new SimpleDateFormat("HH:mm").format(entry.From), new SimpleDateFormat("HH:mm").format(entry.To)));

        // The time text set above always has two lines: start and end, start over a blank, or two
        // blanks for date-only entries. For example, an entry from 09:00 to 10:30 shows 09:00
        // above 10:30.
        viewHolder.time.setVisibility(View.VISIBLE);
        viewHolder.title.setText(entry.GetTitleWithoutSort());

        // View zurückgeben
        return convertView;
    }

    // ViewHolder
    private static class ViewHolder {
        /**
         * These are looked up once when the row is inflated and then reused on every later bind
         * through the view's tag.
         */
        View row;
        ImageView thumbnail;
        TextView section;
        TextView time;
        TextView title;
        ImageView image;
    }
}
