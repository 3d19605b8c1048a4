package zalvenor.xmaslegacy;

import zalvenor.util.Encoder;

/**
 * The Class Gift represents a gift or a gift idea.
 */
public class Gift implements DataMapping {
	
	/** The Constant FIELDS_NAME. */
	public static String[] FIELDS_NAME = { "gift-name", "gift-description", "gift-ecost", "gift-acost", "gift-qty", "gift-wrap", "gift-ready" };
	
	/** The Constant XML_TYPE. */
	public static String[] XML_TYPE = { "main", "optional" }; 			

	/** The Constant INDEX_NULL. */
	public static int INDEX_NULL = -1;
	
	/** The Constant INDEX_NAME. */
	public static int INDEX_NAME = 0;
	
	/** The Constant INDEX_DESCRIPTION. */
	public static int INDEX_DESCRIPTION = 1;
	
	/** The Constant INDEX_ECOST. */
	public static int INDEX_ECOST = 2;
	
	/** The Constant INDEX_ACOST. */
	public static int INDEX_ACOST = 3;
	
	/** The Constant INDEX_QTY. */
	public static int INDEX_QTY = 4;	
	
	/** The Constant INDEX_WRAP. */
	public static int INDEX_WRAP = 5;		
			
	/** The Constant INDEX_READY. */
	public static int INDEX_READY = 6;


	
	/** The Constant XML_TAG. */
	public static String XML_TAG = "gift";
	
	/** The Constant XML_GROUP_TAG. */
	public static String XML_GROUP_TAG = "gifts"; 
	
	/** The Constant XML_GROUP_TAG_IDEAS. */
	public static String XML_GROUP_TAG_IDEAS = "ideas";
	
	/** The Constant XML_TRUE. */
	public static String XML_TRUE = "true";
	
	/** The Constant XML_FALSE. */
	public static String XML_FALSE = "false";
	
	/** The gift name. */
	private String name;
	
	/** The gift description. */
	private String description;
	
	/** The gift estimatedCost. */
	private double estimatedCost;
	
	/** The gift actualCost. */
	private double actualCost;
	
	/** The quantity. */
	private double quantity;
	
	/** The wrap. */
	private boolean wrap;
	
	/** The ready. */
	private boolean ready;
	
	
	/** The max size of gift name. */
	public static int MAX_NAME_SIZE = 20;
	
	/** The max size of gift description. */
	public static int MAX_DESCRIPTION_SIZE = 50;
	
	/** The min double value. */
	public static double MIN_DOUBLE = 1d;
	
	/**
	 * Instantiates a new gift.
	 */
	public Gift() {
		// Name and description start as "" because the setters call length() and would throw on
		// null. Quantity defaults to 1.
		setName("");
		setDescription("");
		setEstimatedCost(0);
		setActualCost(0);
		setQuantity(1);
		setWrap(false);
		setReady(false);
	}

	/**
	 * Gets the gift name.
	 * 
	 * @return the gift name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the gift name.
	 * 
	 * @param gift_name the new gift name
	 */
	public void setName(String gift_name) {
		String temp = gift_name;
		// Keeps only the first MAX_NAME_SIZE (20) characters, so a 25-character name loses its
		// last 5. A null argument throws NullPointerException.
		if (temp.length() > MAX_NAME_SIZE) {
			temp = temp.substring(0, MAX_NAME_SIZE);
		}
		name = temp;
	}

	/**
	 * Gets the gift description.
	 * 
	 * @return the gift description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the gift description.
	 * 
	 * @param gift_description the new gift description
	 */
	public void setDescription(String gift_description) {
		String temp = gift_description;
		// Keeps only the first MAX_DESCRIPTION_SIZE (50) characters. A null argument throws
		// NullPointerException.
		if (temp.length() > MAX_DESCRIPTION_SIZE) {
			temp = temp.substring(0, MAX_DESCRIPTION_SIZE);
		}		
		description = temp;
	}

	/**
	 * Gets the gift estimated cost.
	 * 
	 * @return the gift estimated cost
	 */
	public double getEstimatedCost() {
		return estimatedCost;
	}

	/**
	 * Sets the gift estimated cost.
	 * 
	 * @param estimated_cost the new gift estimated cost
	 */
	public void setEstimatedCost(double estimated_cost) {
		this.estimatedCost = estimated_cost;
	}

	/**
	 * Gets the gift actual cost.
	 * 
	 * @return the gift actual cost
	 */
	public double getActualCost() {
		return actualCost;
	}

	/**
	 * Sets the gift actual cost.
	 * 
	 * @param actual_cost the new gift actual cost
	 */
	public void setActualCost(double actual_cost) {
		this.actualCost = actual_cost;
	}

	/**
	 * Gets the gift quantity.
	 * 
	 * @return the gift quantity
	 */
	public double getQuantity() {
		return quantity;
	}

	/**
	 * Sets the gift quantity.
	 * 
	 * @param quantity the new gift quantity
	 */
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}	
		
	/**
	 * Checks if is ready.
	 * 
	 * @return true, if is ready
	 */
	public boolean isReady() {
		return ready;
	}
	
	/**
	 * Sets if the Gift is ready to share.
	 * 
	 * @param ready flag setting.
	 */
	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}
	
	public boolean isWrap() {
		return this.wrap;	
	}	
	
	/**
	 * Update internal data.
	 */
	public void update() {
		// Only ever sets ready, never clears it. An actual cost above MIN_DOUBLE (1) marks the
		// gift ready; a cost of exactly 1 or less leaves the flag unchanged.
		if (actualCost > Gift.MIN_DOUBLE) {
			setReady(true);
		}		
	}
	
	/**
	 * Adds the XML representation of the Gift data.
	 * 
	 * @param sb the sb
	 */
	public void addXML(StringBuilder sb) {
        // Writes one child element per field, named from FIELDS_NAME in index order, with each
        // value passed through Encoder.encode.
        sb.append("<" + XML_TAG + ">");
        for (int i = 0; i < getFieldCount(); i++) {
        	sb.append("<" + getFieldName(i) + ">");
        	sb.append(Encoder.encode(getFieldValue(i)));
        	sb.append("</" + getFieldName(i) + ">");        	
        }
        sb.append("</" + XML_TAG + ">");		
	}
	
	/**
	 * Gets the field count in the field name array representation.
	 * 
	 * @return the field count.
	 */	
	public int getFieldCount() {
		return FIELDS_NAME.length;
	}
	
	/**
	 * Gets the field index in the field name array representation.
	 * 
	 * @param fieldname the field name.
	 * 
	 * @return the field index
	 */
	public int getFieldIndex(String fieldname) {
		// The comparison ignores case. The result is INDEX_NULL (-1) when no name matches.
		int index = INDEX_NULL;
		
		for (int i = 0; i < FIELDS_NAME.length; i++) {
			if (fieldname.equalsIgnoreCase(FIELDS_NAME[i])) {
				index = i; 
			}
		}
		return index;
	}
	
	/**
	 * Gets the field name with the field index.
	 * 
	 * @param fieldindex the field index.
	 * 
	 * @return the field name
	 */
	public String getFieldName(int fieldindex) {
		// An index outside 0 to FIELDS_NAME.length - 1 throws ArrayIndexOutOfBoundsException.
		return FIELDS_NAME[fieldindex];
	}
	
	/**
	 * Gets the field value with the field index.
	 * 
	 * @param fieldindex the field index.
	 * 
	 * @return the field value
	 */
	public String getFieldValue(int fieldindex) {
		// Numbers go through Double.toString, so a cost of 5 becomes "5.0". An unknown index gives
		// null.
		return  fieldindex == INDEX_NAME ? getName() :
				fieldindex == INDEX_DESCRIPTION ? getDescription() :
				fieldindex == INDEX_ECOST ?  Double.toString(getEstimatedCost()) :
				fieldindex == INDEX_ACOST ?  Double.toString(getActualCost()) :
				fieldindex == INDEX_QTY ?  Double.toString(getQuantity()) :
				fieldindex == INDEX_WRAP ? (isWrap() ? XML_TRUE : XML_FALSE) :
				fieldindex == INDEX_READY ? (isReady() ? XML_TRUE : XML_FALSE) :
				null;
	}
	
	/**
	 * Sets the field value with the field name.
	 * 
	 * @param fieldname the field name.
	 * @param value the value.
	 */
	public void setFieldValue(String fieldname, String value) {
		// Unknown field names are ignored. Numeric fields throw NumberFormatException when the
		// text does not parse.
		int fieldindex = getFieldIndex(fieldname);
		if (fieldindex != INDEX_NULL) {
			if (fieldindex == INDEX_NAME) { setName(value); }
			if (fieldindex == INDEX_DESCRIPTION) { setDescription(value); }
			if (fieldindex == INDEX_ECOST) { setEstimatedCost(Double.parseDouble(value)); }
			if (fieldindex == INDEX_ACOST) { setActualCost(Double.parseDouble(value)); }
			if (fieldindex == INDEX_QTY) { setQuantity(Double.parseDouble(value)); }
			// Any text other than "true", in any case, clears the flag.
			if (fieldindex == INDEX_WRAP) { if (value.equalsIgnoreCase(XML_TRUE)) { 
				setWrap(true);
			} else {
				setWrap(false);
			} }
			if (fieldindex == INDEX_READY) { if (value.equalsIgnoreCase(XML_TRUE)) { 
				setReady(true);
			} else {
				setReady(false);
			} }
		}
	}
}
