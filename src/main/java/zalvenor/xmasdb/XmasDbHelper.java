/*
 * Opens the app's SQLite database through one shared helper and hands schema work to each table
 * class. SQLiteOpenHelper calls onCreate for a new database file and onUpgrade when the stored
 * version is below DATABASE_VERSION.
 */
package zalvenor.xmasdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class XmasDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "xmastable.db";
    private static final int DATABASE_VERSION = 11;
    private static XmasDbHelper mInstance = null;

    private XmasDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the helper on the first call and returns that same instance afterwards; the ctx of
     * any later call is ignored.
     */
    public static XmasDbHelper getInstance(Context ctx) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            mInstance = new XmasDbHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        GiftTable.onCreate(db);
        OwnerTable.onCreate(db);
        RecipientTable.onCreate(db);
        StoreTable.onCreate(db);
        ConstantTable.onCreate(db);
        UPCProductTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GiftTable.onUpgrade(db, oldVersion, newVersion);
        OwnerTable.onUpgrade(db, oldVersion, newVersion);
        RecipientTable.onUpgrade(db, oldVersion, newVersion);
        StoreTable.onUpgrade(db, oldVersion, newVersion);
        ConstantTable.onUpgrade(db, oldVersion, newVersion);
        UPCProductTable.onUpgrade(db, oldVersion, newVersion);
    }
}
