/*
 * Keeps a prebuilt SQLite file, drugs.db3, in the app's assets and works on a copy of it in the
 * app's databases directory. createDatabase makes the copy when the file is missing, and
 * openDatabase opens it into the database field that every query, insert, update and delete method
 * uses, so openDatabase has to run before any of them. Table and column names all come from the
 * model column holders created in the constructor. The insert and update methods take values as a
 * list whose positions follow the order of the matching allColumns array.
 */
package com.torvinor.mohammad.sql_trial.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.torvinor.mohammad.sql_trial.model.DrugRecord;
import com.torvinor.mohammad.sql_trial.model.ScientificInfo;
import com.torvinor.mohammad.sql_trial.model.TradeInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static String logTag = "DataBaseHelper";

    private static String databaseName = "drugs.db3";

    /**
     * Static, and reassigned by each construction; it ends in "/" so databaseName can be appended
     * directly.
     */
    private static String dataBasePath;

    private static int databaseVersion = 5;

    private final Context context;
    private SQLiteDatabase database;
    /**
     * Set from the opened file's user_version in openDatabase.
     */
    int version;

    TradeInfo.TradeColumns drugColumns;
    DrugRecord.IndicationColumns indicationColumns;
    ScientificInfo.ScientificColumns scientificColumns;


    public DatabaseHelper(Context context) {
        super(context, databaseName, null, 1);
        // From API 17 the path comes from the application's dataDir; older builds assemble it from
        // the package name.
        dataBasePath = Build.VERSION.SDK_INT >= 17 ? context.getApplicationInfo().dataDir + "/databases/": "/data/data/" + context.getPackageName() + "/databases/";
        this.context = context;
        scientificColumns = new ScientificInfo.ScientificColumns();
        drugColumns = new TradeInfo.TradeColumns();
        indicationColumns = new DrugRecord.IndicationColumns();
    }

    /**
     * The schema and data come from the asset copy made in createDatabase, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private boolean databaseExists() {
        File dbFile = new File(dataBasePath + databaseName);
        return dbFile.exists();
    }

    /**
     * Copies in 1024-byte chunks until read returns no more bytes, replacing any file already at
     * the target path.
     */
    private void copyDatabaseFromAssets() throws IOException {
        InputStream myInput = context.getAssets().open(databaseName);
        String outFileName = dataBasePath + databaseName;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * The trade name must start with the text while the scientific name only has to contain it;
     * searching "para" matches the trade name "Paracetamol" and any scientific name containing
     * "para". Rows are distinct and ordered by trade name, and the returned cursor already sits on
     * its first row, so callers read that row before moving on and must close the cursor.
     */
    public Cursor searchDrugs(String name2search){
        String where = drugColumns.tradeNameColumn+" like ? OR "+drugColumns.scientificNameColumn+" LIKE ?";
        Cursor cursor = database.query(true, drugColumns.tableName, drugColumns.allColumns, where, new String[]{name2search + "%", "%" + name2search + "%"}, null, null, drugColumns.tradeNameColumn, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public SQLiteDatabase getDatabase(){
        return database;
    }

    /**
     * data must hold at least allColumns.length values in column order, otherwise data.get throws
     * IndexOutOfBoundsException.
     */
    public void insertDrug(ArrayList<String> data){
        ContentValues values = new ContentValues();
        for(int i=0; i<drugColumns.allColumns.length; i++){
            values.put(drugColumns.allColumns[i],data.get(i));
        }
        try{
            database.insert(drugColumns.tableName, null, values);
        }
        catch (SQLException e){
            e.printStackTrace();
        }
    }
    /**
     * Requires an existing row with this trade name: on an empty cursor getString throws. When
     * several rows share the name, the first row's id is used, and writing that id back after the
     * loop keeps the row's id whatever the list held at the id position.
     */
    public void updateDrug(ArrayList<String> data, String trade_name){
        Cursor cursor = database.query(true,drugColumns.tableName, drugColumns.allColumns , drugColumns.tradeNameColumn+"=?",new String[]{String.valueOf(trade_name)}, null, null, null, null);
        cursor.moveToFirst();
        String id=cursor.getString(cursor.getColumnIndexOrThrow(drugColumns.idColumn));
        cursor.close();

        ContentValues values = new ContentValues();
        for(int i=0; i<drugColumns.allColumns.length; i++){
            values.put(drugColumns.allColumns[i],data.get(i));
        }
        values.put(drugColumns.idColumn,id);
        try{
            database.update(drugColumns.tableName, values, drugColumns.idColumn+"=?",new String[]{String.valueOf(id)});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Without wildcards in the argument, LIKE matches equal names, ignoring ASCII case. Every
     * matching row is read and the last one's note wins; no match or a null note gives "".
     */
    public String getScientificNote(String scientificName) {
        String where = scientificColumns.scientificNameColumn+" like ?";
        Cursor cursor =  database.query(true, scientificColumns.tableName, scientificColumns.allColumns, where, new String[]{String.valueOf(scientificName)}, null, null, null, null);
        String notes = "";
        while (cursor.moveToNext()) {
            try {
                notes = cursor.getString(cursor.getColumnIndexOrThrow(scientificColumns.noteColumn));
                if (notes==null){
                    notes = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return notes;
    }

    /**
     * getReadableDatabase creates the databases directory and an empty file at the target path,
     * and close releases it so the copy can overwrite it. An IOException becomes an Error, and an
     * existing file is never replaced.
     */
    public void createDatabase(){
        if (!this.databaseExists()) {
            this.getReadableDatabase();
            this.close();
            try {
                this.copyDatabaseFromAssets();
                String msg = "createDatabase database created";
                Log.e(logTag, msg);
            } catch (IOException e) {
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    public void insertScientificInfo(ArrayList<String> data){
        ContentValues values = new ContentValues();
        for(int i=0; i<scientificColumns.allColumns.length; i++){
            values.put(scientificColumns.allColumns[i],data.get(i));
        }
        try{
            database.insert(scientificColumns.tableName, null, values);
        }
        catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * The cursor is returned unpositioned, and the caller must close it.
     */
    public Cursor queryScientificInfo(String scientificName) {
        String where = scientificColumns.scientificNameColumn+" like ?";
        Cursor cursor = database.query(true, scientificColumns.tableName, scientificColumns.allColumns, where, new String[]{String.valueOf(scientificName)}, null, null, null, null);
        return cursor;
    }

    public void insertIndication(ArrayList<String> data){
        ContentValues values = new ContentValues();
        for(int i=0; i<indicationColumns.allColumns.length; i++){
            values.put(indicationColumns.allColumns[i],data.get(i));
        }
        try{
            database.insert(indicationColumns.tableName, null, values);
        }
        catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * CREATE_IF_NECESSARY opens an empty database if no copy was made. openDatabase signals
     * failure by throwing, so a normal return yields true.
     */
    public boolean openDatabase() {
        database = SQLiteDatabase.openDatabase(dataBasePath + databaseName, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        version = database.getVersion();
        return database != null;
    }

    /**
     * Closes the handle opened by openDatabase as well as the helper's own.
     */
    @Override
    public synchronized void close() {

        if (database != null)
            database.close();

        super.close();
    }

    /**
     * Removes the file by name from the app's database directory; the database field is not reset.
     */
    public void deleteDatabase(){
        context.deleteDatabase(databaseName);
    }

    /**
     * Only the first row that can be read decides: it returns true when that row's trial column
     * holds the column's own name as text. Rows whose read throws, for example on a null value,
     * are skipped.
     */
    public boolean countryExists(String country_name){
        String where = scientificColumns.scientificNameColumn+" =?";
        Cursor cursor = database.query(true, scientificColumns.tableName, scientificColumns.allColumns, where, new String[]{String.valueOf(country_name)}, null, null, null, null);
        while (cursor.moveToNext()) {
            boolean isExist =false;
            try {
                isExist =  (cursor.getString(cursor.getColumnIndexOrThrow(scientificColumns.trialColumn)).equals(scientificColumns.trialColumn));
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            cursor.close();
            if (isExist){
                return true;
            } else {
                return false;
            }
        }
        cursor.close();
        return false;
    }

    /**
     * Sorted ascending by scientific name; returns null if the query throws.
     */
    public Cursor getAllScientificInfo(){
        ScientificInfo scientificInfo = new ScientificInfo();
        Cursor cursor = null;
        ScientificInfo.ScientificColumns columns = new ScientificInfo.ScientificColumns();
        try {
            cursor = database.query(false, scientificInfo.tableName, columns.allColumns, null, null, null, null, columns.scientificNameColumn+" ASC", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Exact match on trade name. A failed query leaves the cursor null, which counts as free.
     */
    public boolean isTradeNameFree(String tradeName) {
        Cursor cursor = null;
        String selection = drugColumns.tradeNameColumn + " =?";
        try {
            cursor = database.query(true, drugColumns.tableName, drugColumns.allColumns, selection, new String[]{String.valueOf(tradeName)},null, null, null, null);
        } catch (Exception e) {
            Log.d(logTag, "checkTradeName: " + e.getMessage());
            e.printStackTrace();
        }

        boolean free = (cursor == null || cursor.getCount() == 0);
        if (cursor != null) cursor.close();
        return free;
    }
    /**
     * A null where clause deletes every row in the indication table.
     */
    public void clearIndications(){
        database.delete(indicationColumns.tableName,null,null);
    }


    /**
     * Deletes every row whose trade name equals the argument and logs how many were removed.
     */
    public void deleteDrug(String tradeName) {
        int k=0;

        try {
            k = database.delete(drugColumns.tableName, drugColumns.tradeNameColumn+"= ?", new String[]{String.valueOf(tradeName)});
            String m = "deleteTradeInfo: TradeInfo Deleted   number=" + String.valueOf(k);
            Log.w(logTag, m);
        } catch (Exception e) {
            e.printStackTrace();
            String m = "deleteTradeInfo: " + e.getMessage();
            Log.w(logTag, m);
        }
    }
    public void clearScientificInfo(){
        database.delete(scientificColumns.tableName,null,null);
    }

    /**
     * Removes rows whose user-added column is empty or NULL; rows with any text there, such as the
     * "cloud: " tags written by DrugSyncManager, stay.
     */
    public void deleteUnassignedDrugs() {
        String selection ;
        int k=0;

        try {
            selection=drugColumns.userAddedColumn+"= '' or "+drugColumns.userAddedColumn +" is null";
            k = database.delete(drugColumns.tableName, selection, null);
            String m = "deleteTradeInfo: TradeInfo Deleted   number=" + String.valueOf(k);
            Log.w(logTag, m);
        } catch (Exception e) {
            e.printStackTrace();
            String m = "deleteTradeInfo: " + e.getMessage();
            Log.w(logTag, m);
        }
    }

    /**
     * Matches rows whose user-added column holds the column's own name as literal text. getCount
     * makes the query run inside the try, so failures are caught and return null.
     */
    public Cursor getUserAddedDrugs() {
        Cursor cursor = null;
        String selection = drugColumns.userAddedColumn + " ='" + drugColumns.userAddedColumn + "'";
        try {
            cursor = database.query(true, drugColumns.tableName, drugColumns.allColumns, selection, null,null, null,  drugColumns.tradeNameColumn, null);
            cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

}
