/*
 * Maps booleans to 1/0 integers and back; only 1 reads as true.
 */
package zalvenor.xmasdb.model;

public class DBUtils {
	public static int integerFromBoolean(boolean value) {
		return value ? 1 : 0;
	}
	
	public static boolean booleanFromInt(int i) {
		return i == 1;
	}
}
