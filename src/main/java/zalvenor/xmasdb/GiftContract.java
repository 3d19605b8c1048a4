/*
 * Names the gift table and its twelve columns so that table creation, column checks and cursor
 * reads share one spelling; each COLUMN_INDEX value is that column's position in PROJECTION.
 */
package zalvenor.xmasdb;

public class GiftContract {
    public static final String TABLE = "gift";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_BUDGET = "budget";
    public static final String COLUMN_ACTUAL = "actual";
    public static final String COLUMN_QUANTITY = "quantity";
    public static final String COLUMN_WRAP = "wrap";
    public static final String COLUMN_READY = "ready";
    public static final String COLUMN_IDEA = "idea";
    public static final String COLUMN_RECIPIENT = "recipient";
    public static final String COLUMN_STORE = "store";
    public static final String COLUMN_OWNER = "owner";

    /**
     * These positions hold only when a query uses PROJECTION as its column list; reordering
     * PROJECTION without renumbering these would make cursor reads return the wrong columns.
     */
    public static final int COLUMN_INDEX_ID = 0;
    public static final int COLUMN_INDEX_NAME = 1;
    public static final int COLUMN_INDEX_DESCRIPTION = 2;
    public static final int COLUMN_INDEX_BUDGET = 3;
    public static final int COLUMN_INDEX_ACTUAL = 4;
    public static final int COLUMN_INDEX_QUANTITY = 5;
    public static final int COLUMN_INDEX_WRAP = 6;
    public static final int COLUMN_INDEX_READY = 7;
    public static final int COLUMN_INDEX_IDEA = 8;
    public static final int COLUMN_INDEX_RECIPIENT = 9;
    public static final int COLUMN_INDEX_STORE = 10;
    public static final int COLUMN_INDEX_OWNER = 11;
    /**
     * Lists the columns in the order the COLUMN_INDEX constants expect, from id at 0 to owner at
     * 11.
     */
    public static final String[] PROJECTION = { COLUMN_ID, COLUMN_NAME, COLUMN_DESCRIPTION, COLUMN_BUDGET, COLUMN_ACTUAL,
                                                COLUMN_QUANTITY, COLUMN_WRAP, COLUMN_READY, COLUMN_IDEA, COLUMN_RECIPIENT,
                                                COLUMN_STORE, COLUMN_OWNER };
}
