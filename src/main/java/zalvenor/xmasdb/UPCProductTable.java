/*
 * Creates, recreates and validates the upcproduct table, keyed by UPC code. onUpgrade drops the
 * table and calls onCreate, so stored products are lost on any version change; checkColumns
 * rejects projections with names outside the schema plus rowid.
 */
package zalvenor.xmasdb;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.HashSet;

public class UPCProductTable {
    /**
     * The UPC code is a text primary key, so a second insert with the same code fails the
     * uniqueness constraint; keeping it text preserves leading zeros, so 012345 stays six
     * characters rather than becoming 12345.
     */
    private static final String DATABASE_CREATE =
            "create table " + UPCProductContract.TABLE +
                    "(" + UPCProductContract.COLUMN_UPCCODE + " text primary key not null, "
                        + UPCProductContract.COLUMN_NAME + " text not null, "
                        + UPCProductContract.COLUMN_DESCRIPTION + " text not null, "
                        + UPCProductContract.COLUMN_PRICE + " real not null, "
                        + UPCProductContract.COLUMN_TIMESTAMP + " integer not null" + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + UPCProductContract.TABLE);
        onCreate(database);
    }

    /**
     * rowid is listed as available even though the schema never declares it, because SQLite
     * supplies it on this table.
     */
    public static void checkColumns(String[] projection) {
        String[] available = {UPCProductContract.COLUMN_UPCCODE, UPCProductContract.COLUMN_NAME,
                              UPCProductContract.COLUMN_DESCRIPTION, UPCProductContract.COLUMN_PRICE,
                              UPCProductContract.COLUMN_TIMESTAMP, UPCProductContract.COLUMN_ID };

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
