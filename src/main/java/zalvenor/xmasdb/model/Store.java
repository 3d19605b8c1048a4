/*
 * Holds a store's id and name, fixed at construction. Latitude and longitude stay 0 until their
 * setters are called.
 */
package zalvenor.xmasdb.model;

public class Store {
	private long id;
	private String name;
	private double lat;
	private double lon;

	public Store(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
}
