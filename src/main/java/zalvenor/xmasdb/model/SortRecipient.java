/*
 * Pairs recipient sort choices with SQL ordering terms; GIFT carries null instead.
 */
package zalvenor.xmasdb.model;

public enum SortRecipient {
	NAME("NAME COLLATE NOCASE ASC"),
	AGE("AGERANGE ASC"),
	GIFT(null);

	private String value;

	private SortRecipient(String value) {
		this.value = value;
	}
	
	public String getSort() {
		return value;
	}
}
