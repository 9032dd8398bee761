/*
 * Shows entries as list rows with category headers, thumbnails and larger banner images for
 * premium entries, and filters them by text. The constructor keeps its own copy of all entries;
 * the filter searches that copy and refills the adapter's shown list, so an empty search restores
 * every entry. Each row reads branding, area colors and size conversion from Main, which must be
 * set before rows are drawn. Tapping a row or its banner opens the entry's detail through
 * Main.NavigateTo.
 */
package de.galvevo.notyz.neu;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ArrayAdapterEntry extends ArrayAdapter<Entry> implements Filterable {

    /**
     * Separate from the list handed to super, which clear() and addAll() change while filtering;
     * this copy keeps the full set to search and to restore.
     */
    private ArrayList<Entry> allEntries = new ArrayList<Entry>();

    public ActivityMain Main;
    public ArrayAdapterEntry(Context context, ArrayList<Entry> objects) {
        super(context, 0, objects);
        allEntries.addAll(objects);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            // Runs on the UI thread after performFiltering and replaces the shown rows with the
            // result list.
            protected void publishResults(CharSequence resultString, FilterResults filterResults) {

                clear();
                addAll((ArrayList<Entry>) filterResults.values);
                notifyDataSetChanged();
            }

            // Runs on the Filter's worker thread. An empty search returns all entries; otherwise
            // it keeps entries whose Title, Description or Category contains the text, ignoring
            // case. For example, "kon" matches a Title of "Konzert"; null fields never match.
            protected FilterResults performFiltering(CharSequence searchString) {

                FilterResults filterResults = new FilterResults();

                if (searchString.length() == 0) {
                    filterResults.values = allEntries;
                } else {

                    ArrayList<Entry> matchedItems = new ArrayList<>();
                    for (Entry entry : allEntries) {

                        if ((entry.Title != null && entry.Title.toLowerCase().contains(searchString.toString().toLowerCase()))
                                || (entry.Description != null && entry.Description.toLowerCase().contains(searchString.toString().toLowerCase()))
                                || (entry.Category != null && entry.Category.toLowerCase().contains(searchString.toString().toLowerCase()))) {
                            matchedItems.add(entry);
                        }
                    }
                    filterResults.values = matchedItems;
                }

                return filterResults;
            }


        };
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    private static class ViewHolder {
        View row;
        TextView section;
        TextView title;
        ImageView image;
        ImageView thumbnail;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Entry entry = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_entry, parent, false);
            holder.row = convertView.findViewById(R.id.listitem_row);

            holder.thumbnail = convertView.findViewById(R.id.listitem_thumbnail);
            holder.image = convertView.findViewById(R.id.listitem_image);
            holder.section = convertView.findViewById(R.id.listitem_section);
            holder.title = convertView.findViewById(R.id.listitem_title);

            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set on every bind, not only at inflation, because a recycled row must open
        // the entry it now shows.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main.NavigateTo(Enums.Screens.DETAIL, Main.currentArea, entry);
            }
        });

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main.NavigateTo(Enums.Screens.DETAIL, Main.currentArea, entry);
            }
        });

        // A header appears on the first row and wherever the category changes. This relies on
        // entries grouped by category; a null Category counts as a category of its own.
        if(position == 0 || TextUtils.equals(getItem(position - 1).Category, entry.Category) == false) {

            // Without its own font color the header text is white; without its own background
            // color, offers use the current area's color and other entries their own area's color.
            if (entry.CategoryColorFont != null && !entry.CategoryColorFont.isEmpty())
                holder.section.setTextColor(Main.currentBranding.GetColorForColorCode(entry.CategoryColorFont));
            else
                holder.section.setTextColor(Main.currentBranding.GetColorForColorCode("#ffffff"));


            if (entry.CategoryColorBackground != null && !entry.CategoryColorBackground.isEmpty())
                holder.section.setBackgroundColor(Main.currentBranding.GetColorForColorCode(entry.CategoryColorBackground));
            else {
                if(entry.IsAngebot())
                    holder.section.setBackgroundColor(Main.helper.GetColorForArea(Main.currentArea));
                else
                    holder.section.setBackgroundColor(Main.helper.GetColorForArea(entry.Area));
            }

            // Header text size by CategoryFontsize: 1 gives 18, 2 gives 30, 3 gives 24, and any
            // other value gives 18.
            switch (entry.CategoryFontsize) {
                case 1:
                    holder.section.setTextSize(18);
                    break;
                case 2:
                    holder.section.setTextSize(30);
                    break;
                case 3:
                    holder.section.setTextSize(24);
                    break;
                default:
                    holder.section.setTextSize(18);
                    break;
            }


            holder.section.setText(entry.Category);
            holder.section.setVisibility(View.VISIBLE);
        }
        else{
            holder.section.setVisibility(View.GONE);
        }

        // Reset first because recycled rows may still show an earlier image. The thumbnail prefers
        // Thumbnail, falls back to Image, and stays hidden when the file does not exist.
        holder.thumbnail.setVisibility(View.GONE);
        if(entry.Thumbnail!=null && entry.Thumbnail.length()>0)
        {
            File file = Helper.getImageFromRelativePath(entry.Thumbnail, false);
            if(file.exists()) {
                holder.thumbnail.setImageURI(Uri.fromFile(file));
                holder.thumbnail.setVisibility(View.VISIBLE);
            }
        }
        else if(entry.Image!=null && entry.Image.length()>0){
            File file = Helper.getImageFromRelativePath(entry.Image, false);
            if(file.exists()) {
                holder.thumbnail.setImageURI(Uri.fromFile(file));
                holder.thumbnail.setVisibility(View.VISIBLE);
            }
        }

        // Background and banner are reset on every bind so a recycled premium row does not keep
        // its tint or image.
        holder.row.setBackgroundColor(Color.WHITE);
        holder.image.setVisibility(View.GONE);

        // Premium above 1 shows a banner: 3 makes it 200 dp high and 4 makes it 400 dp; 2 and
        // every value above 4 keep 100 dp.
        if(entry.Premium > 1) {
            holder.image.getLayoutParams().height = Main.helper.getPxFromDp(100);
            holder.image.requestLayout();

            if(entry.Premium == 3){
                holder.image.getLayoutParams().height = Main.helper.getPxFromDp(200);
                holder.image.requestLayout();
            }
            else if(entry.Premium == 4){
                holder.image.getLayoutParams().height = Main.helper.getPxFromDp(400);
                holder.image.requestLayout();
            }

            holder.row.setBackgroundColor(Main.helper.GetLightColorForArea(Main.currentArea));

            // Banner is preferred over Image; if neither file exists the image view stays hidden,
            // though the row keeps its light area color.
            if (entry.Banner != null && entry.Banner.length() > 0) {
                File file = Helper.getImageFromRelativePath(entry.Banner, false);
                if (file.exists()) {
                    holder.image.setBackgroundColor(Main.helper.GetLightColorForArea(Main.currentArea));
                    holder.image.setImageURI(Uri.fromFile(file));
                    holder.image.setVisibility(View.VISIBLE);
                }
            }
            else if (entry.Image != null && entry.Image.length() > 0) {
                File file = Helper.getImageFromRelativePath(entry.Image, false);
                if (file.exists()) {
                    holder.image.setBackgroundColor(Main.helper.GetLightColorForArea(Main.currentArea));
                    holder.image.setImageURI(Uri.fromFile(file));
                    holder.image.setVisibility(View.VISIBLE);
                }
            }
        }

        // The title is shown without its sort part, as GetTitleWithoutSort returns it.
        holder.title.setText(entry.GetTitleWithoutSort());

        return convertView;
    }
}
