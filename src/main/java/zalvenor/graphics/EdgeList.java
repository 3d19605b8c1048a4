/*
 * Holds line segments as two parallel endpoint lists, where index i of both lists forms segment i.
 */
package zalvenor.graphics;

import java.util.ArrayList;

public class EdgeList {
	final ArrayList<pt> pointsA = new ArrayList<pt>();
	final ArrayList<pt> pointsB = new ArrayList<pt>();
	
	public void clear() {
		pointsA.clear();
		pointsB.clear();
	}
	/**
	 * Adding to both lists together keeps them the same length.
	 */
	public void addPoints(pt ptA, pt ptB) {
		pointsA.add(ptA);
		pointsB.add(ptB);
	}
	public ArrayList<pt> getPointsA() {
		return pointsA;
	}
	public ArrayList<pt> getPointsB() {
		return pointsB;
	}
	
}
