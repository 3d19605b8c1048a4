/*
 * Builds the owner table with an autoincrement integer id, so SQLite does not hand a deleted
 * owner's id to a new one, and rebuilds it on a version change.
 */
package zalvenor.xmasdb;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema of the owner table; the column names come from OwnerContract.
 */
public class OwnerTable {
    private static final String DATABASE_CREATE =
            "create table " + OwnerContract.TABLE +
                    "(" + OwnerContract.COLUMN_ID + " integer primary key autoincrement, "
                        + OwnerContract.COLUMN_NAME + " text not null);";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Both version numbers are ignored: any change drops every stored owner and recreates the
     * table empty.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + OwnerContract.TABLE);
        onCreate(database);
    }
}
