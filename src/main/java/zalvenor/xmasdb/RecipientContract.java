/*
 * Names the recipient table's eight columns and gives each one's position within PROJECTION, so
 * RecipientTable's schema and cursor reads use the same strings and indices.
 */
package zalvenor.xmasdb;

public class RecipientContract {
    public static final String TABLE = "recipient";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_AGERANGE = "agerange";
    public static final String COLUMN_BUDGET = "budget";
    public static final String COLUMN_SHIP = "ship";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_BIRTHDAY = "birthday";

    /**
     * These indices match PROJECTION's order, from id at 0 to birthday at 7; they are valid only
     * for cursors queried with that exact array.
     */
    public static final int COLUMN_INDEX_ID = 0;
    public static final int COLUMN_INDEX_NAME = 1;
    public static final int COLUMN_INDEX_AGERANGE = 2;
    public static final int COLUMN_INDEX_BUDGET = 3;
    public static final int COLUMN_INDEX_SHIP = 4;
    public static final int COLUMN_INDEX_CATEGORY = 5;
    public static final int COLUMN_INDEX_GENDER = 6;
    public static final int COLUMN_INDEX_BIRTHDAY = 7;
    public static final String[] PROJECTION = { COLUMN_ID, COLUMN_NAME, COLUMN_AGERANGE, COLUMN_BUDGET,
                                                COLUMN_SHIP, COLUMN_CATEGORY, COLUMN_GENDER, COLUMN_BIRTHDAY };
}
