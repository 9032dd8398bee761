/*
 * Keeps the branding settings as string pairs in one static map, which the constructor seeds with
 * built-in colors, texts, area types and a layout. UpdateBranding copies matching keys from a JSON
 * object and downloads a background and an icon for each area, plus one extra background, into
 * local files. It then saves to the database and refreshes the screens, even after a failure. The
 * getters read the map back as colors parsed from hex, rgb or rgba notation, as texts, numbers,
 * the layout's area list and per-area types, and setImage loads the stored files into views. Most
 * errors are reported through main.ShowMessage and answered with fallback values instead of being
 * thrown.
 */
package de.galvevo.notyz.neu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class Branding {
    /**
     * Static, so every Branding instance shares the same map. Each constructor call replaces it
     * with the defaults and drops any values an earlier UpdateBranding applied. Its key set also
     * limits what UpdateBranding accepts, because only keys already present here are copied.
     */
    public static HashMap<String, String> Content;

    private ActivityMain main;

    public Branding(ActivityMain m) {
        main = m;

        // Standard-Farben, falls Abfrage fehlschlägt
        Content = new HashMap<String, String>();
        // Each area N from 1 to 8 gets a colorN and a colorLN entry, and colorMandant is one more
        // key read the same way. All of them are strings in a form GetColorForColorCode accepts.
        Content.put("color1", "#ee403e");
        Content.put("colorL1", "#f0413c");
        Content.put("color2", "#f58644");
        Content.put("colorL2", "#f58544");
        Content.put("color3", "#ffc747");
        Content.put("colorL3", "#ffc846");
        Content.put("color4", "#93c853");
        Content.put("colorL4", "#91c850");
        Content.put("color5", "#49c1c2");
        Content.put("colorL5", "#49c0c3");
        Content.put("color6", "#3e52a3");
        Content.put("colorL6", "#3c50a5");
        Content.put("color7", "#708090");
        Content.put("colorL7", "#D6E6F6");
        Content.put("color8", "#805080");
        Content.put("colorL8", "#FFE9FF");
        Content.put("colorMandant", "#596dc0");

        // Standard-Layout: 6 Bereiche
        Content.put("layout", "6");

        // Texte, falls Abfrage fehlschlägt
        Content.put("text1", m.getString(R.string.text1));
        Content.put("text2", m.getString(R.string.text2));
        Content.put("text3", m.getString(R.string.text3));
        Content.put("text4", m.getString(R.string.text4));
        Content.put("text5", m.getString(R.string.text5));
        Content.put("text6", m.getString(R.string.text6));
        Content.put("text7", m.getString(R.string.text7));
        Content.put("text8", m.getString(R.string.text8));
        // Type: 1-Termin; 2-Info; 3-Angebot
        Content.put("type1", "2");
        // These values are compared as strings by IsAreaTermin, IsAreaInfo and IsAreaAngebot. With
        // these defaults area 3 counts as Termin, area 6 as Angebot and the rest as Info.
        Content.put("type2", "2");
        Content.put("type3", "1");
        Content.put("type4", "2");
        Content.put("type5", "2");
        Content.put("type6", "3");
        Content.put("type7", "2");
        Content.put("type8", "2");

        // Like text1 to text8, textMandant and textContact default to string resources until a
        // JSON value replaces them.
        Content.put("textMandant", m.getString(R.string.textMandant));

        Content.put("textContact", m.getString(R.string.textContact));
    }

    /**
     * Downloads one image by inserting the relative path into the image_url resource, then writes
     * it to the matching local file. The download is skipped when the file already exists and
     * forceReplace is false, or when the path is null or empty. Failures are shown as a short
     * message and not rethrown, so UpdateBranding goes on with its next image.
     */
    private void saveBrandingimage(String imageRelativePath, boolean forceReplace) {
        try {
            // load or create file
            File imageFile = Helper.getImageFromRelativePath(imageRelativePath, true);
            if (!imageFile.exists() || forceReplace) {
                if (imageRelativePath != null && imageRelativePath.length() > 0) {
                    // Datei herunterladen
                    URL url = new URL(String.format(main.getString(R.string.image_url), imageRelativePath));

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // decodeStream returns null for data that is not a decodable image. Throwing
                    // before the FileOutputStream is opened leaves any earlier local copy
                    // untouched instead of truncating it.
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                    if (myBitmap == null) throw new IOException("Bild nicht lesbar: " + imageRelativePath);

                    // file
                    OutputStream out = new FileOutputStream(imageFile);

                    // Case and surrounding spaces are ignored, so "ICON3.PNG " also counts as PNG.
                    // Any other extension, such as bg3.jpg, is stored as JPEG.
                    if (imageRelativePath.trim().toLowerCase().endsWith(".png")) {
                        // ggf. transparente Bilder nicht als jpg darstellen.
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } else {
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out); //85 1-100
                    }

                    out.flush();
                    out.close();
                }
            }
        } catch (IOException e) {
            // IOException covers network, decoding and file errors. The second catch reports any
            // other exception, such as a NullPointerException, in the same way.
            e.printStackTrace();
            main.ShowMessage("Branding:saveBrandingimage", e.getMessage(), Toast.LENGTH_SHORT);
        }catch (Exception ex1) {
            ex1.printStackTrace();
            main.ShowMessage("Branding:saveBrandingimage", ex1.getMessage(), Toast.LENGTH_SHORT);
        }
    }
    /**
     * Applies a freshly fetched branding JSON for the given mandant in three steps: values first,
     * then images for the areas of the new layout, then persistence and screen refresh.
     */
    public void UpdateBranding(JSONObject brandingJSON, int mandant) {
        // aus web ausgelesen, in db speichern, icons abspeichern
        try {
            // Inhalte übernehmen
            for(String key: Content.keySet()) {
                // Replacing the value of an existing key is not a structural change to the
                // HashMap, so doing it while iterating keySet raises no
                // ConcurrentModificationException. JSON keys that are not among the defaults are
                // ignored. getString coerces numbers, so a layout of 8 is stored as "8".
                if (brandingJSON.has(key)) {
                    Content.put(key, brandingJSON.getString(key));
                }
            }

            // Bilder speichern und updaten
            int[] areas = GetAreasAsIntArray();
            // The area list is read after the copy above, so it follows the new layout. For
            // mandant 12 with layout 4 this fetches bg1.jpg to bg4.jpg and icon1.png to icon4.png
            // under /bilder/branding/12/; with bgMandant.jpg below, that makes 9 downloads.
            // Passing true re-downloads every image on each update.
            for (int i=0; i<areas.length; i++ ) {
                String imageRelativePathbg = "/bilder/branding/" + mandant + "/bg" + areas[i] + ".jpg";
                String imageRelativePathicon = "/bilder/branding/" + mandant + "/icon" + areas[i] + ".png";

                saveBrandingimage(imageRelativePathbg, true);
                saveBrandingimage(imageRelativePathicon, true);
            }
            // add mandant bg
            String imageRelativePathbg = String.format("/bilder/branding/%d/bgMandant.jpg", mandant);
            // bgMandant.jpg carries no area number; setImage builds the same path for the key
            // bgMandant.
            saveBrandingimage(imageRelativePathbg, true);
        } catch (Exception e){
            // Image errors are handled inside saveBrandingimage, so this mainly catches failures
            // while copying values, which stop the remaining keys and all downloads.
            e.printStackTrace();
            main.ShowMessage("Branding:UdateBranding", e.getMessage(), Toast.LENGTH_SHORT);
        }
        finally {
            // update db
            main.dbHelper.SaveBrandingToDB(this, mandant);

            // Update all screens
            main.helper.UpdateHtmlContent();
        }
    }
    /**
     * Removes all spaces from the stored string, so "rgb(118, 201, 36)" reaches the parser as
     * "rgb(118,201,36)", which Integer.parseInt can read. A missing key gives a null string and a
     * NullPointerException, which is reported and answered with the colorMandant resource color.
     */
    public int GetColorFor(String key) {
        int ret = main.getResources().getColor(R.color.colorMandant);
        try {
            String colorCode = Content.get(key);
            colorCode = colorCode.trim();
            colorCode = colorCode.replace(" ","");
            ret = GetColorForColorCode(colorCode);
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("Branding:GetColorFor", e.getMessage(), Toast.LENGTH_SHORT);
        }
        return ret;
    }
    /**
     * Falls back to the colorMandant resource color for any code it cannot use. Parse exceptions
     * also show a message, but unknown prefixes or wrong lengths fall back silently.
     */
    public int GetColorForColorCode(String colorCode) {
        int ret = main.getResources().getColor(R.color.colorMandant);
        try {
            if (colorCode.startsWith("#")) {
                if (colorCode.length() == 4) { // #dca -> #ddccaa
                    colorCode = String.format("#%s%s%s%s%s%s",
                            colorCode.substring(1, 2),
                            colorCode.substring(1, 2),
                            colorCode.substring(2, 3),
                            colorCode.substring(2, 3),
                            colorCode.substring(3, 4),
                            colorCode.substring(3, 4)
                    );
                }
                // Only the six-digit form reaches Color.parseColor, so an eight-digit #aarrggbb
                // code keeps the fallback.
                if (colorCode.length() == 7) { // #ddccaa

                    ret = Color.parseColor(colorCode);
                }
            } else if (colorCode.startsWith("rgb(")) { // rgb(118, 201, 36)
                int r = -1;
                int g = -1;
                int b = -1;
                // Takes one number off the front at a time and cuts the rest after each separator.
                // For "rgb(118,201,36)" the text after the prefix is "118,201,36)". r = 118 leaves
                // "201,36)", g = 201 leaves "36)", and b = 36 leaves ")".
                String work_colorCode = colorCode.substring(4);

                if (work_colorCode.contains(",")) {
                    r = Integer.parseInt(work_colorCode.substring(0, work_colorCode.indexOf(",")));
                    work_colorCode = work_colorCode.substring(work_colorCode.indexOf(",") +1);

                    if (work_colorCode.contains(",")) {
                        g = Integer.parseInt(work_colorCode.substring(0, work_colorCode.indexOf(",")));
                        work_colorCode = work_colorCode.substring(work_colorCode.indexOf(",") +1);

                        if (work_colorCode.contains(")")) {
                            b = Integer.parseInt(work_colorCode.substring(0, work_colorCode.indexOf(")")));
                            work_colorCode = work_colorCode.substring(work_colorCode.indexOf(")"));
                        }
                    }
                }
                // falls dann die werte da sind und am schluss ")" steht
                if (r>=0 && r<=255 && g>=0 && g<=255 && b>=0 && b<=255 && work_colorCode.equals(")")) {
                    // The fallback is kept in three cases: a part that was never found stays -1, a
                    // value above 255 fails the range test, or text after the closing bracket
                    // makes the rest differ from ")".
                    ret = Color.rgb(r, g, b);
                }

            } else if (colorCode.startsWith("rgba(")) { // rgba(118, 201, 36, 0.5), 0-1
                int r = -1;
                int g = -1;
                int b = -1;
                int a = -1;
                // Uses the same stepwise parsing as rgb, with a fourth, fractional alpha part
                // after the blue value.
                String work_colorCode = colorCode.substring(5);

                if (work_colorCode.contains(",")) {
                    r = Integer.parseInt(work_colorCode.substring(0, work_colorCode.indexOf(",")));
                    work_colorCode = work_colorCode.substring(work_colorCode.indexOf(",") +1);

                    if (work_colorCode.contains(",")) {
                        g = Integer.parseInt(work_colorCode.substring(0, work_colorCode.indexOf(",")));
                        work_colorCode = work_colorCode.substring(work_colorCode.indexOf(",") +1);

                        if (work_colorCode.contains(",")) {
                            b = Integer.parseInt(work_colorCode.substring(0, work_colorCode.indexOf(",")));
                            work_colorCode = work_colorCode.substring(work_colorCode.indexOf(",") +1);

                            if (work_colorCode.contains(")")) {
                                // Alpha 0-1 auf 0-255 abbilden
                                String tmp= work_colorCode.substring(0, work_colorCode.indexOf(")"));
                                // The fraction is scaled and truncated, so 0.5 gives 127 and 1
                                // gives 255. A value of 1.2 gives 306, which then fails the range
                                // check.
                                a = (int)(Double.parseDouble(tmp) * 255);
                                work_colorCode = work_colorCode.substring(work_colorCode.indexOf(")"));


                            }
                        }
                    }
                }
                // falls dann die werte da sind und am schluss ")" steht
                if (a>=0 && a<=255 && r>=0 && r<=255 && g>=0 && g<=255 && b>=0 && b<=255 && work_colorCode.equals(")")) {
                    ret = Color.argb(a,r, g, b);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("Branding:GetColorForColorCode", e.getMessage(), Toast.LENGTH_SHORT);
        }
        return ret;
    }
    /**
     * A key that is not in the map yields null from HashMap.get rather than an exception.
     * "unbekannt" is returned only when the lookup itself throws.
     */
    public String GetTextFor(String key) {
        String ret = "";
        try {
            ret = Content.get(key);
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("Branding:GetTextFor", e.getMessage(), Toast.LENGTH_SHORT);
            ret = "unbekannt";
        }
        return ret;
    }
    /**
     * Shows a stored branding image for the current mandant, or R.drawable.empty if none applies.
     * Only keys starting with bg or icon are looked up. Key "icon" with area 3 and CurrentMandant
     * 12 gives /bilder/branding/12/icon3.png, the same path UpdateBranding saved.
     */
    public void setImage(ImageView view, String key, int area ) {
        try {
            // alte bg löschen
            view.setImageDrawable(null);
            // nur bg,icon sind zulässig
            if (key.startsWith("bg") || key.startsWith("icon")) {
                String filename;
                if (key.equals("bgMandant")) {
                    filename = "/bilder/branding/" + main.CurrentMandant + "/" + key;
                } else {
                    filename = "/bilder/branding/" + main.CurrentMandant + "/" + key + area;
                }
                File file;
                // Any key beginning with bg, including bgMandant, uses .jpg and all others use
                // .png, matching the extensions used in UpdateBranding.
                if (key.startsWith("bg")) {
                    filename += ".jpg";
                } else {
                    filename += ".png";
                }
                file = Helper.getImageFromRelativePath(filename, false);
                if (file.exists()) {
                    // The color filter is cleared so the branding image is shown without tint. A
                    // missing file falls through to the placeholder.
                    view.setColorFilter(null);
                    view.setImageURI(Uri.fromFile(file));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("Branding:setImage", e.getMessage(), Toast.LENGTH_SHORT);
        }
        // falls flasch, setze default
        view.setImageResource(R.drawable.empty);
    }


    /**
     * A missing key makes Double.parseDouble throw NullPointerException, and unparseable text
     * throws NumberFormatException; both are reported and answered with 0.0. The outer catch also
     * swallows anything thrown while reporting.
     */
    public Double GetDoubleFor(String key) {
        Double ret = 0.0;
        try {
            try {
                return (Double.parseDouble(Content.get(key)));
            } catch (Exception e) {
                e.printStackTrace();
                main.ShowMessage("Branding:GetDoubleFor", e.getMessage(), Toast.LENGTH_SHORT);
            }
        } catch (Throwable t) {
        }
        return ret;
    }
    /**
     * Returns true only when the area's type entry is "1". Areas without an entry, such as 90 or
     * areas above 8, give false.
     */
    public Boolean IsAreaTermin(int areaID) {
        try {
            String type = Content.get("type" + areaID);
            if (type != null && type.equals("1")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("Branding:IsAreaTermin", e.getMessage(), Toast.LENGTH_SHORT);
            return false;
        }
    }
    public Boolean IsAreaInfo(int areaID) {
        try {
            String type = Content.get("type" + areaID);
            if (type != null && type.equals("2")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("Branding:IsAreaInfo", e.getMessage(), Toast.LENGTH_SHORT);
            return false;
        }
    }
    /**
     * Angebot areas are those with type "3"; GetFirstAngebotArea and HasAngebot rely on this
     * check.
     */
    public Boolean IsAreaAngebot(int areaID) {
        try {
            String type = Content.get("type" + areaID);
            if (type != null && type.equals("3")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("Branding:IsAreaAngebot", e.getMessage(), Toast.LENGTH_SHORT);
            return false;
        }
    }
    /**
     * Area 90 is fixed in code rather than read from Content; FragmentDetail also treats area 90
     * specially.
     */
    public Boolean IsAreaBenachrichtigung(int areaID) {
        if (areaID == 90) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * The configured types are checked first, so a Content entry for an area wins over the fixed
     * area 90. The returned words are the ones Entry compares its Infotyp against, and an unknown
     * area gives an empty string.
     */
    public String GetInfotypAsStringForArea(int areaID) {
        if (IsAreaTermin(areaID)) {
            return "Termin";
        } else if (IsAreaInfo(areaID)) {
            return "Info";
        } else if (IsAreaAngebot(areaID)) {
            return "Angebot";
        } else if (IsAreaBenachrichtigung(areaID)) {
            return "Benachrichtigung";
        } else {
            return "";
        }
    }
    /**
     * Returns 6 when the layout entry is missing or not a number.
     */
    public int GetLayout() {
        int ret = 6;
        try {
            return Integer.parseInt(Content.get("layout"));
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("Branding:GetLayout", e.getMessage(), Toast.LENGTH_SHORT);
        }
        return ret;
    }
    /**
     * Layout 4 maps to areas 1 to 4 and layout 8 to areas 1 to 8. Any other number, including 6, 5
     * or the fallback, gives areas 1 to 6.
     */
    public int[] GetAreasAsIntArray() {
        int[] areas = new int[]{1,2,3,4,5,6};
        switch (GetLayout()) {
            case 4:
                return new int[]{1,2,3,4};
            case 8:
                return new int[]{1,2,3,4,5,6,7,8};
        }
        return areas;
    }
    /**
     * Scans in ascending order and returns the first area whose type is Angebot, or 0 when there
     * is none. With the defaults and layout 6 that is area 6. With layout 4 it is 0, because areas
     * 1 to 4 default to types 2, 2, 1 and 2.
     */
    public int GetFirstAngebotArea() {
        for (int area : GetAreasAsIntArray()) {
            if (IsAreaAngebot(area)) {
                return area;
            }
        }
        return 0;
    }
    /**
     * Runs the same scan as GetFirstAngebotArea and returns only whether a match exists.
     */
    public boolean HasAngebot() {
        for (int area : GetAreasAsIntArray()) {
            if (IsAreaAngebot(area)) {
                return true;
            }
        }
        return false;
    }
}
