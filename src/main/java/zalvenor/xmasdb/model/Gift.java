package zalvenor.xmasdb.model;

/**
 * Class <code>Gift</code> is a gift or an idea for one recipient.
 */
public class Gift {
	private long id;
	private String name;
	private String description;
	private double budget;
	private double actual;
	private int quantity;
	private boolean wrap;
	private boolean ready;
	private boolean idea;
	private long store;
	private long owner;

	/**
	 * Constructor to generate a Gift with an specific id.
	 * @param id
	 */
	public Gift(long id) {
		this.id = id;
		// Empty texts rather than null, since the gift table takes no null name or description.
		this.name = "";
		this.description = "";
		this.quantity = 1;
		this.store = DataService.ID_NULL;
		this.owner = DataService.ID_DEFAULTOWNER;
	}

	/**
	 * Constructor to generate a Gift without id, the repository gives it one.
	 */
	public Gift() {
		this(DataService.NEWRECORD_ID);
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getBudget() {
		return budget;
	}

	public void setBudget(double budget) {
		this.budget = budget;
	}

	public double getActual() {
		return actual;
	}

	public void setActual(double actual) {
		this.actual = actual;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public boolean isWrap() {
		return wrap;
	}

	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isIdea() {
		return idea;
	}

	public void setIdea(boolean idea) {
		this.idea = idea;
	}

	public long getStore() {
		return store;
	}

	public void setStore(long store) {
		this.store = store;
	}

	public long getOwner() {
		return owner;
	}

	public void setOwner(long owner) {
		this.owner = owner;
	}
}
