/*
 * Reads scientific-info rows from the local database through MainActivity.dbHelper, either as a
 * list of strings for an editor or into static fields. Most state is static, so loadFromQuery on
 * any instance overwrites the values every caller sees. The setters store an empty string in place
 * of null, except setTrialName, which keeps null. ScientificColumns names the five columns in the
 * index order loadFromQuery relies on.
 */
package com.torvinor.mohammad.sql_trial.model;

import android.database.Cursor;

import com.torvinor.mohammad.sql_trial.MainActivity;

import java.util.ArrayList;

public class ScientificInfo {

    public String tableName;
    private String key;
    public static String scientificName;
    public static String trialName;
    public static String noteValue;
    public static String lastRevision;

    /**
     * Only tableName is set; key stays null until setKey.
     */
    public ScientificInfo() {
        this.tableName = "scientificInfo";
    }

    public static String getScientificName() {
        return scientificName;
    }

    public static void setTrialName(String trialName) {
        ScientificInfo.trialName = trialName;
    }

    public static void setScientificName(String scientificName) {
        if (scientificName == null) {
            ScientificInfo.scientificName = "";
        } else
            ScientificInfo.scientificName = scientificName;
    }

    public static void setNote(String note) {
        if (note == null) {
            ScientificInfo.noteValue = "";
        } else
            ScientificInfo.noteValue = note;
    }

    public static void setLastRevision(String rev) {
        if (rev == null) {
            ScientificInfo.lastRevision = "";
        } else
            ScientificInfo.lastRevision = rev;
    }

    /**
     * Moves to the first row and copies columns 0 through count-2 by index, then closes the
     * cursor. For example, a five-column result gives four values. An empty result leaves the
     * cursor off any row, and getString then throws.
     */
    public static ArrayList<String> queryInfoList(String queryString) {
        Cursor cursor = MainActivity.dbHelper.queryScientificInfo(queryString);
        ArrayList<String> infoArray = new ArrayList<>();
        cursor.moveToFirst();
        // every column of the first row except the last one
        for (int rowIndex = 0; rowIndex < cursor.getColumnCount() - 1; rowIndex++) {
            infoArray.add(cursor.getString(rowIndex));
        }
        cursor.close();
        // The appended "" makes the list exactly as long as the cursor's column count.
        infoArray.add("");
        return infoArray;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Reads entries 1 to 4 of allColumns by name from the first row, each into its namesake. A
     * missing column name throws.
     */
    public void loadFromQuery(String queryString) {
        ScientificColumns columns = new ScientificColumns();
        Cursor cursor = MainActivity.dbHelper.queryScientificInfo(queryString);
        cursor.moveToFirst();
        // The trial column is read first, but each value is stored independently, so the read
        // order does not affect the result.
        String trialName = cursor.getString(cursor.getColumnIndexOrThrow(columns.allColumns[3]));
        setTrialName(trialName);
        String scName = cursor.getString(cursor.getColumnIndexOrThrow(columns.allColumns[1]));
        setScientificName(scName);
        String note = cursor.getString(cursor.getColumnIndexOrThrow(columns.allColumns[2]));
        setNote(note);
        String lastRev = cursor.getString(cursor.getColumnIndexOrThrow(columns.allColumns[4]));
        setLastRevision(lastRev);
        cursor.close();
    }

    public static class ScientificColumns {
        public static String tableName = "scientificInfo";
        public String scientificNameColumn = "scientificName";
        public String noteColumn = "note";

        public String trialColumn = "trial";
        public String lastRevColumn = "last_Rev";

        public String idColumn = "_id";

        /**
         * The index positions are fixed: loadFromQuery reads 1 as scientificName, 2 as note, 3 as
         * trial and 4 as last_Rev.
         */
        public String[] allColumns = {idColumn, scientificNameColumn, noteColumn, trialColumn, lastRevColumn};
    }
}
