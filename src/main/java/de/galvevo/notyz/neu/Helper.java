/*
 * Gathers shared helpers around the main activity. It keeps values per Mandant in the activity's
 * private SharedPreferences and builds request URLs from string resources plus the stored
 * last-update timestamp. It looks up branding colors and texts by area number, maps image paths
 * under the app files directory, and holds the help and legal HTML pages. The constructor must run
 * before the static file helpers are used, because it is what sets the shared rootPath. Keys with
 * a Mandant suffix read main.CurrentMandant at each call, so switching Mandant changes which
 * stored values are seen without any reset here.
 */
package de.galvevo.notyz.neu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Helper {

    /**
     * Activity that supplies preferences, resources, branding and message display; every instance
     * method goes through it.
     */
    private ActivityMain main;
    /**
     * In-memory timestamp in yyyyMMddHHmmss form. Only SaveLastUpdateToPreferences reads it, while
     * the URL builders read the stored value, so a new value reaches them only after it is saved.
     */
    private String lastUpdate = "20180101000000";
    /**
     * Preferences private to this activity, obtained once in the constructor and shared by all
     * getters and setters below.
     */
    private SharedPreferences sharedPreference;

    public Helper(ActivityMain m){
        main = m;
        sharedPreference = m.getPreferences(Context.MODE_PRIVATE);
        // Sets the static rootPath as a side effect; each construction overwrites it with the same
        // files directory, and the static image methods rely on this having happened at least
        // once.
        rootPath = m.getFilesDir();
    }

    /**
     * Captures the current instant as 14 digits in Berlin local time, whatever the device zone is.
     * It only updates the field; nothing is persisted until SaveLastUpdateToPreferences runs.
     */
    public void SetLastUpdateToNow(){
        Date now = new Date();
        TimeZone tz = TimeZone.getTimeZone("Europe/Berlin");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        formatter.setTimeZone(tz);
        lastUpdate = formatter.format(now);
    }

    public void SaveLastUpdateToPreferences(){
        // The key carries the current Mandant number, so Mandant 7 writes LastUpdateV2_7 and each
        // Mandant keeps its own sync point. commit writes synchronously and blocks until the write
        // finishes.
        String prefkey = String.format("LastUpdateV2_%d", main.CurrentMandant);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString(prefkey, lastUpdate);
        editor.commit();
    }

    /**
     * Returns the fixed default when nothing has been saved for the current Mandant, so a new or
     * cleared Mandant sends that default in its URLs.
     */
    public String GetLastUpdateFromPreferences(){
        String prefkey = String.format("LastUpdateV2_%d", main.CurrentMandant);
        return sharedPreference.getString(prefkey, "20180101000000");
    }

    /**
     * Takes an explicit id instead of CurrentMandant, so a Mandant other than the active one can
     * be cleared. Afterwards GetLastUpdateFromPreferences returns the default for that Mandant
     * again.
     */
    public void DeleteLastUpdateInPreferencesForMandant(int mandantId){
        String prefkey = String.format("LastUpdateV2_%d", mandantId);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.remove(prefkey);
        editor.commit();
    }

    /**
     * The id is stored as decimal text under a per-Mandant key, and GetNotification parses it back
     * as a long.
     */
    public void SetNotification(long notificationId){
        String prefkey = String.format("NotificationId_%d", main.CurrentMandant);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString(prefkey, String.format("%d",notificationId));
        editor.commit();
    }

    /**
     * Returns 0 when no id was stored for the current Mandant. Long.parseLong throws
     * NumberFormatException if the stored text is not a decimal number.
     */
    public long GetNotification(){
        String prefkey = String.format("NotificationId_%d", main.CurrentMandant);
        return Long.parseLong(sharedPreference.getString(prefkey, "0"));
    }

    /**
     * Unlike the other keys this one has no Mandant suffix. It holds one selected id for the whole
     * app, kept as text.
     */
    public void SetMandantId(int mandantId){
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString("MandantId", String.format("%d", mandantId));
        editor.commit();
    }

    /**
     * Yields -1 when no id was ever saved, so -1 marks the unset state. Non-numeric stored text
     * makes Integer.parseInt throw.
     */
    public int GetMandantId(){
        return Integer.parseInt(sharedPreference.getString("MandantId", "-1"));
    }

    /**
     * Uses the resource string as a format pattern, filled first with the stored last-update value
     * and then with the encoded code. Uri.encode percent-escapes characters such as spaces and
     * ampersands in the code. On a malformed result it shows a short message and returns null, so
     * callers must check for null.
     */
    public URL GetDataURL(String code){
        try {
            String encodedCode = Uri.encode(code);
            return new URL(String.format(main.getString(R.string.get_data_url), GetLastUpdateFromPreferences(), encodedCode));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            main.ShowMessage("ERROR:Helper:GetDataURL", e.getMessage(), Toast.LENGTH_SHORT);
            return null;
        }
    }

    /**
     * Built the same way as GetDataURL from the branding resource pattern, with the same argument
     * order and the same null on failure.
     */
    public URL GetBrandingURL(String code){
        try {
            String encodedCode = Uri.encode(code);
            return new URL(String.format(main.getString(R.string.get_branding_url), GetLastUpdateFromPreferences(), encodedCode));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            main.ShowMessage("ERROR:Helper:GetBrandingURL", e.getMessage(), Toast.LENGTH_SHORT);
            return null;
        }
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks are
     * dropped: lines a and b yield ab. Bytes are decoded with the platform default charset. A read
     * error stops reading and returns what was gathered so far. The finally block closes the
     * stream in every case, so the caller must not reuse it.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Accepts only positive values with exactly 14 digits, read as yyyyMMddHHmmss: digits 1–4 are
     * the year, 5–6 the month, 7–8 the day, 9–10 the hour, 11–12 the minute and 13–14 the second.
     * Any other value, such as 0, a negative number or a 13-digit number, gives null.
     */
    public static Date convertLongToDate(long input){
        String inputAsString = Long.toString(input);
        Date result = null;
        // The length check also keeps every substring call below in range, since each reads a
        // fixed slice of the 14 characters.
        if(input>0 && inputAsString.length()==14){
            result = getDate(Integer.parseInt(inputAsString.substring(0, 4)),
                    Integer.parseInt(inputAsString.substring(4,6)),
                    Integer.parseInt(inputAsString.substring(6,8)),
                    Integer.parseInt(inputAsString.substring(8,10)),
                    Integer.parseInt(inputAsString.substring(10,12)),
                    Integer.parseInt(inputAsString.substring(12,14)));
        }
        return result;
    }

    /**
     * Subtracts one from month because Calendar months count from zero, so month 1 becomes
     * January. The date is built in the device's default time zone, not the zone
     * SetLastUpdateToNow formats with. Calendar is lenient by default, so out-of-range parts roll
     * over, e.g. month 13 lands in January of the next year.
     */
    public static Date getDate(int year, int month, int day, int hour, int minute, int second)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTime();
    }

    /**
     * Area numbers below 90 look up key color plus the number, e.g. 3 gives color3; 90 and above
     * all share colorMandant. If the lookup throws, a short message is shown and the fixed default
     * parsed first is returned.
     */
    public int GetColorForArea(int areaNum){
        int result = Color.parseColor("#596dc0");
        try{
            if(areaNum<90){
                String prefkey = String.format("color%d", areaNum);
                result = main.currentBranding.GetColorFor(prefkey);
            }
            else{
                result = main.currentBranding.GetColorFor("colorMandant");
            }
        }
        catch(Exception e){
            e.printStackTrace();
            main.ShowMessage("ERROR:Helper:GetColorForArea", e.getMessage(), Toast.LENGTH_SHORT);
        }
        return result;
    }

    /**
     * Lighter counterpart of GetColorForArea, using key colorL plus the number, e.g. 3 gives
     * colorL3. Areas 90 and above get no lookup and return white, as does a lookup that throws.
     */
    public int GetLightColorForArea(int areaNum){
        int result = Color.WHITE;
        if(areaNum<90){
            try{
                String prefkey = String.format("colorL%d", areaNum);
                result = main.currentBranding.GetColorFor(prefkey);
            }
            catch(Exception e){
                e.printStackTrace();
                main.ShowMessage("ERROR:Helper:GetLightColorForArea", e.getMessage(), Toast.LENGTH_SHORT);
            }
        }
        return result;
    }

    /**
     * Only exactly 1 maps to true; 0, 2 and negative values all map to false.
     */
    public static boolean convertIntegerToBoolean(int input){
        boolean r = false;
        if(input==1) r = true;
        return r;
    }

    /**
     * Set by the Helper constructor. It is static so the static image methods can reach it without
     * an instance.
     */
    public static File rootPath; //Basis-Verzeichnis für App-Dateien

    /**
     * Strips one leading slash so the path resolves under rootPath: /Bilder/x.jpg and Bilder/x.jpg
     * give the same file. With check set, missing parent directories are created before returning,
     * so the file can then be written. An empty or null path throws inside the try and yields
     * null.
     */
    public static File getImageFromRelativePath(String relPath, boolean check){
        File result = null;
        try {
            String nicerRelPath = relPath.substring(0, 1).equals("/") ? relPath.substring(1) : relPath;
            result = new File(rootPath, nicerRelPath);
            if(check){
                File parent = result.getParentFile();
                // mkdirs creates every missing level of the parent path in one call.
                if(!parent.exists()) parent.mkdirs();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes the i, t and b image variants of one entry id where they exist. Any exception is
     * printed and swallowed, so callers get no signal of failure.
     */
    public static void deleteImagesForId(long entryId){
        try {
            String[] paths = {"i", "t", "b"};
            // Only ids below one billion fit into three groups of three digits; larger ids are
            // left untouched.
            if(entryId<1000000000l){
                int p3 = 0;
                int p2 = 0;
                int p1 = 0;
                // The id is split into three decimal groups: p1 millions, p2 thousands, p3 units.
                // Ids below 1000 leave p1 and p2 at zero.
                if(entryId<1000){
                    p3 = (int)entryId;
                }
                else{
                    if(entryId<1000000){
                        p2 = (int)(entryId/1000l);
                        // Arithmetic runs in long because of the l suffix; e.g. 4321 gives p2 4
                        // and p3 321.
                        p3 = (int)(entryId-(p2*1000l));
                    }
                    else{
                        p1 = (int)(entryId/1000000l);
                        // rest holds the lower six digits, which are then split as in the middle
                        // branch; 1234567 gives p1 1, rest 234567, p2 234, p3 567.
                        long rest = entryId-(1000000l*p1);
                        p2 = (int)(rest/1000l);
                        p3 = (int)(rest-(p2*1000l));
                    }
                }
                for (int i = 0; i < paths.length; i++) {
                    String prefix = paths[i];
                    // %03d zero-pads each group, so 1234567 maps to Bilder/i/001/234/567.jpg and
                    // id 42 to Bilder/i/000/000/042.jpg.
                    String relPath = String.format("Bilder/%s/%03d/%03d/%03d.jpg", prefix, p1, p2, p3);
                    File pFile = new File(rootPath, relPath);
                    // Each variant is checked on its own, so a missing i file does not keep the t
                    // and b files from being deleted.
                    if (pFile.exists()) pFile.delete();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * First asks ConnectivityManager whether an active network is connected, then checks
     * reachability by running a single ping to the host named in the ping_host resource. Only exit
     * code 0, meaning a reply came back, counts as available. waitFor blocks the calling thread
     * until ping ends. Any IO or interrupt error leaves the result false.
     */
    public static boolean isInternetConnectionAvailable(ActivityMain main){
        boolean result = false;
        ConnectivityManager connMgr = (ConnectivityManager) main.getSystemService(main.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // before isConnected.
        if (networkInfo != null && networkInfo.isConnected()){
            Runtime runtime = Runtime.getRuntime();
            try {
                // Runtime.exec with one string splits it on whitespace, so the host resource must
                // be a single token.
                Process ipProcess = runtime.exec("ping -c 1 " + main.getString(R.string.ping_host));
                int exitValue = ipProcess.waitFor();
                ipProcess.destroy();
                result = (exitValue==0);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Help page markup. Its style block contains both marker sequences that
     * replaceColorInStringWithCityColor searches for, so editing the CSS next to .header or
     * .content can stop the recoloring. It is not final because UpdateHtmlContent reassigns it.
     */
    public static String htmlHelp = "<!DOCTYPE html><html lang=\"de\"><head> <meta charset=\"utf-8\"> <style>body{font-size: 16px; font-family: sans-serif; background-color: #fff}.header{background-color: #a00000; color: #fff; max-width: 100%; margin: .5em 0 0 0; padding: .5em 1em .2em 1em; font-weight: 700; height: 48px; vertical-align: middle; font-size: 1.2em}.header div{float: left; margin-top: 12px}.content{background-color:#fff;border:2px solid #a00000; color: #666; max-width: 100%; padding: .5em 1em .5em 1em; margin: 0; text-align: justify}img{float: left; max-height: 40px; margin-top: 4px; margin-right: 20px}</style></head><body> <div class=\"header\"> <img src=\"help_impressum.png\"> <div>Impressum</div></div><div class=\"content\"> Dieser Knopf öffnet eine Seite mit rechtlichen Informationen zu dieser App. Dort finden Sie auch Ansprechpartner zur App.</div><div class=\"header\"> <img src=\"help_help.png\"> <div>Hilfe</div></div><div class=\"content\"> Damit öffnen Sie die Hilfe. Das haben sie wohl gerade getan, sonst wären Sie nicht hier.</div><div class=\"header\"> <img src=\"help_key.png\"> <div>Code eingeben</div></div><div class=\"content\">Hier geben Sie den Code ein, den Sie von Ihrer Einrichtung (=Mandant) bekommen haben. Dazu wählen sie einfach das Schlüsselsymbol, dann bitte das Plus-Zeichen auswählen. Jetzt geben Sie den Code ein und wählen danach \"Mandant hinzufügen\". Sie brauchen einen Code um die Daten Ihrer Einrichtung einsehen zu können. Sie müssen den Code jeweils nur einmal eingeben. Selbstverständlich können Sie Codes für mehrere Einrichtungen eingeben. Zum Wechseln des Mandanten (=Einrichtung) einfach das Schlüsselsymbol auswählen und dann die Einrichtung auswählen.</div><div class=\"header\"> <img src=\"help_search.png\"> <div>Suchen</div></div><div class=\"content\"> Vom Startfenster aus können sie mit dem Suchen-Knopf die gesamte App durchsuchen. Dazu einfach den Text in das Suchfeld eingeben. Sie können die Suche aber auch in einer Liste nutzen, dann werden nur die Einträge der Liste durchsucht.</div><div class=\"header\"> <img src=\"help_refresh.png\"> <div>Datenabgleich</div></div><div class=\"content\"> Mit einem Klick auf diesen Button werden die Daten aktualisiert. Dies wird bei laufender App auch automatisch beim Start und alle 30 Minuten ausgeführt. Funktioniert natürlich nur mit einer bestehenden Internet-Verbindung.</div> <div class=\"header\"> <img src=\"help_top10.png\"><div>Top 10</div></div><div class=\"content\">Hier können Sie sich die neuesten 10 Einträge anzeigen lassen.</div> <div class=\"header\"> <img src=\"help_map.png\"> <div>Karte</div></div><div class=\"content\"> Über diesen\u00a0Button\u00a0können Sie den aktuellen Eintrag auf der Karte anzeigen.</div></body></html>";

    /**
     * Legal page markup. Besides the color markers, it wraps the contact block in contact_start
     * and contact_end comments that replaceContactInString relies on. The field is static, so
     * changes made by UpdateHtmlContent are seen by every reader.
     */
    public static String htmlImpressum = "<!DOCTYPE html>" +
            "<html lang=\"de\">" +
            "<head>" +
            "<meta charset=\"utf-8\">" +
            " <style>" +
            "body{font-size: 16px; font-family: sans-serif; background-color: #fff}" +
            ".header{background-color: #a00000; color: #fff; max-width: 100%; margin: .5em 0 0 0; padding: .5em 1em .2em 1em; font-weight: 700}" +
            ".content{background-color:#fff;border:2px solid #a00000; color: #666; max-width: 100%; padding: .5em 1em .5em 1em; margin: 0; text-align: justify}" +
            "</style>" +
            "</head>" +
            "<body>" +
            " <div class=\"header\"> " +
            "Diese notyz Info-App ist ein Angebot von:" +
            "</div>" +
            "<div class=\"content\"><!--contact_start-->" +
            "Muster Apps <br>Inh. Max Mustermann <br>Musterstraße 1 <br>12345 Musterstadt <br><br>Telefon +49 (0) 0000 000 0000 <br>" +
            "Mobil +49 (0) 000 0000 0000 <br>E-Mail info@muster-apps.example <br><br>Sie finden die " +
            "Info-App auch als Webseite unter: <a href=\"http://www.muster-apps.example\" target=\"_blank\">www.muster-apps.example</a>" +
            "<!--contact_end-->" +
            "</div>" +
            "<div class=\"header\">" +
            "Haftungsausschluss" +
            "</div>" +
            "<div class=\"content\">" +
            "Die Inhalte der notyz" +
            " Info-App wurden mit größter Sorgfalt erstellt. Für die" +
            " Richtigkeit, Vollständigkeit und Aktualität der Inhalte" +
            " können wir jedoch keine Gewähr übernehmen. Als Anbieter" +
            " sind wir gemäß § 7 Abs.1 TMG für eigene Inhalte auf" +
            " diesen Seiten nach den allgemeinen Gesetzen verantwortlich." +
            " Nach §§ 8 bis 10 TMG sind wir als Anbieter jedoch nicht" +
            " verpflichtet, übermittelte oder gespeicherte fremde Informationen" +
            " zu überwachen oder nach Umständen zu forschen, die auf eine" +
            " rechtswidrige Tätigkeit hinweisen. Haftungsansprüche gegen den" +
            " Anbieter, welche sich auf Schäden materieller oder ideeller" +
            " Art beziehen, die durch die Nutzung oder Nichtnutzung der" +
            " dargebotenen Informationen bzw. durch die Nutzung fehlerhafter" +
            " und unvollständiger Informationen verursacht wurden, sind grundsätzlich" +
            " ausgeschlossen, sofern seitens des Anbieters kein nachweislich" +
            " vorsätzliches oder grob fahrlässiges Verschulden vorliegt. Verpflichtungen" +
            " zur Entfernung oder Sperrung der Nutzung von Informationen nach den" +
            " allgemeinen Gesetzen bleiben hiervon unberührt. Eine diesbezügliche" +
            " Haftung ist jedoch erst ab dem Zeitpunkt der Kenntnis einer konkreten" +
            " Rechtsverletzung möglich. Bei Bekanntwerden von entsprechenden Rechtsverletzungen werden" +
            " wir diese Inhalte umgehend entfernen. Alle Angebote auf der notyz" +
            " Info-App sind freibleibend und unverbindlich." +
            "</div>" +
            "<div class=\"header\">" +
            "Rechtswirksamkeit dieses Haftungsausschlusses" +
            "</div>" +
            "<div class=\"content\">" +
            "Dieser Haftungsausschluss/Disclaimer ist als Teil der notyz" +
            " Info-App zu betrachten, von dem aus auf diese Seite verwiesen" +
            " wurde. Sofern Teile oder einzelne Formulierungen dieses Textes der" +
            " geltenden Rechtslage nicht, nicht mehr oder nicht vollständig entsprechen sollten," +
            " bleiben die übrigen Teile des Dokumentes in ihrem Inhalt und" +
            " ihrer Gültigkeit davon unberührt. Verweise und Links Bei direkten oder" +
            " indirekten Verweisen auf fremde Webseiten (“Hyperlinks”), die außerhalb des Verantwortungsbereiches" +
            " des Autors liegen, würde eine Haftungsverpflichtung ausschließlich in dem Fall in" +
            " Kraft treten, in dem der Autor von den Inhalten Kenntnis hat" +
            " und es ihm technisch möglich und zumutbar wäre, die Nutzung im Falle" +
            " rechtswidriger Inhalte zu verhindern. Der Autor erklärt hiermit ausdrücklich, dass zum" +
            " Zeitpunkt der Linksetzung keine illegalen Inhalte auf den zu verlinkenden Seiten" +
            " erkennbar waren. Auf die aktuelle und zukünftige Gestaltung, die Inhalte" +
            " oder die Urheberschaft der verlinkten/verknüpften Seiten hat der Autor keinerlei" +
            " Einfluss. Deshalb distanziert er sich hiermit ausdrücklich von allen Inhalten aller" +
            " verlinkten /verknüpften Seiten, die nach der Linksetzung verändert wurden. Diese" +
            " Feststellung gilt für alle innerhalb des eigenen Internetangebotes gesetzten Links" +
            " und Verweise sowie für Fremdeinträge in vom Autor eingerichteten Gästebüchern, " +
            "Diskussionsforen, Linkverzeichnissen, Mailinglisten und in allen anderen Formen von Datenbanken, " +
            "auf deren Inhalt externe Schreibzugriffe möglich sind. Für illegale, fehlerhafte oder " +
            "unvollständige Inhalte und insbesondere für Schäden, die aus der Nutzung oder Nichtnutzung " +
            "solcherart dargebotener Informationen entstehen, haftet allein der Anbieter der Seite, auf welche " +
            "verwiesen wurde, nicht derjenige, der über Links auf die jeweilige Veröffentlichung" +
            " lediglich verweist. Urheber- und Kennzeichenrecht Der Anbieter ist" +
            " bestrebt, in allen Publikationen die Urheberrechte der verwendeten" +
            " Bilder, Grafiken, Tondokumente, Videosequenzen und Texte zu beachten," +
            " von ihm selbst erstellte Bilder, Grafiken, Tondokumente, Videosequenzen und" +
            " Texte zu nutzen oder auf lizenzfreie Grafiken, Tondokumente, Videosequenzen" +
            " und Texte zurückzugreifen. Soweit die Inhalte auf der notyz" +
            " Info-App nicht vom Anbieter erstellt wurden, werden die" +
            " Urheberrechte Dritter beachtet. Insbesondere werden Inhalte Dritter" +
            " als solche gekennzeichnet. Sollten Sie trotzdem auf eine" +
            " Urheberrechtsverletzung aufmerksam werden, bitten wir um einen entsprechenden" +
            " Hinweis. Bei Bekanntwerden von Rechtsverletzungen werden wir derartige" +
            " Inhalte umgehend entfernen. Allein aufgrund der bloßen Nennung ist" +
            " nicht der Schluss zu ziehen, dass Markenzeichen nicht durch" +
            " Rechte Dritter geschützt sind! Das Copyright für veröffentlichte, vom" +
            " Anbieter selbst erstellte Objekte bleiben alleine beim Anbieter der" +
            " notyz Info-App. Eine Vervielfältigung oder Verwendung solcher" +
            " Grafiken, Tondokumente, Videosequenzen und Texte in anderen elektronischen" +
            " oder gedruckten Publikationen ist ohne ausdrückliche Zustimmung des Anbieters" +
            " nicht gestattet." +
            "</div>" +
            "<div class=\"header\">" +
            "Verweise und Links" +
            "</div>" +
            "<div class=\"content\">" +
            "Bei direkten oder indirekten Verweisen auf fremde Webseiten (“Hyperlinks”), " +
            "die außerhalb des Verantwortungsbereiches des Autors liegen, würde eine Haftungsverpflichtung" +
            " ausschließlich in dem Fall in Kraft treten, in dem der Autor" +
            " von den Inhalten Kenntnis hat und es ihm technisch möglich und" +
            " zumutbar wäre, die Nutzung im Falle rechtswidriger Inhalte zu verhindern. Der Autor" +
            " erklärt hiermit ausdrücklich, dass zum Zeitpunkt der Linksetzung keine illegalen" +
            " Inhalte auf den zu verlinkenden Seiten erkennbar waren. Auf die aktuelle und zukünftige" +
            " Gestaltung, die Inhalte oder die Urheberschaft der verlinkten/verknüpften Seiten hat der" +
            " Autor keinerlei Einfluss. Deshalb distanziert er sich hiermit ausdrücklich von allen" +
            " Inhalten aller verlinkten /verknüpften Seiten, die nach der Linksetzung verändert wurden." +
            " Diese Feststellung gilt für alle innerhalb des eigenen Internetangebotes gesetzten Links" +
            " und Verweise sowie für Fremdeinträge in vom Autor eingerichteten Gästebüchern, Diskussionsforen," +
            " Linkverzeichnissen, Mailinglisten und in allen anderen Formen von Datenbanken, auf deren Inhalt externe" +
            " Schreibzugriffe möglich sind. Für illegale, fehlerhafte oder unvollständige Inhalte und insbesondere" +
            " für Schäden, die aus der Nutzung oder Nichtnutzung solcherart dargebotener Informationen entstehen, " +
            "haftet allein der Anbieter der Seite, auf welche verwiesen wurde, nicht derjenige, der über Links auf" +
            " die jeweilige Veröffentlichung lediglich verweist." +
            "</div>" +
            "<div class=\"header\">" +
            "Urheber- und Kennzeichenrecht" +
            "</div>" +
            "<div class=\"content\">" +
            "Der Anbieter ist bestrebt, in allen Publikationen die" +
            " Urheberrechte der verwendeten Bilder, Grafiken, Tondokumente, Videosequenzen und" +
            " Texte zu beachten, von ihm selbst erstellte Bilder, Grafiken," +
            " Tondokumente, Videosequenzen und Texte zu nutzen oder auf lizenzfreie" +
            " Grafiken, Tondokumente, Videosequenzen und Texte zurückzugreifen. Soweit die Inhalte" +
            " auf der notyz Info-App nicht vom Anbieter erstellt" +
            " wurden, werden die Urheberrechte Dritter beachtet. Insbesondere werden" +
            " Inhalte Dritter als solche gekennzeichnet. Sollten Sie trotzdem" +
            " auf eine Urheberrechtsverletzung aufmerksam werden, bitten wir um einen" +
            " entsprechenden Hinweis. Bei Bekanntwerden von Rechtsverletzungen werden wir" +
            " derartige Inhalte umgehend entfernen. Allein aufgrund der bloßen Nennung" +
            " ist nicht der Schluss zu ziehen, dass Markenzeichen nicht durch" +
            " Rechte Dritter geschützt sind! Das Copyright für veröffentlichte, vom Anbieter selbst" +
            " erstellte Objekte bleiben alleine beim Anbieter der notyz Info-App. Eine" +
            " Vervielfältigung oder Verwendung solcher Grafiken, Tondokumente, Videosequenzen und Texte" +
            " in anderen elektronischen oder gedruckten Publikationen ist ohne ausdrückliche" +
            " Zustimmung des Anbieters nicht gestattet." +
            "</div>" +
            "<div class=\"header\">" +
            "Datenschutz" +
            "</div>" +
            "<div class=\"content\">" +
            "Sofern innerhalb der notyz Info-App die Möglichkeit zur Eingabe persönlicher" +
            " oder geschäftlicher Daten (Emailadressen, Namen, Anschriften) besteht, so erfolgt" +
            " die Preisgabe dieser Daten seitens des Nutzers auf ausdrücklich freiwilliger Basis." +
            " Die Inanspruchnahme und Bezahlung aller angebotenen Dienste ist – soweit technisch" +
            " möglich und zumutbar – auch ohne Angabe solcher Daten bzw. unter Angabe anonymisierter" +
            " Daten oder eines Pseudonyms gestattet. Die Nutzung der im Rahmen des Impressums" +
            " oder vergleichbarer Angaben veröffentlichten Kontaktdaten wie Postanschriften, Telefon- und Faxnummern" +
            " sowie Emailadressen durch Dritte zur Übersendung von nicht ausdrücklich angeforderten" +
            " Informationen ist nicht gestattet. Rechtliche Schritte gegen die Versender von" +
            " sogenannten Spam-Mails bei Verstössen gegen dieses Verbot sind ausdrücklich vorbehalten." +
            "</div>" +
            "<div class=\"header\">" +
            "Ortungsdienste" +
            "</div>" +
            "<div class=\"content\">" +
            "Für einige der notyz Info-App Funktionen ist die" +
            " Verwendung von Standortdaten erforderlich (z.B. bei der Navigation)." +
            " Abhängig vom Betriebssystem des Geräts fragt die notyz" +
            " Info-App entweder bei der Installation oder beim ersten" +
            " Aufruf einer standortbezogenen Funktion, ob der Nutzer mit der" +
            " Verwendung seiner Standortdaten einverstanden ist. Erst wenn der Nutzer" +
            " sein Ok gibt, kann die notyz Info-App den" +
            " Standort ermitteln und nutzen. Zur Ermittlung des Standorts" +
            " werden die Standortdienste des jeweiligen Geräts genutzt. Geräte sind" +
            " in der Lage, die Signale von GPS-Satelliten, WLAN-Zugangspunkten" +
            " und Mobilfunkmasten zu empfangen. Anhand dieser Signale kann das" +
            " Gerät die ungefähre Position errechnen und an die notyz" +
            " Info-App weiterleiten. Wenn der Nutzer nicht will, dass" +
            " seine Standortdaten genutzt werden, kann er die Ortungsfunktionen jederzeit" +
            " in den Systemeinstellungen seines Gerätes abschalten. Zu beachten ist," +
            " dass in diesem Fall einige der notyz Info-App-Funktionen" +
            " nicht mehr genutzt werden können." +
            "</div>" +
            "<div class=\"header\">" +
            "Benachrichtigungen" +
            "</div>" +
            "<div class=\"content\">" +
            "Die notyz Info-App kann dem Nutzer Benachrichtigungen vom" +
            " Anbieter oder seinen Partnern mitteilen. Benachrichtigungen sind kurze" +
            " Nachrichten, die allgemeine oder standortbezogene Informationen der Partner enthalten" +
            " können. Benachrichtigungen können auch erhalten werden, wenn die notyz" +
            " Info-App nicht geöffnet ist. Die Benachrichtigungen der notyz" +
            " Info-App können jederzeit in den System-Einstellungen des Smartphones" +
            " aktiviert oder deaktiviert werden." +
            "</div>" +
            "</body>" +
            "</html>";

    /**
     * Converts density-independent pixels to pixels and adds 0.5 before truncation to round to the
     * nearest pixel: density 2.0 turns 10 into 20, and density 1.5 turns 3 into 4.5 + 0.5 = 5.
     */
    public int getPxFromDp(int dps){
        final float scale = main.getResources().getDisplayMetrics().density;
        return (int) (dps * scale + 0.5f);
    }

    /**
     * Needs main.currentBranding to be set first. Both replace methods keep their markers in the
     * output, so calling this again swaps in the newest branding values and still finds the
     * markers.
     */
    public void UpdateHtmlContent(){
        htmlHelp = replaceColorInStringWithCityColor(htmlHelp);
        htmlImpressum = replaceColorInStringWithCityColor(htmlImpressum);
        htmlImpressum = replaceContactInString(htmlImpressum);
    }

    /**
     * For each marker, the text from the end of the marker up to the next semicolon is replaced
     * with the branding's colorMandant text. Only the first occurrence of each marker changes. A
     * header rule background-color: followed by the old color and a semicolon thus keeps the
     * marker and the semicolon and gets the new color between them.
     */
    private String replaceColorInStringWithCityColor(String input){
        String result = input;
        String[] markers = {"}.header{background-color: ", "}.content{background-color:#fff;border:2px solid "};
        // Each pass works on the previous pass's result, so the second marker is searched in text
        // already recolored by the first.
        for(String marker : markers) {
            if (result.contains(marker)) {
                // start points just past the marker, so start_r ends with the marker itself and
                // the marker survives the replacement.
                int start = result.indexOf(marker) + marker.length();
                String start_r = result.substring(0, start);
                String rest = result.substring(result.indexOf(marker) + marker.length());
                result = rest;
                if (rest.contains(";")) {
                    int end = rest.indexOf(";");
                    // end_r begins at the semicolon, so the semicolon and everything after it are
                    // kept unchanged.
                    String end_r = rest.substring(end);
                    result = start_r + main.currentBranding.GetTextFor("colorMandant") + end_r;
                }
            }
        }
        return result;
    }

    /**
     * Replaces everything between the contact_start and contact_end comments with the branding's
     * textContact text. Both comments are kept, so the swap can be repeated. Only the first start
     * marker and the first end marker after it are used.
     */
    private String replaceContactInString(String input){
        String result = input;
        String start = "<!--contact_start-->";
        String end = "<!--contact_end-->";
        if(result.contains(start)){
            int s = result.indexOf(start) + start.length();
            String start_r = result.substring(0, s);
            String rest = result.substring(result.indexOf(start) + start.length());
            result = rest;
            if(rest.contains(end)){
                int e = rest.indexOf(end);
                // end_r begins at the end marker, so the closing comment and the rest of the page
                // stay unchanged.
                String end_r = rest.substring(e);
                result = start_r + main.currentBranding.GetTextFor("textContact") + end_r;
            }
        }
        return result;
    }

    /**
     * Area numbers below 90 read key text plus the number, e.g. 5 gives text5. Areas 90 and above,
     * and lookups that throw, return an empty string; a throw also shows a short message.
     */
    public String GetTextForEntryType(int areaNum){
        String r = "";
        if(areaNum<90){
            try{
                String prefkey = String.format("text%d", areaNum);
                r = main.currentBranding.GetTextFor(prefkey);
            }
            catch(Exception e){
                e.printStackTrace();
                main.ShowMessage("ERROR:Helper:GetTextForEntryType", e.getMessage(), Toast.LENGTH_SHORT);
            }
        }
        return r;
    }

}
