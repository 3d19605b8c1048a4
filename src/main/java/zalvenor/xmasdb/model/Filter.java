package zalvenor.xmasdb.model;

public class Filter {
	Integer[] categories = null;
	Integer[] ageranges = null;
	String whereClause = null;
	
	public void setCategories(Integer[] categories) {
		this.categories = categories;
	}
	
	public void setAgeranges(Integer[] ageranges) {
		this.ageranges = ageranges;
	}
	
	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}
	
	/**
	 * Returns null when nothing is set; categories, age ranges and the where clause are joined
	 * with AND. An empty array gives an IN () that matches nothing.
	 */
	public String getFilterString() {
		String filter = null;
		if (categories != null) {
			filter = "CATEGORY IN (";
			for (int i = 0; i < categories.length; i++) {
				filter += categories[i] + ",";
			}
			// Drops the trailing comma, so {2, 5} gives "CATEGORY IN (2,5)".
			if (categories.length > 0)
				filter = filter.substring(0, filter.length() - 1);
			filter += ")";
		}
		if (ageranges != null) {
			if (filter != null) {
				filter += " AND AGERANGE IN (";
			}
			else {
				filter = "AGERANGE IN (";
			}
			for (int i = 0; i < ageranges.length; i++) {
				filter += ageranges[i] + ",";
			}
			if (ageranges.length > 0)
				filter = filter.substring(0, filter.length() - 1);
			filter += ")";
		}
		if (whereClause != null) {
			if (filter != null) {
				filter += " AND " + whereClause;
			}
			else {
				filter = whereClause;
			}
		}
		return filter;		
	}
}
