/*
 * Creates, recreates and validates the store table. onUpgrade drops it and calls onCreate again,
 * which discards every stored store; checkColumns throws IllegalArgumentException when a
 * projection names anything but id, name, lat or lon.
 */
package zalvenor.xmasdb;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.HashSet;

public class StoreTable {
    /**
     * Latitude and longitude are required real columns, so a store cannot be inserted without
     * coordinates.
     */
    private static final String DATABASE_CREATE =
            "create table " + StoreContract.TABLE +
                    "(" + StoreContract.COLUMN_ID + " integer primary key autoincrement, "
                        + StoreContract.COLUMN_NAME + " text not null,"
                        + StoreContract.COLUMN_LATITUDE + " real not null,"
                        + StoreContract.COLUMN_LONGITUDE + " real not null);";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + StoreContract.TABLE);
        onCreate(database);
    }

    public static void checkColumns(String[] projection) {
        String[] available = { StoreContract.COLUMN_NAME, StoreContract.COLUMN_LATITUDE,
                               StoreContract.COLUMN_LONGITUDE, StoreContract.COLUMN_ID };
        // A null projection skips the check entirely; SQLiteDatabase queries treat a null column
        // list as all columns.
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
