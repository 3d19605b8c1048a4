package zalvenor.xmasdb;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema of the key/value constant table. It declares no id column: ConstantContract reads
 * SQLite's implicit rowid.
 */
public class ConstantTable {
    private static final String DATABASE_CREATE =
            "create table " + ConstantContract.TABLE +
                    "(" + ConstantContract.COLUMN_KEY + " text not null, "
                        + ConstantContract.COLUMN_VALUE + " text not null);";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Any version change drops the table, so categories and the password start again from the
     * defaults.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + ConstantContract.TABLE);
        onCreate(database);
    }
}
