/*
 * Holds one owner's id and name, fixed at construction with no setters.
 */
package zalvenor.xmasdb.model;

public class Owner {
	private long id;
	private String name;

	public Owner(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
