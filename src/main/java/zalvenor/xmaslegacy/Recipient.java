package zalvenor.xmaslegacy;

import zalvenor.util.Encoder;

import java.util.ArrayList;

/**
 * The Class Recipient.
 */
public class Recipient implements DataMapping {

	/** The Constant AGERANGE_SIZE. */
	private static final int AGERANGE_SIZE = 10;
	
	/** The Constant AGE_RANGE. */
	public static String[] AGE_RANGE = new String[AGERANGE_SIZE];
	
	/** The max recipient name size. */
	public static int MAX_NAME_SIZE = 20;
	
	/** The max gifts size. */
	public static int MAX_GIFTS_SIZE = 100;
	
	/** The Constant FIELDS_NAME. */
	public static String[] FIELDS_NAME = { "recipient-name", "recipient-age", "recipient-budget", "recipient-ship", "recipient-category" };

	/** The Constant INDEX_NULL. */
	public static int INDEX_NULL = -1;
	
	/** The Constant INDEX_NAME. */
	public static int INDEX_NAME = 0;
	
	/** The Constant INDEX_AGERANGE. */
	public static int INDEX_AGERANGE = 1;
	
	/** The Constant INDEX_BUDGET. */
	public static int INDEX_BUDGET = 2;
	
	/** The Constant INDEX_SHIP. */
	public static int INDEX_SHIP = 3;
	
	/** The Constant INDEX_CATEGORY. */
	public static int INDEX_CATEGORY = 4;

	/** The Constant XML_TAG. */
	public static String XML_TAG = "recipient";
	
	/** The Constant XML_GROUP_TAG. */
	public static String XML_GROUP_TAG = "recipients";

	/** The Constant XML_TRUE. */
	public static String XML_TRUE = "true";
	
	/** The Constant XML_FALSE. */
	public static String XML_FALSE = "false";

	/** The name. */
	private String name;
	
	/** The age range, */
	private int ageRange;
	
	/** The budget. */
	private double budget;
	
	/** The ship. */
	private boolean ship;
	
	/** The category. */
	private int category;
	
	/** The actual expense cost. */
	private double actual;
	
	/** The Total gifts. */
	private int totalgifts;
	
	/** The difference between budget and actual cost. */
	private double difference;
	
	/** The maximum gift actual cost. */
	private double maxactual;
	
	/** The ready. */
	private boolean ready;
	
	/** The gifts. */
	private ArrayList<Gift> gifts;
	
	/** The ideas. */
	private ArrayList<Gift> ideas;
	
	/**
	 * Instantiates a new recipient.
	 */
	public Recipient() {
		setName("");
		// 0 is within AGE_RANGE's 10 slots, so setAgeRange accepts it.
		setAgeRange(0);
		setBudget(0);
		setCategory(0);
		setShip(false);
		
		gifts = new ArrayList<Gift>();
		ideas = new ArrayList<Gift>();
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param recipient_name the new name
	 */
	public void setName(String recipient_name) {
		String temp = recipient_name;
		// Keeps only the first MAX_NAME_SIZE (20) characters. A null argument throws
		// NullPointerException.
		if (temp.length() > MAX_NAME_SIZE) {
			temp = temp.substring(0, MAX_NAME_SIZE);
		}
		name = temp;
	}

	/**
	 * Gets the age range.
	 * 
	 * @return the age range index value
	 */
	public int getAgeRange() {
		return ageRange;
	}

	/**
	 * Sets the age range.
	 * 
	 * @param ageRange_index the new age range index value
	 */
	public void setAgeRange(int ageRange_index) {
		// Values outside 0 to 9 are dropped silently, and the previous age range stays.
		if (ageRange_index >= 0 && ageRange_index < AGE_RANGE.length) {
			ageRange = ageRange_index;
		}
	}
	
	/** The budget. */
	public double getBudget() {
		return budget;
	}

	/**
	 * Sets the budget.
	 * 
	 * @param d the new budget
	 */
	public void setBudget(double d) {
		this.budget = d;
	}

	/**
	 * Checks if the recipient needs to be shipped.
	 * 
	 * @return true, if to be shipped
	 */
	public boolean isShip() {
		return ship;
	}

	/**
	 * Sets the ship.
	 * 
	 * @param ship true, if to be shipped, otherwise false
	 */
	public void setShip(boolean ship) {
		this.ship = ship;
	}

	/**
	 * Gets the category.
	 * 
	 * @return the category index value
	 */
	public int getCategory() {
		return category;
	}

	/**
	 * Sets the category.
	 * 
	 * @param category_index the new category index value
	 */
	public void setCategory(int category_index) {
		this.category = category_index;
	}
		
	
	/**
	 * Adds a Gift.
	 * 
	 * @return Gift the gift added
	 */
	public Gift addGift() {
		// Appends an empty gift and returns it, so the caller fills in its fields afterwards.
		Gift gift = new Gift();
		gifts.add(gift);
		return gift;		
	}
	
	/**
	 * Gets the Gift at determined position.
	 * 
	 * @param position of the gift.
	 * 
	 * @return Gift the gift at the position
	 */
	public Gift getGift(int position) {
		Gift gift = null;
		// An out-of-range position returns null instead of throwing.
		if (position >= 0 && position < gifts.size()) {
			gift = gifts.get(position);
		}
		return gift;
	}
	
	/**
	 * Deletes the Gift at determined position.
	 * 
	 * @param position of the gift.
	 */
	public void deleteGift(int position) {
		// An out-of-range position is ignored.
		if (position >= 0 && position < gifts.size()) {
			gifts.remove(position);
		}
	}

	/**
	 * Clear all gifts.
	 */
	public void clearAllGifts() {
		gifts.clear();
	}

	/**
	 * Gets the gift count.
	 * 
	 * @return gift count
	 */
	public int getGiftCount() {
		return gifts.size();
	}

	
	/**
	 * Adds an Idea Gift.
	 * 
	 * @return Gift the gift idea added
	 */
	public Gift addIdea() {
		Gift idea = new Gift();
		ideas.add(idea);
		return idea;		
	}
	
	/**
	 * Gets the Idea Gift at determined position.
	 * 
	 * @param position of the idea.
	 * 
	 * @return Gift the gift idea at the position
	 */	
	public Gift getIdea(int position) {
		Gift idea = null;
		if (position >= 0 && position < ideas.size()) {
			idea = ideas.get(position);
		}
		return idea;
	}
	
	/**
	 * Deletes the Idea Gift at determined position.
	 * 
	 * @param position of the idea to be deleted.
	 */	
	public void deleteIdea(int position) {
		if (position >= 0 && position < ideas.size()) {
			ideas.remove(position);
		}
	}
	
	/**
	 * Clear all idea gifts.
	 */
	public void clearAllIdeas() {
		ideas.clear();
	}

	/**
	 * Gets the idea count.
	 * 
	 * @return gift idea count
	 */
	public int getIdeaCount() {
		return ideas.size();
	}	

	/**
	 * Makes all the calculations (ready state, total gifts, total actual, difference and maximum gift cost).
	 */
	public void update() {
		// Only gifts are counted here; ideas never affect the totals. Only ready gifts contribute
		// to the count, the sum and the maximum.
		boolean uready = false;
		int utotal = 0; 
		double uactual = 0;
		double max = 0;
		
		for (int i = 0; i < gifts.size(); i++) {
			Gift gift = gifts.get(i);
			// Updating the gift first lets a cost above 1 mark it ready before the readiness check
			// below.
			gift.update();
			if (gift.isReady()) {
				uready = true;
				utotal++;
				uactual += gift.getActualCost();
				if (max < gift.getActualCost()) { max = gift.getActualCost(); }
			}
		}
		totalgifts = utotal;
		actual = uactual;
		ready = uready;
		// A negative value means over budget. For example, a budget of 50 with 62 spent gives -12.
		difference = budget - actual;
		maxactual = max;
	}
	
	/**
	 * Checks if is there is a Gift in ready state.
	 * 
	 * @return true, if is ready state.
	 */
	public boolean isReady() {
		// This getter and the totals below hold the values from the last update() call. Changing
		// gifts afterwards does not refresh them.
		return ready;
	}
	
	/**
	 * Gets the actual.
	 * 
	 * @return the actual
	 */
	public double getActual() {
		return this.actual;
	}
	
	/**
	 * Gets the total gifts.
	 * 
	 * @return the total gifts
	 */
	public int getTotalgifts() {
		return this.totalgifts;
	}
	
	/**
	 * Gets the difference.
	 * 
	 * @return the difference
	 */
	public double getDifference() {
		return this.difference;
	}
	
	/**
	 * Gets the maxactual.
	 * 
	 * @return the maxactual
	 */
	public double getMaxactual() {
		return this.maxactual;
	}

	/**
	 * Adds the XML representation of the Recipient data.
	 * 
	 * @param sb the sb
	 */
	public void addXML(StringBuilder sb) {
        // Writes the fields first, then the gifts group, then the ideas group. Both groups are
        // written even when empty. SAXXmas uses the group start tags to decide which list each
        // gift goes into.
        sb.append("<" + XML_TAG + ">");
        for (int i = 0; i < getFieldCount(); i++) {
        	sb.append("<" + getFieldName(i) + ">");
        	sb.append(Encoder.encode(getFieldValue(i)));
        	sb.append("</" + getFieldName(i) + ">");        	
        }
        sb.append("<" + Gift.XML_GROUP_TAG + ">");
        for (int i = 0; i < gifts.size(); i++) {
        	// i stays below gifts.size(), so getGift never returns null here.
        	getGift(i).addXML(sb);
        }
        sb.append("</" + Gift.XML_GROUP_TAG + ">");   
        sb.append("<" + Gift.XML_GROUP_TAG_IDEAS + ">");
        for (int i = 0; i < ideas.size(); i++) {
        	getIdea(i).addXML(sb);
        }
        sb.append("</" + Gift.XML_GROUP_TAG_IDEAS + ">");           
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
		return fieldindex == INDEX_NAME ? getName() :
		 fieldindex == INDEX_AGERANGE ? Integer.toString(getAgeRange()) :
		 fieldindex == INDEX_BUDGET ?  Double.toString(getBudget()) :
		 fieldindex == INDEX_SHIP ? (isShip() ? XML_TRUE : XML_FALSE) :
		 fieldindex == INDEX_CATEGORY ? Integer.toString(getCategory()) :
		 null;
	}
	
	/**
	 * Sets the field value with the field name.
	 * 
	 * @param fieldname the field name.
	 * @param value the value.
	 */
	public void setFieldValue(String fieldname, String value) {
		int fieldindex = getFieldIndex(fieldname);
		// Indexes are never below INDEX_NULL, so this is the same test as != INDEX_NULL.
		if (fieldindex > INDEX_NULL) {
			if (fieldindex == INDEX_NAME) { setName(value); }
			// Non-numeric text throws NumberFormatException. An out-of-range number is dropped by
			// setAgeRange.
			if (fieldindex == INDEX_AGERANGE) { setAgeRange(Integer.parseInt(value)); }
			if (fieldindex == INDEX_BUDGET) { setBudget(Double.parseDouble(value)); }
			if (fieldindex == INDEX_SHIP) { if (value.equalsIgnoreCase(XML_TRUE)) { 
				setShip(true);
			} else {
				setShip(false);
			} }
			if (fieldindex == INDEX_CATEGORY) { setCategory(Integer.parseInt(value)); }
		}
	}
}
