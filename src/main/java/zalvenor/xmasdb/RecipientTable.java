/*
 * Creates, recreates and validates the recipient table. onCreate runs a schema built from
 * RecipientContract names; onUpgrade drops the table whatever the old and new versions are, then
 * calls onCreate, so stored recipients are lost. checkColumns tests a requested projection against
 * the schema's column names.
 */
package zalvenor.xmasdb;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.HashSet;

public class RecipientTable {
    /**
     * Age range, ship, category, gender and birthday are all stored as integers, and no column but
     * the id accepts null.
     */
    private static final String DATABASE_CREATE =
            "create table " + RecipientContract.TABLE +
                    "(" + RecipientContract.COLUMN_ID + " integer primary key autoincrement, "
                        + RecipientContract.COLUMN_NAME + " text not null,"
                        + RecipientContract.COLUMN_AGERANGE + " integer not null,"
                        + RecipientContract.COLUMN_BUDGET + " real not null,"
                        + RecipientContract.COLUMN_SHIP + " integer not null,"
                        + RecipientContract.COLUMN_CATEGORY + " integer not null,"
                        + RecipientContract.COLUMN_GENDER + " integer not null,"
                        + RecipientContract.COLUMN_BIRTHDAY + " integer not null);";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + RecipientContract.TABLE);
        onCreate(database);
    }

    /**
     * An empty array passes because containsAll on an empty set is true; a request such as {name,
     * email} throws because email is not in the list.
     */
    public static void checkColumns(String[] projection) {
        String[] available = {RecipientContract.COLUMN_NAME, RecipientContract.COLUMN_AGERANGE, RecipientContract.COLUMN_BUDGET,
                              RecipientContract.COLUMN_SHIP, RecipientContract.COLUMN_CATEGORY, RecipientContract.COLUMN_GENDER,
                              RecipientContract.COLUMN_BIRTHDAY, RecipientContract.COLUMN_ID };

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
