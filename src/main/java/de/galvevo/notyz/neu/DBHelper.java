/*
 * Keeps a local SQLite cache of entries, mandants and per-mandant branding for the app, built from
 * JSON the caller supplies and read back as Entry, Mandant and Branding objects for the screens of
 * ActivityMain. CreateOrUpdateEntriesInDB turns each JSON object into a row through
 * putValueFromJSONObj, which also downloads the banner, thumbnail and image files through
 * getImageFromURL. ReorgDatabaseAfterInsert is meant to run after an insert batch: it sets the
 * Visible flag from today's date and deletes expired rows and their images. Dates are stored as
 * yyyyMMddHHmmss numbers so plain numeric comparisons in SQL follow time order. Most read queries
 * depend on main.CurrentMandant and main.currentBranding, and every error is printed and reported
 * through main.ShowMessage instead of being thrown.
 */
package de.galvevo.notyz.neu;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Any change to this number makes onUpgrade drop and rebuild all three tables, so every cached
     * entry, mandant and branding row is lost on that version change.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "de.galvevo.intraapp";

    /**
     * Column names are bracketed because From and To are SQL keywords. Visible defaults to 1, so a
     * newly replaced row starts visible until ReorgDatabaseAfterInsert recalculates it.
     */
    private static final String CREATE_TABLE_ENTRY = "CREATE TABLE [Entry] ("
            + "[Id] INTEGER PRIMARY KEY,"
            + "[Area] INTEGER,"
            + "[Category] TEXT,"
            + "[Title] TEXT,"
            + "[Description] TEXT,"
            + "[Banner] TEXT,"
            + "[Thumbnail] TEXT,"
            + "[Image] TEXT,"
            + "[Premium] INTEGER,"
            + "[From] INTEGER,"
            + "[To] INTEGER,"
            + "[DateOnly] INTEGER,"
            + "[Street] TEXT,"
            + "[Zip] TEXT,"
            + "[City] TEXT,"
            + "[Country] TEXT,"
            + "[Location] TEXT,"
            + "[Longitude] REAL,"
            + "[Latitude] REAL,"
            + "[LastUpdate] INTEGER,"
            + "[Mandant] INTEGER,"
            + "[MandantIdForAngebot] INTEGER,"
            + "[MandantCodeForAngebot] TEXT,"
            + "[MandantTextForAngebot] TEXT,"
            + "[Infotyp] TEXT,"
            + "[Visible] INTEGER DEFAULT 1,"
            + "[CategoryColorFont] TEXT,"
            + "[CategoryColorBackground] TEXT,"
            + "[CategoryFontsize] INTEGER,"
            + "[CategorySort] TEXT,"
            + "[DirektUrl] TEXT,"
            + "[DirektUrlTarget] TEXT)";

    private static final String CREATE_TABLE_MANDANT = "CREATE TABLE [Mandant] ("
            + "[Id] INTEGER PRIMARY KEY,"
            + "[MandantName] TEXT,"
            + "[MandantCode] TEXT)";

    /**
     * The composite key (Mandant, Key) lets SaveBrandingToDB overwrite one setting per mandant
     * with replace instead of adding duplicates.
     */
    private static final String CREATE_TABLE_BRANDING = "CREATE TABLE [Branding] ("
            + "[Key] TEXT,"
            + "[Value] TEXT,"
            + "[Mandant] INTEGER, "
            + "PRIMARY KEY ([Mandant],[Key]))";

    /**
     * Formats a moment as a 14-digit number (year, month, day, hour, minute, second), so a larger
     * value is always a later time and SQL can compare From, To and LastUpdate as integers.
     */
    private SimpleDateFormat dateAsLong = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Gives only the 8-digit day part; ReorgDatabaseAfterInsert appends 000000 or 999999 to get
     * the first and last possible value of today.
     */
    private SimpleDateFormat dateOnlyAsLong = new SimpleDateFormat("yyyyMMdd");

    /**
     * Needed for strings, the current mandant, the current branding, IsNewMandant, preference
     * cleanup and showing error messages.
     */
    public ActivityMain main;

    public DBHelper(ActivityMain mainActivity) {
        super(mainActivity, DATABASE_NAME, null, DATABASE_VERSION);
        main = mainActivity;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_ENTRY);
        db.execSQL(CREATE_TABLE_MANDANT);
        db.execSQL(CREATE_TABLE_BRANDING);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS [Entry]");
        db.execSQL("DROP TABLE IF EXISTS [Mandant]");
        db.execSQL("DROP TABLE IF EXISTS [Branding]");
        onCreate(db);
    }

//region Database operations

    public void CreateOrUpdateEntriesInDB(JSONArray entries, int CurrentMandant) {
        // The try wraps the whole loop, so the first exception that reaches it stops the rest of
        // the batch; rows already replaced stay in the database.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            for (int i = 0; i < entries.length(); i++) {
                JSONObject obj = entries.getJSONObject(i);

                //Skip objects without Id
                if (!obj.has("Id"))
                    continue;

                ContentValues values = new ContentValues();
                // Each call copies one JSON field into the bracketed column of the same name; the
                // type string picks the conversion, and a JSON null becomes a SQL NULL.
                putValueFromJSONObj(obj, "Id", values, "long", 0);
                putValueFromJSONObj(obj, "Area", values, "int", 0);
                putValueFromJSONObj(obj, "Category", values, "string", 0);
                putValueFromJSONObj(obj, "Title", values, "string", 0);
                putValueFromJSONObj(obj, "Description", values, "string", 0);
                // Passing the entry Id makes putValueFromJSONObj download the referenced picture
                // and store it under that Id, or delete the Id's images when the path is empty.
                putValueFromJSONObj(obj, "Banner", values, "string", obj.getLong("Id"));
                putValueFromJSONObj(obj, "Thumbnail", values, "string", obj.getLong("Id"));
                putValueFromJSONObj(obj, "Image", values, "string", obj.getLong("Id"));
                putValueFromJSONObj(obj, "Street", values, "string", 0);
                putValueFromJSONObj(obj, "Zip", values, "string", 0);
                putValueFromJSONObj(obj, "City", values, "string", 0);
                putValueFromJSONObj(obj, "Country", values, "string", 0);
                putValueFromJSONObj(obj, "Location", values, "string", 0);
                putValueFromJSONObj(obj, "Longitude", values, "double", 0);
                putValueFromJSONObj(obj, "Latitude", values, "double", 0);
                putValueFromJSONObj(obj, "LastUpdate", values, "date", 0);
                putValueFromJSONObj(obj, "Premium", values, "int", 0);
                putValueFromJSONObj(obj, "From", values, "date", 0);
                putValueFromJSONObj(obj, "To", values, "date", 0);
                putValueFromJSONObj(obj, "DateOnly", values, "bool", 0);
                putValueFromJSONObj(obj, "MandantIdForAngebot", values, "int", 0);
                putValueFromJSONObj(obj, "MandantCodeForAngebot", values, "string", 0);
                putValueFromJSONObj(obj, "MandantTextForAngebot", values, "string", 0);
                putValueFromJSONObj(obj, "Infotyp", values, "string", 0);
                putValueFromJSONObj(obj, "CategoryColorFont", values, "string", 0);
                putValueFromJSONObj(obj, "CategoryColorBackground", values, "string", 0);
                putValueFromJSONObj(obj, "CategoryFontsize", values, "int", 0);
                putValueFromJSONObj(obj, "CategorySort", values, "string", 0);
                putValueFromJSONObj(obj, "DirektUrl", values, "string", 0);
                putValueFromJSONObj(obj, "DirektUrlTarget", values, "string", 0);

                // Throws when Infotyp is missing; that JSONException is not caught inside
                // putValueFromJSONObj, so it ends the whole batch through the outer catch.
                String infotyp = obj.getString("Infotyp");
                //Handle Angebot entries
                if (infotyp.equals("Angebot")) {
                    // Angebot entries are stored under mandant 0 so they are shared by all
                    // mandants; GetEntriesForArea, search and top-10 look for them with Mandant 0.
                    values.put("[Mandant]", 0);
                } else {
                    values.put("[Mandant]", CurrentMandant);
                }

                // Inserting Row
                db.replace("[Entry]", null, values);
            }

        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("ERROR:DBHelper:CreateOrUpdateEntriesInDB", e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    public void closeDB() {
        // Asking for the readable database may open it first, only to be closed right after.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Columns are looked up by name, so the cursor must come from a SELECT * (or any query
     * returning all these columns) on Entry.
     */
    private Entry CreateEntryFromCursor(Cursor cursor) {
        Entry entry = new Entry();
        entry.Area = cursor.getInt(cursor.getColumnIndex("Area"));
        entry.Id = cursor.getLong(cursor.getColumnIndex("Id"));
        entry.Category = cursor.getString(cursor.getColumnIndex("Category"));
        entry.Title = cursor.getString(cursor.getColumnIndex("Title"));
        entry.Description = cursor.getString(cursor.getColumnIndex("Description"));
        entry.Banner = cursor.getString(cursor.getColumnIndex("Banner"));
        entry.Thumbnail = cursor.getString(cursor.getColumnIndex("Thumbnail"));
        entry.Image = cursor.getString(cursor.getColumnIndex("Image"));
        entry.Street = cursor.getString(cursor.getColumnIndex("Street"));
        entry.Zip = cursor.getString(cursor.getColumnIndex("Zip"));
        entry.City = cursor.getString(cursor.getColumnIndex("City"));
        entry.Country = cursor.getString(cursor.getColumnIndex("Country"));
        entry.Location = cursor.getString(cursor.getColumnIndex("Location"));
        entry.Longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"));
        entry.Latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"));
        entry.Premium = cursor.getInt(cursor.getColumnIndex("Premium"));
        // From and To hold the yyyyMMddHHmmss numbers written by putValueFromJSONObj, which
        // Helper.convertLongToDate turns back into dates.
        entry.From = Helper.convertLongToDate(cursor.getLong(cursor.getColumnIndex("From")));
        entry.To = Helper.convertLongToDate(cursor.getLong(cursor.getColumnIndex("To")));
        entry.DateOnly = Helper.convertIntegerToBoolean(cursor.getInt(cursor.getColumnIndex("DateOnly")));
        entry.MandantIdForAngebot = cursor.getInt(cursor.getColumnIndex("MandantIdForAngebot"));
        entry.MandantCodeForAngebot = cursor.getString(cursor.getColumnIndex("MandantCodeForAngebot"));
        entry.MandantTextForAngebot = cursor.getString(cursor.getColumnIndex("MandantTextForAngebot"));
        entry.Infotyp = cursor.getString(cursor.getColumnIndex("Infotyp"));
        entry.Visible = cursor.getInt(cursor.getColumnIndex("Visible"));
        entry.CategoryColorFont = cursor.getString(cursor.getColumnIndex("CategoryColorFont"));
        entry.CategoryColorBackground = cursor.getString(cursor.getColumnIndex("CategoryColorBackground"));
        entry.CategoryFontsize = cursor.getInt(cursor.getColumnIndex("CategoryFontsize"));
        entry.CategorySort = cursor.getString(cursor.getColumnIndex("CategorySort"));
        entry.DirektUrl = cursor.getString(cursor.getColumnIndex("DirektUrl"));
        entry.DirektUrlTarget = cursor.getString(cursor.getColumnIndex("DirektUrlTarget"));
        return entry;
    }

    /**
     * Expects a JSON array of entry ids. The try sits inside the loop, so a bad element only skips
     * itself and the rest are still deleted.
     */
    public void DeleteEntries(JSONArray entries) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (int i = 0; i < entries.length(); i++) {
            try {
                long id = entries.getLong(i);
                // Ids of zero or below are ignored and nothing is deleted for them.
                if(id > 0) {
                    db.delete("[Entry]", "[Id]=?", new String[]{String.format("%d", id)});
                    //Delete image files
                    Helper.deleteImagesForId(id);
                }
            } catch (Exception e) {
                e.printStackTrace();
                main.ShowMessage("ERROR:DBHelper:DeleteEntries", e.getMessage(), Toast.LENGTH_SHORT);
            }
        }
    }

    public void ReorgDatabaseAfterInsert() {
        Cursor cursor = null;
        try {
            // Today's day number with six zeros appended is the smallest possible timestamp of
            // today.
            long dateToStart = Long.parseLong(String.format("%s000000", dateOnlyAsLong.format(new Date())));
            // Today's day number with six nines appended is larger than any real timestamp of
            // today, because the time part never goes above 235959.
            long dateToEnd = Long.parseLong(String.format("%s999999", dateOnlyAsLong.format(new Date())));
            SQLiteDatabase db = this.getWritableDatabase();

            //Started until today
            ContentValues values = new ContentValues();
            values.put("[Visible]", 1);
            // Non-Termin entries that started on or before today become visible. Rows whose
            // Infotyp is NULL fail the <> test in SQL and are left unchanged.
            db.update("[Entry]", values, "[Infotyp]<>'Termin' AND [From] IS NOT NULL AND [From]<?", new String[]{String.format("%d", dateToEnd)});

            //In future
            values = new ContentValues();
            values.put("[Visible]", 0);
            // Non-Termin entries starting after today are hidden but kept, so a later run can show
            // them once their day arrives.
            db.update("[Entry]", values, "[Infotyp]<>'Termin' AND [From] IS NOT NULL AND [From]>=?", new String[]{String.format("%d", dateToEnd)});

            //In past
            String whereClause = "([Infotyp]='Termin' AND [From]<? ) OR ([Infotyp]<>'Termin' AND [To]<?) OR ([Infotyp]='Termin' AND [From] IS NULL )";
            String[] arrParams = new String[]{String.format("%d", dateToStart), String.format("%d", dateToStart)};
            // The ids are read before the delete, because after it the rows are gone and their
            // image files could no longer be found.
            cursor = db.rawQuery("SELECT [Id] FROM [Entry] WHERE " + whereClause, arrParams);
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("Id"));
                    //Delete image files
                    Helper.deleteImagesForId(id);
                } while (cursor.moveToNext());
            }
            // Runs the same clause with the same two bound values as the select, so exactly the
            // rows whose images were just removed are deleted.
            db.delete("[Entry]", whereClause, arrParams);
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("ERROR:DBHelper:ReorgDatabaseAfterInsert", e.getMessage(), Toast.LENGTH_SHORT);
        }
        // Closed after the try so the cursor is released on both the normal and the error path.
        if (cursor != null)
            cursor.close();
    }

    /**
     * IdToLoadImage above zero is used only with type string, where it also fetches the image
     * named by the value; zero means no download.
     */
    private void putValueFromJSONObj(JSONObject obj, String key, ContentValues values, String type, long IdToLoadImage) {
        try {
            String keyForValues = String.format("[%s]", key);
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // stores SQL NULL.
            if (obj.isNull(key)) {
                values.putNull(keyForValues);
            } else {
                String val = "";
                switch (type) {
                    case "string":
                        val = obj.getString(key);
                        values.put(keyForValues, val);
                        if (IdToLoadImage > 0)
                            getImageFromURL(val, IdToLoadImage);
                        break;
                    case "stringUrlDecoded":
                        val = obj.getString(key);
                        values.put(keyForValues, Uri.decode(val));
                        break;
                    case "date":
                        // Expects the form /Date(milliseconds)/; stripping the wrapper leaves the
                        // epoch milliseconds, which are then reformatted as a yyyyMMddHHmmss
                        // number in the device's time zone.
                        val = obj.getString(key);
                        val = val.replace("/Date(", "");
                        val = val.replace(")/", "");
                        // A value that is not a number after stripping throws
                        // NumberFormatException; only JSONException is caught here, so it reaches
                        // the caller's catch.
                        Date date = new Date(Long.parseLong(val));
                        values.put(keyForValues, Long.parseLong(dateAsLong.format(date)));
                        break;
                    case "long":
                        values.put(keyForValues, obj.getLong(key));
                        break;
                    case "int":
                        values.put(keyForValues, obj.getInt(key));
                        break;
                    case "bool":
                        // ContentValues stores the boolean so SQLite keeps it as 1 or 0, which
                        // CreateEntryFromCursor reads back through Helper.convertIntegerToBoolean.
                        values.put(keyForValues, obj.getBoolean(key));
                        break;
                    case "double":
                        values.put(keyForValues, obj.getDouble(key));
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            main.ShowMessage("ERROR:DBHelper:putValueFromJSONObj", e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /*Loads image from URL and saves it as JPEG file*/
    public void getImageFromURL(String relativePath, long IdToLoadImage) {
        try {
            // An empty or null path means the entry has no picture, so its stored image files are
            // removed.
            if (relativePath == null || relativePath.length() == 0) {
                //Delete images if empty relative path
                Helper.deleteImagesForId(IdToLoadImage);
            } else {
                // The relative path is inserted into the image_url string resource, which must
                // contain a %s placeholder.
                String url = String.format(main.getString(R.string.image_url), relativePath);
                // The download runs on the calling thread and blocks it until the whole image has
                // been read.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                // decodeStream returns null for data it cannot decode; throwing turns that into
                // the IOException message shown below.
                if (bitmap == null) throw new IOException("Bild nicht lesbar: " + relativePath);

                //Save file in internal folder
                File fileImage = Helper.getImageFromRelativePath(relativePath, true);
                OutputStream out = new FileOutputStream(fileImage);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                out.flush();
                out.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            main.ShowMessage("ERROR:DBHelper:getImageFromURL:IOException:", ex.getMessage(), Toast.LENGTH_SHORT);
        } catch (Exception ex) {
            ex.printStackTrace();
            main.ShowMessage("ERROR:DBHelper:getImageFromURL", ex.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    public ArrayList<Entry> GetEntriesForArea(int Area) {
        ArrayList<Entry> entries = new ArrayList<Entry>();
        Cursor cursor = null;
        String query = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Termin areas are sorted by start time; all other areas by category sort key,
            // category, premium first, then title.
            if (main.currentBranding.IsAreaTermin(Area)) {
                query = "SELECT * FROM [Entry] WHERE [Area] = ? AND [Mandant] = ? AND [Visible] = 1 AND [From] IS NOT NULL ORDER BY [From],[Title]";
            } else {
                query = "SELECT * FROM [Entry] WHERE [Area] = ? AND [Mandant] = ? AND [Visible] = 1 ORDER BY [CategorySort],[Category],[Premium] DESC,[Title]";
            }

            // For the Angebot area both parameters are bound to 0, so it returns shared Area 0
            // rows of mandant 0 whatever Area value was passed.
            if (main.currentBranding.IsAreaAngebot(Area)) {
                cursor = db.rawQuery(query, new String[]{"0", "0"});
            } else {
                // All other areas are limited to rows of the current mandant.
                cursor = db.rawQuery(query, new String[]{Integer.toString(Area), String.format("%d", main.CurrentMandant)});
            }

            if (cursor.moveToFirst()) {
                do {
                    entries.add(CreateEntryFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("ERROR:DBHelper:GetEntriesForArea", e.getMessage(), Toast.LENGTH_SHORT);
        }
        if (cursor != null)
            cursor.close();
        return entries;
    }

    public ArrayList<Entry> GetEntriesForSearchText(String Searchtext) {
        ArrayList<Entry> entries = new ArrayList<Entry>();
        Cursor cursor = null;
        String query = null;

        try {
            // The length is checked before trimming, so a text of only spaces becomes an empty
            // pattern %% that matches every non-null title, category or description.
            if (Searchtext != null && Searchtext.length() > 0) {
                Searchtext = Searchtext.trim();
                SQLiteDatabase db = this.getReadableDatabase();

                // Area 90 and above are excluded, which keeps notifications out of results. With
                // Angebot enabled, shared Area 0 rows of mandant 0 are added to the mandant's own
                // rows.
                if (main.currentBranding.HasAngebot()) {
                    query = "SELECT * FROM [Entry] WHERE [Area] < 90 AND ([Title] LIKE ? OR [Category] LIKE ? OR [Description] LIKE ? )  AND (([Area] <> 0 AND [Mandant] = ?) OR ([Area] = 0 AND [Mandant] = 0 )) AND [Visible] = 1 ORDER BY [Premium] DESC,[Title]";
                } else {
                    query = "SELECT * FROM [Entry] WHERE [Area] < 90 AND ([Title] LIKE ? OR [Category] LIKE ? OR [Description] LIKE ? )  AND ([Area] <> 0 AND [Mandant] = ?) AND [Visible] = 1 ORDER BY [Premium] DESC,[Title]";
                }

                // The text is not escaped, so a % or _ typed by the user acts as a LIKE wildcard.
                String likePattern = "%" + Searchtext + "%";
                cursor = db.rawQuery(query, new String[]{likePattern, likePattern, likePattern, String.format("%d", main.CurrentMandant)});
                if (cursor.moveToFirst()) {
                    do {
                        entries.add(CreateEntryFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("ERROR:DBHelper:GetEntriesForSearchText", e.getMessage(), Toast.LENGTH_SHORT);
        }
        if (cursor != null)
            cursor.close();
        return entries;
    }

    public ArrayList<Entry> GetTop10Entries() {
        ArrayList<Entry> entries = new ArrayList<Entry>();
        Cursor cursor = null;
        String query = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            if (main.currentBranding.HasAngebot()) {
                // Newest changes first by LastUpdate, ties broken by premium and title, at most
                // ten rows, using the same mandant and Angebot filter as the search.
                query = "SELECT * FROM [Entry] WHERE [Area] < 90 AND (([Area] <> 0 AND [Mandant] = ?) OR ([Area] = 0 AND [Mandant] = 0 )) AND [Visible] = 1 ORDER BY [LastUpdate] DESC,[Premium] DESC,[Title] LIMIT 10";
            } else {
                query = "SELECT * FROM [Entry] WHERE [Area] < 90 AND ([Area] <> 0 AND [Mandant] = ?) AND [Visible] = 1 ORDER BY [LastUpdate] DESC,[Premium] DESC,[Title] LIMIT 10";
            }

            cursor = db.rawQuery(query, new String[]{String.format("%d", main.CurrentMandant)});

            if (cursor.moveToFirst()) {
                do {
                    entries.add(CreateEntryFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("ERROR:DBHelper:GetTop10Entries", e.getMessage(), Toast.LENGTH_SHORT);
        }
        if (cursor != null)
            cursor.close();
        return entries;
    }

    public Entry GetNotification() {
        Entry entry = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Notifications are Area 90 entries of the current Mandant; the newest (highest Id)
            // is returned, null when there is none.
            String query = "SELECT * FROM [Entry] WHERE [Area] = 90 AND [Mandant] = ? AND [Visible] = 1 ORDER BY [Id] DESC";
            cursor = db.rawQuery(query, new String[]{String.format("%d", main.CurrentMandant)});
            if (cursor.moveToFirst()) {
                entry = CreateEntryFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("ERROR:DBHelper:GetNotification", e.getMessage(), Toast.LENGTH_SHORT);
        }
        if (cursor != null)
            cursor.close();
        return entry;
    }

//region Mandanten und Brandings
    public ArrayList<Mandant> GetMandanten() {
        ArrayList<Mandant> mandanten = new ArrayList<Mandant>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // A null selectionArgs array is fine here because the query has no placeholders.
            cursor = db.rawQuery("SELECT * FROM [Mandant] ORDER BY [MandantName]", null);
            if (cursor.moveToFirst()) {
                do {
                    Mandant mandant = new Mandant();
                    mandant.Id = cursor.getInt(cursor.getColumnIndex("Id"));
                    mandant.Name = cursor.getString(cursor.getColumnIndex("MandantName"));
                    mandant.Code = cursor.getString(cursor.getColumnIndex("MandantCode"));
                    mandanten.add(mandant);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("ERROR:DBHelper:GetMandanten", e.getMessage(), Toast.LENGTH_SHORT);
        }

        if (cursor != null)
            cursor.close();
        return mandanten;
    }

    public Mandant GetMandant(int id) {
        Mandant mandant = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT * FROM [Mandant] WHERE [Id] = ?";
            cursor = db.rawQuery(query, new String[]{Integer.toString(id)});
            // Id is the primary key, so the loop sees at most one row; null is returned when no
            // mandant has this id.
            if (cursor.moveToFirst()) {
                do {
                    mandant = new Mandant();
                    mandant.Id = cursor.getInt(cursor.getColumnIndex("Id"));
                    mandant.Name = cursor.getString(cursor.getColumnIndex("MandantName"));
                    mandant.Code = cursor.getString(cursor.getColumnIndex("MandantCode"));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("ERROR:DBHelper:GetMandant", e.getMessage(), Toast.LENGTH_SHORT);
        }
        if (cursor != null)
            cursor.close();
        return mandant;
    }

    public String GetMandantCode(int id) {
        Mandant mandant = GetMandant(id);
        // Returns an empty string both when the mandant does not exist and when its code is empty.
        return (mandant != null && !mandant.Code.isEmpty()) ? mandant.Code : "";
    }

    public String GetMandantName(int id) {
        Mandant mandant = GetMandant(id);
        return (mandant != null && !mandant.Name.isEmpty()) ? mandant.Name : "";
    }

    public void SaveMandantToDB(Mandant mandant) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Only mandants with both a name and a code are stored; replace overwrites an existing
            // row with the same Id.
            if (mandant != null && !mandant.Name.isEmpty() && !mandant.Code.isEmpty()) {
                ContentValues values = new ContentValues();
                values.put("[Id]", mandant.Id);
                values.put("[MandantName]", mandant.Name);
                values.put("[MandantCode]", mandant.Code);
                db.replace("[Mandant]", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("ERROR:DBHelper:SaveMandantToDB", e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    public Boolean HasMandanten() {
        Cursor cursor = null;
        boolean returnValue = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT * FROM [Mandant]";
            cursor = db.rawQuery(query, null);
            // True as soon as one row exists; the rows themselves are not read.
            if (cursor.moveToFirst()) {
                returnValue = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("ERROR:DBHelper:HasMandanten", e.getMessage(), Toast.LENGTH_SHORT);
        }
        if (cursor != null)
            cursor.close();
        return returnValue;
    }

    public void deleteMandant(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Removes the mandant, every entry stored under its id and its branding rows. Shared
            // Angebot entries live under mandant 0 and are not touched.
            db.delete("[Mandant]", "[Id] = ?", new String[]{Integer.toString(id)});
            db.delete("[Entry]", "[Mandant] = ?", new String[]{Integer.toString(id)});
            db.delete("[Branding]", "[Mandant] = ?", new String[]{Integer.toString(id)});

            //Delete last update times for preferences
            main.helper.DeleteLastUpdateInPreferencesForMandant(id);

        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("ERROR:DBHelper:deleteMandant", e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Writes every key and value of the static Branding.Content map under MandantId; the parameter
     * is only checked for null. Nothing is saved when the map is empty or MandantId is zero or
     * below.
     */
    public void SaveBrandingToDB(Branding branding, int MandantId) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            if (branding != null && !Branding.Content.isEmpty() && MandantId > 0) {
                for (String key : Branding.Content.keySet()) {
                    ContentValues values = new ContentValues();
                    values.put("[Key]", key);
                    values.put("[Value]", Branding.Content.get(key));
                    values.put("[Mandant]", MandantId);
                    db.replace("[Branding]", null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("ERROR:DBHelper:SaveBrandingToDB", e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    public Branding GetBrandingForMandant(int MandantId) {

        Branding branding = new Branding(main);
        boolean foundValues = false;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT * FROM [Branding] WHERE [Mandant] = ?";
            // Each stored key and value is put into the static Branding.Content map, so the
            // branding is read through that map rather than through the returned object.
            cursor = db.rawQuery(query, new String[]{Long.toString(MandantId)});
            if (cursor.moveToFirst()) {
                foundValues = true;
                branding = new Branding(main);
                do {
                    String key = cursor.getString(cursor.getColumnIndex("Key"));
                    String value = cursor.getString(cursor.getColumnIndex("Value"));
                    Branding.Content.put(key, value);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("ERROR:DBHelper:GetBrandingForMandant", e.getMessage(), Toast.LENGTH_SHORT);
        }
        if (cursor != null)
            cursor.close();

        // Set after the try, so it is true whenever no branding row was read, including when the
        // query failed.
        main.IsNewMandant = !foundValues;
        return branding;
    }

//endregion

//region Shared App Helper
    public Entry GetEntryForId(long id) {
        Entry entry = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Hidden entries are not returned, so an entry scheduled for the future yields null,
            // as does an unknown id.
            String query = "SELECT * FROM [Entry] WHERE [Id] = ? AND [Visible] = 1";
            cursor = db.rawQuery(query, new String[]{Long.toString(id)});
            if (cursor.moveToFirst()) {
                do {
                    entry = CreateEntryFromCursor(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("ERROR:DBHelper:GetEntryForId", e.getMessage(), Toast.LENGTH_SHORT);
        }
        if (cursor != null)
            cursor.close();
        return entry;
    }
//endregion

//region Direkturl Area
    public Entry GetEntryWithDirektUrlForArea(int Area) {
        Entry entry = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The query has no ORDER BY and the loop keeps overwriting entry, so with several
            // matches the last row the cursor returns wins; null means the area has no direct URL.
            String query = "SELECT * FROM [Entry] WHERE [Area] = ? AND [Visible] = 1 AND [Mandant] = ? AND [DirektUrl] IS NOT NULL AND [DirektUrl] <>''";
            cursor = db.rawQuery(query, new String[]{Integer.toString(Area), String.format("%d", main.CurrentMandant)});
            if (cursor.moveToFirst()) {
                do {
                    entry = CreateEntryFromCursor(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            main.ShowMessage("ERROR:DBHelper:GetEntryWithDirektUrlForArea", e.getMessage(), Toast.LENGTH_SHORT);
        }
        if (cursor != null)
            cursor.close();
        return entry;
    }
//endregion
//endregion
}
