/*
 * Downloads entries for the current mandant in the background and merges them into the local
 * database. doInBackground builds the data URL from the mandant's code, parses the JSON reply and
 * applies its Entries and Deleted arrays only when the reply's MandantId matches
 * Main.CurrentMandant. It then reorganizes the database and records the update time. onPostExecute
 * refreshes branding and checks notifications on "ok", otherwise shows the error text, and in both
 * cases hides the refresh info and clears IsDataRefreshing. setMain must be called before execute.
 */
package de.galvevo.notyz.neu;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Aufruf für Abfrage unserer API
 *
 */
public class GetData extends AsyncTask<Void, Void, String> {

    public void setMain(ActivityMain context) {
        this.Main = context;
    }

    public ActivityMain Main;

    @Override
    protected String doInBackground(Void... params) {
        // A null URL leaves this empty, which onPostExecute shows as an empty message.
        String returnText = "";
        try {
            URL url = Main.helper.GetDataURL(Main.dbHelper.GetMandantCode(Main.CurrentMandant));
            if (url != null) {
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(1000);
                int responseCode = urlConnection.getResponseCode();

                if (responseCode >= 200 && responseCode < 300) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    String response = Helper.convertStreamToString(in);

                    if (response != null && response.length() > 0) {
                        JSONObject obj = new JSONObject(response);
                        int mandantId = -1;
                        if (obj.has("MandantId")) {
                            mandantId = obj.getInt("MandantId");
                        }
                        // The reply must name the selected mandant; e.g. CurrentMandant 5 with
                        // MandantId 7 in the reply changes nothing and reports Mandant ungültig.
                        if (mandantId > 0 && mandantId == Main.CurrentMandant) {
                            // Either array may be absent; a missing key skips that step and still
                            // counts as success.
                            if (obj.has("Entries")) {
                                JSONArray entries = obj.getJSONArray("Entries");
                                Main.dbHelper.CreateOrUpdateEntriesInDB(entries, mandantId);
                            }
                            if (obj.has("Deleted")) {
                                JSONArray deletedEntries = obj.getJSONArray("Deleted");
                                Main.dbHelper.DeleteEntries(deletedEntries);
                            }
                            Main.dbHelper.ReorgDatabaseAfterInsert();
                            // The update time is saved only after the whole merge succeeded; any
                            // exception above skips it.
                            Main.helper.SaveLastUpdateToPreferences();
                            returnText = "ok";
                        } else {
                            returnText = "GetData-Error: Mandant ungültig";
                        }

                    } else {
                        returnText = "GetData-Error: Network Problem";
                    }


                } else {
                    // Same range mapping as for branding, e.g. 503 gives Server Error; unlisted
                    // codes leave the text empty.
                    if (responseCode >= 100 && responseCode < 200) {
                        returnText = "GetData-Error: Informational";
                    }
                    if (responseCode >= 300 && responseCode < 400) {
                        returnText = "GetData-Error: Redirection";
                    }
                    if (responseCode >= 400 && responseCode < 500) {
                        returnText = "GetData-Error: Client Error";
                    }
                    if (responseCode >= 500 && responseCode < 600) {
                        returnText = "GetData-Error: Server Error";
                    }
                    if (responseCode == 999) {
                        returnText = "GetData-Error: Access to Internet denied";
                    }
                }
                urlConnection.disconnect();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            returnText = String.format("GetData-ERROR: %s",e.getMessage());
        }

        return returnText;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result == "ok"){
            Main.RefreshBranding();
            Main.CheckNotification();
        } else {
            Main.ShowMessage(null, result, Toast.LENGTH_SHORT);
        }

        // Runs on both paths so the indicator and the flag are reset whatever the outcome.
        Main.HideRefreshInfo();

        Main.IsDataRefreshing = false;
    }
}
