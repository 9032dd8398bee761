/*
 * Loads branding for the current mandant in the background and saves the mandant it belongs to.
 * doInBackground turns Main.CurrentMandant into a code, fetches the branding URL, applies
 * Branding.Content to Main.currentBranding and saves the mandant row named from that branding,
 * returning "ok" or an error text. When Main.IsNewMandant is set, the server's MandantId becomes
 * current and a placeholder row under -1 is moved to it. onPostExecute refreshes branding and
 * starts the data fetch on success, otherwise ends the refresh and shows the text. setMain must be
 * called before execute.
 */
package de.galvevo.notyz.neu;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Aufruf für Abfrage unserer API
 *
 */
public class GetBranding extends AsyncTask<Void, Void, String> {

    public void setMain(ActivityMain context) {
        this.Main = context;
    }

    public ActivityMain Main;

    @Override
    protected String doInBackground(Void... params) {
        // Stays empty when the branding URL is null or a status code falls outside the ranges
        // mapped below; onPostExecute then takes the failure branch with an empty message.
        String returnText = "";
        Main.ShowRefreshInfo();
        try {
            String mandantCode = Main.dbHelper.GetMandantCode(Main.CurrentMandant);

            if(!mandantCode.isEmpty()) {
                URL url = Main.helper.GetBrandingURL(mandantCode);
                if (url != null) {
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    // Only the connect step is limited, to one second; reading the response has no
                    // timeout set here.
                    urlConnection.setConnectTimeout(1000);
                    int responseCode = urlConnection.getResponseCode();

                    // Only 2xx responses are parsed; every other code goes to the status mapping
                    // below.
                    if (responseCode >= 200 && responseCode < 300) {
                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        String response = Helper.convertStreamToString(in);
                        if (response != null && response.length() > 0) {
                            JSONObject obj = new JSONObject(response);
                            // A missing MandantId keeps -1, which, like zero or any negative id,
                            // fails the check below and is reported as an invalid mandant.
                            int mandantId = -1;
                            if (obj.has("MandantId")) {
                                mandantId = obj.getInt("MandantId");
                            }
                            if (mandantId > 0) {
                                // The server's id is adopted only for a newly added mandant;
                                // otherwise CurrentMandant is left unchanged.
                                if (Main.IsNewMandant) {
                                    Main.CurrentMandant = mandantId;
                                }
                                if (obj.has("Branding") && !obj.isNull("Branding")) {
                                    JSONObject brandingJSON = obj.getJSONObject("Branding");
                                    if (brandingJSON.has("Content")) {
                                        Main.currentBranding.UpdateBranding(brandingJSON.getJSONObject("Content"), mandantId);
                                    }
                                }
                                Mandant newMandant;
                                if (Main.IsNewMandant) {
                                    // Wenn wir mit "neuem" Mandanten starten müssen wir ihn suchen bzw. reparieren
                                    newMandant = Main.dbHelper.GetMandant(-1);
                                    // A placeholder row under -1 is deleted and its object given
                                    // the real id so the save below carries that id; without a
                                    // placeholder the row is looked up by the real id instead.
                                    if (newMandant != null) {
                                        Main.dbHelper.deleteMandant(-1);
                                        newMandant.Id = mandantId;
                                    } else {
                                        newMandant = Main.dbHelper.GetMandant(mandantId);
                                    }
                                    // Cleared here so later runs treat the mandant as known and no
                                    // longer adopt the server's id.
                                    Main.IsNewMandant = false;
                                } else {
                                    newMandant = Main.dbHelper.GetMandant(mandantId);
                                }

                                if (newMandant != null) {
                                    // Must run after UpdateBranding, since the name is read from
                                    // the branding just loaded.
                                    newMandant.Name = Main.currentBranding.GetTextFor("textMandant");
                                    Main.dbHelper.SaveMandantToDB(newMandant);
                                    Main.helper.SetMandantId(mandantId);
                                    returnText = "ok";
                                } else {
                                    returnText = "GetBranding-ERROR: Mandant nicht gefunden";
                                }
                            } else {
                                returnText = "GetBranding-ERROR: Ungültiger Mandant";
                                // Removes the placeholder row under -1 when the response carries
                                // no valid id.
                                Main.dbHelper.deleteMandant(-1);
                            }
                        } else {
                            returnText = "GetBranding-ERROR: Network Problem";
                        }
                    } else {
                        // Non-2xx codes map to a category by range, e.g. 404 gives Client Error;
                        // codes outside the listed ranges and values leave the text empty.
                        if (responseCode >= 100 && responseCode < 200) {
                            returnText = "GetBranding-ERROR: Informational";
                        }
                        if (responseCode >= 300 && responseCode < 400) {
                            returnText = "GetBranding-ERROR: Redirection";
                        }
                        if (responseCode >= 400 && responseCode < 500) {
                            returnText = "GetBranding-ERROR: Client Error";
                        }
                        if (responseCode >= 500 && responseCode < 600) {
                            returnText = "GetBranding-ERROR: Server Error";
                        }
                        if (responseCode == 999) {
                            returnText = "GetBranding-ERROR: Access to Internet denied";
                        }
                    }
                    // Reached only when nothing above threw; an exception skips the disconnect and
                    // goes straight to the catch.
                    urlConnection.disconnect();
                }
            } else {
               returnText = "GetBranding-ERROR: Keinen Code für den Mandanten gefunden";
            }
        }
        catch(Exception e) {
            // Any failure, such as a network or JSON parsing error, becomes a message built from
            // the exception text.
            returnText = String.format("GetBranding-ERROR: %s",e.getMessage());
        }

        return returnText;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // On success the branding is reapplied to the UI before the data fetch is started through
        // StartGetData.
        if (result == "ok"){
            Main.RefreshBranding();
            Main.HideRefreshInfo();
            Main.StartGetData();
        } else {
            // No data fetch follows a failure, so the refreshing flag is cleared here.
            Main.IsDataRefreshing = false;
            Main.HideRefreshInfo();

            Main.ShowMessage(null, result, Toast.LENGTH_SHORT);

            // These texts must match the ones set in doInBackground exactly; only these two
            // mandant errors switch back to the last mandant.
            if (result.equals("GetBranding-ERROR: Ungültiger Mandant") || result.equals("GetBranding-ERROR: Mandant nicht gefunden")) {
                Main.resetToLastMandant();
            }
        }

    }
}
