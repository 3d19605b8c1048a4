/*
 * Static helpers that read string arrays from the app's resources and turn a double into
 * whole-number text.
 */
package zalvenor.xmasservice;

import android.content.Context;

import zalvenor.xmaslist.R;

public class ServiceUtils {

    public static String[] getCategories(Context ctx) {
    	return ctx.getResources().getStringArray(R.array.array_category);
    }

    public static String[] getAgeRanges(Context ctx) {
    	return ctx.getResources().getStringArray(R.array.array_agerange);
    }
    
    public static String[] getDropdownMenuStrings(Context ctx) {
        return ctx.getResources().getStringArray(R.array.array_dropdownactionbar);
    }

    /**
     * Math.round rounds halves toward positive infinity, so 2.5 gives "3" but -2.5 gives "-2"; the
     * long result is narrowed to int before it is formatted.
     */
    public static String getRounded(double value) {
        return Integer.toString((int) Math.round(value));
    }

}
