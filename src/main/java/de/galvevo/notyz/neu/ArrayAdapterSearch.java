/*
 * Binds search-result Entry objects to rows of listitem_search_entry, reusing inflated rows
 * through a ViewHolder tag. Each row first resolves an area: the entry's own Area, or, for entries
 * where IsAngebot is true, the branding's first Angebot area. That area drives the icon color and
 * image, the premium tint, the type label and the DETAIL navigation. Thumbnail and banner are
 * chosen as in the event list, but the banner height is left as laid out. The title has two lines:
 * the title, then the type label and the category.
 */
package de.galvevo.notyz.neu;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ArrayAdapterSearch extends ArrayAdapter<Entry> implements Filterable {
    public ActivityMain Main;

    public ArrayAdapterSearch(Context context, ArrayList<Entry> searchEntries) {
        super(context, 0, searchEntries);
    }
    
    // Erstellen oder Verwenden einer bereits bestehenden View
    public View getView(int position, View convertView, ViewGroup parent) {
        final Entry entry = getItem(position);
        // Declared final so the click listeners below can capture it. It is resolved once per
        // bind, before the row is inflated or reused.
        final int entryArea;   
     
        if (!entry.IsAngebot())
            entryArea = entry.Area;
        else
            entryArea = Main.currentBranding.GetFirstAngebotArea();
        
        ViewHolder viewHolder;

        // Wenn die View noch nicht gefüllt ist
        if (convertView == null) {
            // Erstellen des ViewHolder
            viewHolder = new ViewHolder();

            // Layout für die View verwenden
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_search_entry, parent, false);

            // Referenzieren der Elemente
            viewHolder.row = convertView.findViewById(R.id.listitem_row);
            viewHolder.icon = convertView.findViewById(R.id.listitem_icon);
            viewHolder.thumbnail = convertView.findViewById(R.id.listitem_thumbnail);
            viewHolder.image = convertView.findViewById(R.id.listitem_image);
            viewHolder.title = convertView.findViewById(R.id.listitem_title);

            // Die ViewHolder Eigenschaften der View hinzufügen
            convertView.setTag(viewHolder);
        } else {
            // View mit den ViewHolder Eigenschaften abrufen
            viewHolder = (ViewHolder) convertView.getTag();
        }

		// Listeners are replaced on every bind so a recycled row opens this entry. They pass the
		// resolved area instead of Main.currentArea.
		viewHolder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main.NavigateTo(Enums.Screens.DETAIL, entryArea, entry);
            }
		});
         
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main.NavigateTo(Enums.Screens.DETAIL, entryArea, entry);
            }
		});     

        // Icon Farbe und Icon setzen
        viewHolder.icon.setBackgroundColor(Main.helper.GetColorForArea(entryArea));
        // The icon is colored and given an image for the same resolved area, so entries where
        // IsAngebot is true show the first Angebot area's icon.
        Main.currentBranding.setImage(viewHolder.icon, "icon", entryArea);
        
        // Wenn ein Bild vorhanden ist
        viewHolder.thumbnail.setVisibility(View.GONE);
        // The thumbnail starts hidden and appears only when the file exists. Thumbnail takes
        // priority over Image. If Thumbnail is set but its file is missing, Image is not tried.
        if (entry.Thumbnail != null && entry.Thumbnail.length() > 0) {
            
            File file = Helper.getImageFromRelativePath(entry.Thumbnail, false);
            
            if (file.exists()) {    
                viewHolder.thumbnail.setImageURI(Uri.fromFile(file));
            
                viewHolder.thumbnail.setVisibility(View.VISIBLE);
            }            
        }
        else if (entry.Image != null && entry.Image.length() > 0) {
            
            File file = Helper.getImageFromRelativePath(entry.Image, false);
            
            if (file.exists()) {
                viewHolder.thumbnail.setImageURI(Uri.fromFile(file));
            
                viewHolder.thumbnail.setVisibility(View.VISIBLE);
            }            
		}
        
        // The background is reset to white on every bind so a recycled premium row does not keep
        // its tint.
        viewHolder.row.setBackgroundColor(Color.WHITE);

        viewHolder.image.setVisibility(View.GONE);
		
        // Only Premium values above 1 get the light area tint and a banner. Here every premium
        // level keeps the banner at the height the layout gives it.
        if (entry.Premium > 1) {
            viewHolder.row.setBackgroundColor(Main.helper.GetLightColorForArea(entryArea));

            // Banner takes priority over Image. If Banner is non-empty but its file is missing,
            // Image is not tried and the banner stays hidden.
            if (entry.Banner != null && entry.Banner.length() > 0) {
                File file = Helper.getImageFromRelativePath(entry.Banner, false);
                if (file.exists()) {
                    viewHolder.image.setBackgroundColor(Main.helper.GetLightColorForArea(entryArea));    
                    viewHolder.image.setImageURI(Uri.fromFile(file));
                
                    viewHolder.image.setVisibility(View.VISIBLE);
                }
            }
            else if (entry.Image != null && entry.Image.length() > 0) {
                File file = Helper.getImageFromRelativePath(entry.Image, false);
                if (file.exists()) {
                    viewHolder.image.setBackgroundColor(Main.helper.GetLightColorForArea(entryArea));    
                    viewHolder.image.setImageURI(Uri.fromFile(file));
                
                    viewHolder.image.setVisibility(View.VISIBLE);
                }
            }
        }

        // Titel und Bereich
        viewHolder.title.setText(entry.GetTitleWithoutSort() + "\n" + Main.helper.GetTextForEntryType(entryArea) + " - " + entry.Category);

        // View zurückgeben
        return convertView;
    }

    // ViewHolder
    private static class ViewHolder {
        /**
         * These are filled once per inflated row and read back from the tag on reuse.
         */
        View row;
        ImageView icon;
        ImageView thumbnail;
        TextView title;
        ImageView image;
    }
}
