/*
 * Holds database and table names as plain string fields, with the users table column names in
 * UserColumns and the root node name in DbConfig. Instance fields need a DbSchema object, while
 * static ones are read through the class and shared.
 */
package com.torvinor.mohammad.sql_trial.model;

/**
 * Static names are shared by every instance. userEmail, userName, tradeInfoTable
 * and fallbackTable start as null.
 */
public class DbSchema {
    public String usersTable = "users";
    public String drugsTable = "drugs";
    public static String newDrugsTable = "newDrugs";
    public String userEmail;
    public String userName;
    public String tradeInfoTable;
    public static String fallbackTable;

    public static class UserColumns {
        public String nameColumn = "name";
        public String emailColumn = "email";
        public String uidColumn = "uid";
        public String purchasedColumn = "purchased";
        public String firstDateColumn = "first_date";
    }

    public static class DbConfig {
        public static String databaseName = "database";
    }
}
