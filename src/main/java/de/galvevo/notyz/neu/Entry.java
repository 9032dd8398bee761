/*
 * Holds one displayed entry as public fields filled in by other code, and derives display and link
 * strings from them. A location can come from three sources, which HasLocation and
 * GetGoogleMapsUrl check with the same conditions: the free-text Location, a complete four-part
 * address, or non-zero coordinates. The type checks compare Infotyp with the words
 * Branding.GetInfotypAsStringForArea returns.
 */
package de.galvevo.notyz.neu;

import java.net.URLEncoder;
import java.util.Date;

public class Entry {
    public long Id;
    public int Visible;
    public int Area;
    public int Premium;
    public String Category;
    public String CategorySort;
    public String CategoryColorBackground;
    public String CategoryColorFont;
    public int CategoryFontsize;
    public String Infotyp;
    public String Title;
    public String Image;
    public String Banner;
    public String Thumbnail;
    public String Description;
    public boolean DateOnly;
    public Date From;
    public Date To;
    public String Street;
    public String Zip;
    public String City;
    public String Country;
    public Double Latitude;
    public Double Longitude;
    public Date LastUpdate;
    public String Location;
    public String DirektUrl;
    public String DirektUrlTarget;
    public int MandantIdForAngebot;
    public String MandantCodeForAngebot;
    public String MandantTextForAngebot;

    /**
     * Titles may carry a sort prefix ended by this marker. GetTitleWithoutSort drops everything up
     * to and including its first occurrence, so "05#SORT#Title" shows as "Title".
     */
    private String SortDivider = "#SORT#";

    /**
     * A coordinate of exactly 0.0 counts as unset, and an address counts only when all four parts
     * are non-empty.
     */
    public boolean HasLocation(){
        boolean ret = false;
        if (Location != null && !Location.isEmpty() ) {
            ret = true;
        } else if (Street != null && Zip != null && City != null && Country != null && !Street.isEmpty() && !Zip.isEmpty() && !City.isEmpty() && !Country.isEmpty() ) {
            ret = true;
        } else if (Longitude != null && Latitude != null && Longitude != 0.0 && Latitude != 0.0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Returns an empty string whenever any address part is missing, even when HasLocation is true
     * through Location or coordinates.
     */
    public String GetFormattedAddress() {
        String ret = "";

        if(Street != null && Zip != null && City != null  && Country != null  && !Street.isEmpty() && !Zip.isEmpty() && !City.isEmpty() && !Country.isEmpty()) {
            ret = String.format("%s\n%s %s\n%s",Street, Zip, City, Country);
        }
        return ret;
    }

    public String GetLocation(){
        String ret = "";
        if (Location != null && !Location.isEmpty()) {
            ret = String.format("%s", Location);
        }
        return ret;
    }

    /**
     * Separators are always added, so they remain when parts are missing. Street "Main 1", Zip
     * "12345", City "Town" and no Country give "Main 1,12345 Town", and all null gives ", ".
     */
    public String GetAddressForGeocoder() {
        // returns full address
        String ret = "";
        if (Street != null) {
            ret += Street;
        }

        ret += ",";
        if (Zip != null) {
            ret += Zip;
        }

        ret += " ";
        if (City != null) {
            ret += City;
        }
        if (Country != null) {
            ret += "," + Country;
        }

        return ret;
    }

    /**
     * Prefers Location, then "latitude,longitude", then the address in the order zip, city,
     * street, without country. The query text is URL-encoded, and the result is empty when none of
     * the three applies.
     */
    public String GetGoogleMapsUrl() {
        String ret = "";
        if (Location != null && !Location.isEmpty()) {
            ret = "https://www.google.com/maps/search/?api=1&q=";
            ret += URLEncoder.encode(Location);
        } else if (Longitude != null && Latitude != null && Longitude != 0.0 && Latitude != 0.0) {
            ret = "https://www.google.com/maps/search/?api=1&q=";
            ret += URLEncoder.encode(Latitude.toString() + "," + Longitude.toString());
        } else {
            if(Street != null && Zip != null && City != null && Country != null  && !Street.isEmpty() && !Zip.isEmpty() && !City.isEmpty() && !Country.isEmpty()) {
                ret = "https://www.google.com/maps/search/?api=1&q=";
                ret += URLEncoder.encode(String.format("%s %s,%s",Zip, City, Street));
            }
        }
        return ret;
    }

    public Boolean RefersToMandant() {
        if (MandantIdForAngebot > 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Infotyp must be set; a null value throws NullPointerException here and in the three checks
     * below.
     */
    public Boolean IsAngebot() {
        if (Infotyp.equals("Angebot")) {
            return true;
        } else {
            return false;
        }
    }
    public Boolean IsInfo() {
        if (Infotyp.equals("Info")) {
            return true;
        } else {
            return false;
        }
    }
    public Boolean IsBenachrichtigung() {
        if (Infotyp.equals("Benachrichtigung")) {
            return true;
        } else {
            return false;
        }
    }
    public Boolean IsTermin() {
        if (Infotyp.equals("Termin")) {
            return true;
        } else {
            return false;
        }
    }
    public boolean HasRefToMandant(){
        return MandantIdForAngebot > 0;
    }
    public boolean HasDirektUrl(){
        return DirektUrl != null && DirektUrl.length()>0;
    }
    public String GetTitleWithoutSort() {
        String ret = Title;
        if (Title.contains(SortDivider)) {
            ret = Title.substring(Title.indexOf(SortDivider) + SortDivider.length());
        }

        return ret;
    }
}
