/*
 * Creates, recreates and validates the gift table in a SQLite database. The schema string is built
 * from GiftContract names, onCreate runs it, and onUpgrade drops the table and runs onCreate
 * again, so any upgrade discards stored gifts. checkColumns lets a caller reject a projection
 * naming a column the schema lacks.
 */
package zalvenor.xmasdb;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.HashSet;

public class GiftTable {
    /**
     * Every column except the id is not null, so an insert must supply all eleven others; SQLite
     * assigns the autoincrement id.
     */
    private static final String DATABASE_CREATE =
            "create table " + GiftContract.TABLE +
                "(" + GiftContract.COLUMN_ID + " integer primary key autoincrement, "
                    + GiftContract.COLUMN_NAME + " text not null,"
                    + GiftContract.COLUMN_DESCRIPTION + " text not null,"
                    + GiftContract.COLUMN_BUDGET + " real not null,"
                    + GiftContract.COLUMN_ACTUAL + " real not null,"
                    + GiftContract.COLUMN_QUANTITY + " integer not null,"
                    + GiftContract.COLUMN_WRAP + " integer not null,"
                    + GiftContract.COLUMN_READY + " integer not null,"
                    + GiftContract.COLUMN_IDEA + " integer not null,"
                    + GiftContract.COLUMN_RECIPIENT + " integer not null,"
                    + GiftContract.COLUMN_STORE + " integer not null,"
                    + GiftContract.COLUMN_OWNER + " integer not null);";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The drop must come first because the create statement has no IF NOT EXISTS and would
        // fail on an existing table.
        database.execSQL("DROP TABLE IF EXISTS " + GiftContract.TABLE);
        onCreate(database);
    }

    /**
     * Throws IllegalArgumentException when any requested name is outside the known columns; a null
     * projection passes, and duplicate names collapse in the set, so they pass too.
     */
    public static void checkColumns(String [] projection) {
        String[] available = {GiftContract.COLUMN_NAME, GiftContract.COLUMN_DESCRIPTION, GiftContract.COLUMN_BUDGET,
                              GiftContract.COLUMN_ACTUAL, GiftContract.COLUMN_QUANTITY, GiftContract.COLUMN_WRAP,
                              GiftContract.COLUMN_READY, GiftContract.COLUMN_IDEA, GiftContract.COLUMN_RECIPIENT,
                              GiftContract.COLUMN_STORE, GiftContract.COLUMN_OWNER, GiftContract.COLUMN_ID };
        if(projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // check if all columns which are requested are available
            if(!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }
}
