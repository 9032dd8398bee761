/*
 * Binds Mandant objects to rows of listitem_mandant, reusing inflated rows through a ViewHolder
 * kept in the view tag. The mandant whose Id equals Main.CurrentMandant gets the current marker,
 * no delete button and no row click. Every other mandant gets a delete button that calls
 * Main.deleteMandant(mandant, true) and a row click that calls Main.changeMandant. Main must be
 * assigned before binding.
 */
package de.galvevo.notyz.neu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

public class ArrayAdapterMandant extends ArrayAdapter<Mandant> implements Filterable {
    public ActivityMain Main;

    public ArrayAdapterMandant(Context context, ArrayList<Mandant> mandanten) {
        super(context, 0, mandanten);
    }
    
    // Erstellen oder Verwenden einer bereits bestehenden View
    public View getView(int position, View convertView, ViewGroup parent) {
        final Mandant mandant = getItem(position);

        ViewHolder viewHolder;

        // Wenn die View noch nicht gefüllt ist
        if (convertView == null) {
            // Erstellen des ViewHolder
            viewHolder = new ViewHolder();

            // Layout für die View verwenden
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_mandant, parent, false);

            // Referenzieren der Elemente
            viewHolder.current = convertView.findViewById(R.id.listitem_mandant_current);
            viewHolder.row = convertView.findViewById(R.id.listitem_mandant_row);
            
            viewHolder.mandantName = convertView.findViewById(R.id.listitem_mandant_name);
            viewHolder.mandantCode = convertView.findViewById(R.id.listitem_mandant_code);
            viewHolder.buttonDelete = convertView.findViewById(R.id.listitem_mandant_delete);

            // Die ViewHolder Eigenschaften der View hinzufügen
            convertView.setTag(viewHolder);
        } else {
            // View mit den ViewHolder Eigenschaften abrufen
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Both branches set visibility and listeners explicitly because a recycled row may carry
        // the state of another mandant. The current row's click listener is cleared. Its delete
        // button may keep an old listener, but that button is hidden.
        if (mandant.Id == Main.CurrentMandant) {
            viewHolder.current.setVisibility(View.VISIBLE);
            viewHolder.buttonDelete.setVisibility(View.GONE);
            viewHolder.row.setOnClickListener(null);
        }
        else {
            viewHolder.current.setVisibility(View.GONE);
            viewHolder.buttonDelete.setVisibility(View.VISIBLE);

            viewHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Main.deleteMandant(mandant, true);
                }
            });

            viewHolder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Main.changeMandant(mandant);
                }
            });
        }
        
        // Every "##leer##" marker is removed from the shown name, so a name made only of that
        // marker shows as empty text.
        viewHolder.mandantName.setText(mandant.Name.replace("##leer##",""));
        viewHolder.mandantCode.setText(mandant.Code);        
        
        // View zurückgeben
        return convertView;
    }

    // ViewHolder
    private static class ViewHolder {
        View current;
        View row;
        TextView mandantName;
        TextView mandantCode;
        View buttonDelete;
    }
}
