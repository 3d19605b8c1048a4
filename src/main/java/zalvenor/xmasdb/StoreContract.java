/*
 * Names the store table and its columns, with latitude and longitude stored under the short names
 * lat and lon; each index is the column's position in PROJECTION.
 */
package zalvenor.xmasdb;

public class StoreContract {
    public static final String TABLE = "store";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_LATITUDE = "lat";
    public static final String COLUMN_LONGITUDE = "lon";

    public static final int COLUMN_INDEX_ID = 0;
    public static final int COLUMN_INDEX_NAME = 1;
    public static final int COLUMN_INDEX_LATITUDE = 2;
    public static final int COLUMN_INDEX_LONGITUDE = 3;

    public static final String[] PROJECTION = { COLUMN_ID, COLUMN_NAME, COLUMN_LATITUDE, COLUMN_LONGITUDE };
}
