/*
 * Carries one drug dose record: string fields read from the indications columns, numeric and flag
 * fields with defaults, and a list view of the string fields used to prefill an editor.
 * IndicationColumns names the thirteen indications columns in a fixed order and reads one cursor
 * row into an array in that same order.
 */
package com.torvinor.mohammad.sql_trial.model;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * The twelve string fields hold the indications columns, each the column after its namesake:
 * DoseSearch.loadDrugRecord puts the param column in rout and the divided column in dosePer. The
 * numeric fields hold the defaults set in the no-arg constructor.
 */
public class DrugRecord {
    public String id;
    public String indication;
    public String scientificName;
    public String rout;
    public String param;
    public String doseFrom;
    public String doseTo;
    public String dosePer;
    public String divided;
    public String maxDose;
    public String duration;
    public String note;
    private String revision;
    /**
     * Static, so every record shares one value; it stays null until some code assigns it, and
     * toList puts it first.
     */
    public static String tableName;
    public boolean archived;
    public static double conversionFactor;
    public String unit;
    public String trialName;
    public String brand;
    public String manufacturer;
    public double minDose;
    public double scaleFactor;
    public double weight;
    public double age;
    public double clearance;
    public double halfLife;
    public double peakLevel;
    public double troughLevel;
    public double bodyWeightFactor;
    public double areaUnderCurve;
    public String dosageForm;
    public double minAge;
    public double maxAge;
    public double frequency;
    public String comments;
    public boolean active;
    public double totalDose;
    public double multiplier;

    /**
     * Sets every numeric default except totalDose, which Java leaves at 0.0. The string fields
     * other than unit, dosageForm and comments stay null. The indications editor's
     * getValue(DrugRecord.class) mapping builds records starting from this constructor.
     */
    public DrugRecord() {
        this.archived = false;
        this.unit = "day";
        this.minDose = 0.0;
        this.scaleFactor = 1.0;
        this.weight = 0.0;
        this.age = 0.0;
        this.clearance = 0.0;
        this.halfLife = 0.0;
        this.peakLevel = 0.0;
        this.troughLevel = 0.0;

        this.bodyWeightFactor = 0.0;
        this.areaUnderCurve = 0.0;
        this.dosageForm = "";
        this.minAge = 0.0f;
        this.maxAge = 0.0f;
        this.frequency = 1.0;
        this.comments = "";
        this.active = true;

        this.multiplier = 1.0;
    }

    public static String getTableName() {
        return tableName;
    }

    public DrugRecord(String id, String indication, String scientificName, String route, String param,
                      String doseFrom, String doseTo, String dosePer, String divided, String maxDose, String duration, String note) {
        // this() runs first, so the twelve arguments are applied on top of the defaults.
        this();
        this.id = id;
        this.indication = indication;
        this.scientificName = scientificName;
        // The route argument is stored in the field named rout.
        rout = route;
        this.param = param;
        this.doseFrom = doseFrom;
        this.doseTo = doseTo;
        this.dosePer = dosePer;
        this.divided = divided;
        this.maxDose = maxDose;
        this.duration = duration;
        this.note = note;
    }

    public void setMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    /**
     * Thirteen entries in a raw list: the static tableName, then the twelve string fields from id
     * to note, any of which may be null. The order lines up by index with
     * IndicationColumns.allColumns when it prefills an editor.
     */
    public ArrayList toList() {
        ArrayList list = new ArrayList();
        list.add(getTableName());
        list.add(getId());
        list.add(getIndication());
        list.add(getScientificName());
        list.add(getRout());
        list.add(getParam());
        list.add(getDoseFrom());
        list.add(getDoseTo());
        list.add(getDosePer());
        list.add(getDivided());
        list.add(getMaxDose());
        list.add(getDuration());
        list.add(getNote());
        return list;
    }

    public void setRevision(String rev) {
        this.revision = rev;
    }

    public void setTrialName(String name) {
        this.trialName = name;
    }


    // Getters
    public String getId() {
        return this.id;
    }

    public String getIndication() {
        return this.indication;
    }

    public String getScientificName() {
        return this.scientificName;
    }

    public String getRout() {
        return this.rout;
    }

    public String getParam() {
        return this.param;
    }

    public String getDoseFrom() {
        return this.doseFrom;
    }

    public String getDoseTo() {
        return this.doseTo;
    }

    public String getDosePer() {
        return this.dosePer;
    }

    public String getDivided() {
        return this.divided;
    }

    public String getMaxDose() {
        return this.maxDose;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getNote() {
        return this.note;
    }

    public static class IndicationColumns {
        public static String tableName = "indications";
        public static String idColumn = "_id";
        public static String indicationColumn = "indication";
        public static String scientificNameColumn = "scientificName";
        public static String routColumn = "rout";
        public static String paramColumn = "param";
        public static String doseFromColumn = "doseFrom";
        public static String doseToColumn = "doseTo";
        public static String dosePerColumn = "dosePer";
        public static String dividedColumn = "divided";
        public static String maxDoseColumn = "maxDose";
        public static String durationColumn = "duration";
        public static String noteColumn = "note";
        public static String refColumn = "ref";

        /**
         * This order fixes both the editor's field order and readRow's array order; reordering it
         * shifts which column each value is read from or written to.
         */
        public static String[] allColumns = {idColumn, indicationColumn, scientificNameColumn, routColumn,
                paramColumn, doseFromColumn, doseToColumn, dosePerColumn, dividedColumn,
                maxDoseColumn, durationColumn, noteColumn, refColumn};

        /**
         * Reads the current row, so the cursor must already be on a row. Each column is looked up
         * by name, and a missing name makes getColumnIndexOrThrow throw IllegalArgumentException.
         */
        public Object[] readRow(Cursor cursor) {

            Object[] rowContent = new Object[13];
            rowContent[0] = cursor.getString(cursor.getColumnIndexOrThrow(idColumn));
            rowContent[1] = cursor.getString(cursor.getColumnIndexOrThrow(indicationColumn));
            rowContent[2] = cursor.getString(cursor.getColumnIndexOrThrow(scientificNameColumn));
            rowContent[3] = cursor.getString(cursor.getColumnIndexOrThrow(routColumn));
            rowContent[4] = cursor.getString(cursor.getColumnIndexOrThrow(paramColumn));
            rowContent[5] = cursor.getString(cursor.getColumnIndexOrThrow(doseFromColumn));
            rowContent[6] = cursor.getString(cursor.getColumnIndexOrThrow(doseToColumn));
            rowContent[7] = cursor.getString(cursor.getColumnIndexOrThrow(dosePerColumn));
            rowContent[8] = cursor.getString(cursor.getColumnIndexOrThrow(dividedColumn));
            rowContent[9] = cursor.getString(cursor.getColumnIndexOrThrow(maxDoseColumn));
            rowContent[10] = cursor.getString(cursor.getColumnIndexOrThrow(durationColumn));
            rowContent[11] = cursor.getString(cursor.getColumnIndexOrThrow(noteColumn));
            rowContent[12] = cursor.getString(cursor.getColumnIndexOrThrow(refColumn));

            return rowContent;
        }
    }
}
