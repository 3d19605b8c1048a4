/*
 * Names the owner table, whose two columns are the id and name, with their positions in
 * PROJECTION.
 */
package zalvenor.xmasdb;

public class OwnerContract {
    public static final String TABLE = "owner";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";

    public static final int COLUMN_INDEX_ID = 0;
    public static final int COLUMN_INDEX_NAME = 1;
    public static final String[] PROJECTION = { COLUMN_ID, COLUMN_NAME };
}
