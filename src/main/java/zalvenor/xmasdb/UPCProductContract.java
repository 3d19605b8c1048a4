/*
 * Names the upcproduct table's columns and their positions in PROJECTION, with the id slot at 0
 * and timestamp at 5.
 */
package zalvenor.xmasdb;

public class UPCProductContract {
    public static final String TABLE = "upcproduct";

    /**
     * The table declares no id column, so this maps to SQLite's implicit rowid, which a query can
     * still select by that name.
     */
    public static final String COLUMN_ID = "rowid";
    public static final String COLUMN_UPCCODE = "upccode";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_PRICE = "price";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    public static final int COLUMN_INDEX_ID = 0;
    public static final int COLUMN_INDEX_UPCCODE = 1;
    public static final int COLUMN_INDEX_NAME = 2;
    public static final int COLUMN_INDEX_DESCRIPTION = 3;
    public static final int COLUMN_INDEX_PRICE = 4;
    public static final int COLUMN_INDEX_TIMESTAMP = 5;

    public static final String [] PROJECTION = { COLUMN_ID, COLUMN_UPCCODE, COLUMN_NAME, COLUMN_DESCRIPTION,
                                                               COLUMN_PRICE, COLUMN_TIMESTAMP };
}
