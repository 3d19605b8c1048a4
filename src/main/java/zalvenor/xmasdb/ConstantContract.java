/*
 * Names the constant table, its columns and the cursor position each takes under PROJECTION; the
 * id column maps to SQLite's implicit rowid.
 */
package zalvenor.xmasdb;

public class ConstantContract {
    public static final String TABLE = "constant";

    public static final String COLUMN_ID = "rowid";
    public static final String COLUMN_KEY = "vkey";
    public static final String COLUMN_VALUE = "value";

    public static final int COLUMN_INDEX_ID = 0;
    public static final int COLUMN_INDEX_KEY = 1;
    public static final int COLUMN_INDEX_VALUE = 2;

    public static final String [] PROJECTION = { COLUMN_ID, COLUMN_KEY, COLUMN_VALUE };
}
