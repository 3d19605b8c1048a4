package zalvenor.xmasdb.model;

/**
 * A key/value setting kept in the constant table (categories, password, email).
 */
public class XmasConstant {
	private long id;
	private String key;
	private String value;

	/**
	 * A constant not yet in the repository; saving it inserts a row.
	 */
	public XmasConstant(String key) {
		this(DataService.NEWRECORD_ID, key);
	}

	public XmasConstant(long id, String key) {
		this.id = id;
		this.key = key;
		this.value = "";
	}

	public long getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
