/*
 * Holds one trade-name product record, with accessors for its fields, a toList view in column
 * order, and TradeColumns naming the tradeInfo table columns. The eight-argument constructor
 * leaves extra and userAdded null. toList leaves out extra but includes userAdded, so its nine
 * entries line up by index with the nine names in TradeColumns.allColumns. unit is static, so
 * setUnit changes it for every record.
 */
package com.torvinor.mohammad.sql_trial.model;

import java.util.ArrayList;

public class TradeInfo {
    public int schemaVersion = 1;
    String id;
    String barCode;
    String tradeName;
    String scientificName;
    String form;
    String volume;
    String concentration;
    String note;
    String extra;
    String userAdded;
    public int defaultLimit = 20;
    public static String unit = "mg";

    /**
     * Leaves every string field null; schemaVersion and defaultLimit still get their initializer
     * values.
     */
    public TradeInfo() {
    }

    /**
     * extra and userAdded are not parameters and must be set through their setters.
     */
    public TradeInfo(String id, String barCode, String tradeName, String scientificName, String form,
                     String volume, String concentration, String note) {

        this.id = id;
        this.barCode = barCode;
        this.tradeName = tradeName;
        this.scientificName = scientificName;
        this.form = form;
        this.volume = volume;
        this.concentration = concentration;
        this.note = note;
    }

    public static String getUnit() {
        return unit;
    }

    public static void setUnit(String unit) {
        TradeInfo.unit = unit;
    }

    // getters and setters
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBarCode() {
        return this.barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getTradeName() {
        return this.tradeName;
    }

    public void setTradeName(String trade) {
        this.tradeName = trade;
    }

    public String getScientificName() {
        return this.scientificName;
    }

    public void setScientificName(String scientific) {
        this.scientificName = scientific;
    }

    public String getForm() {
        return this.form;
    }

    public void setForm(String form) {
        this.form = form;
    }


    public String getVolume() {
        return this.volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getConcentration() {
        return this.concentration;
    }

    public void setConcentration(String concentration) {
        this.concentration = concentration;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setUserAdded(String userAdded) {
        this.userAdded = userAdded;
    }

    public String getUserAdded() {
        return this.userAdded;
    }

    /**
     * @return the entity values as a list of objects
     */
    public ArrayList toList() {
        // Entry i corresponds to TradeColumns.allColumns[i]: entry 1 is the bar code for bar_code,
        // and entry 8 is userAdded for user_added.
        ArrayList list = new ArrayList();
        list.add(getId());
        list.add(getBarCode());
        list.add(getTradeName());
        list.add(getScientificName());
        list.add(getForm());
        list.add(getVolume());
        list.add(getConcentration());
        list.add(getNote());
        list.add(getUserAdded());
        return list;
    }

    public static class TradeColumns {
        public static String tableName = "tradeInfo";
        // columns
        public static String tradeNameColumn = "tradeName";
        public static String scientificNameColumn = "scientificName";
        public static String idColumn = "_id";

        public static String barCodeColumn = "bar_code";
        public static String formColumn = "form";
        public static String volumeColumn = "volume";
        public static String concentrationColumn = "concentration";
        public static String noteColumn = "note";
        public static String userAddedColumn = "user_added";

        /**
         * Keep this order in step with toList, since callers can pair the two by index.
         */
        public static String[] allColumns = {idColumn, barCodeColumn, tradeNameColumn, scientificNameColumn, formColumn,
                volumeColumn, concentrationColumn, noteColumn, userAddedColumn};
    }
}
