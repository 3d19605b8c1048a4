package zalvenor.graphics;

import android.util.Log;

public class Collision {
	// Border sizes (in units of ssu) that bound the area where the disks move.
	public static final float WIDTH_BORDER = 24.0f;
	public static final float TOP_BORDER = 44.5f;
	public static final float LOW_BORDER = 0.0f;

	// This class defines a collision zone between the Line AB and a Linear 
	//   Movement define as P + tV. P is near when it is on the line, when its velocity is zero,
	//   or when v points from P's side of AB toward the line.
	public static boolean isNear( pt P, vec v, pt A, pt B )
	{
		// The signs of the two determinants tell P's side of AB and the side v points to; they
		// stay exact however close P is to the line.
		vec AB = CF.V(A,B);
		return CF.det(AB, CF.V(A,P)) * CF.det(AB, v) <= 0;
	}	
	
	// Will detect if Linear Movement  P + tV collides with line AB
	public static boolean isCollision( pt P, vec v, pt A, pt B )
	{
		// Will detect if Line_AB divides P and it is approaching
		vec AP = CF.V(P,A), BP = CF.V(P,B); 
		
		// The product is negative only when the two determinants have opposite signs; a zero from
		// either one gives false.
		return isNear(P,v,A,B) && (CF.det(AP, v) * CF.det(BP, v) < 0);
	}
	
	// Assume P + tV, Line AB, find the collision point
	public static pt getCollision(pt P, vec v, pt A, pt B)
	{
		vec AP = CF.V(P,A), AB = CF.V(A,B);
		float dd = CF.det(v, AB);
		// s is in units of v, so the point returned is P plus s times v. If dd is 0, float
		// division gives an infinite or NaN result, not an exception.
		float s = CF.det(AP, AB)/dd;
		return CF.P( P, CF.V(v).scaleBy(s) );
	}

	// Assume P + tV, Line AB, find the collision curve parameter
	public static float getCollisionS(pt P, vec v, pt A, pt B)
	{
		vec AP = CF.V(P,A), AB = CF.V(A,B);
		float dd = CF.det(v, AB);
		// The caller compares this s across edges, so it must stay in the same units as in
		// getCollision.
		return CF.det(AP, AB)/dd;
	}

	// Assume P + tV, Line AB, return v reflected on AB.
	public static vec getReflection(vec v, pt A, pt B)
	{
		vec ab = CF.V(A, B);
		// ab is normalized before factor is taken, so only the direction from A to B is used, not
		// the edge length.
		ab.normalize();
		vec n = CF.R(ab);
		float factor = CF.det(ab, v);
		n.scaleBy(-2.0f * factor);
		return CF.W(v, n);
	}
	
	// Returns the index of the nearest edge the disk collides with, or -1
	int getEdgeCollision( Disk disk )
	{ 	
		// edges must be set by initSnowEdges first, since it starts out null.
		pt P = disk.getPoint();
		vec v = disk.getVelocity();
		// Edges whose s is 10000 or more are never chosen; with no edges or no collision, -1 is
		// returned.
		float minS = 10000.0f;
		int index = -1;
		
		// Goes through all the edges and if there is a collision
		for( int i = 0; i < edges.getPointsA().size(); i++ )
		{
			pt A = edges.getPointsA().get(i);
			pt B = edges.getPointsB().get(i);
			if( isCollision(P, v, A, B) ) {
				float tempS = getCollisionS(P, v, A, B);
				// The test is strict, so on a tie the lower index wins.
				if( tempS < minS ) {
					minS = tempS;
					index = i;
				}
			}
		}
		
		return index;
	}
	
	EdgeList edges = null;
	public float ssu = 1.0f;

	/**
	 * Calling this again replaces both ssu and the edges. With width 480, height 800 and ssu 1.5,
	 * the right side is at x = 444 and the top at y = 733.25.
	 */
	public void initSnowEdges(float width, float height, float _ssu) {
		
		ssu = _ssu;
		edges = new EdgeList();
		Log.i("ZalvenorLog","width height ssu " + width + " " + height + " " + ssu );
		// Add the 4 edges of the rectangle bounded by the snow borders.
		edges.addPoints(CF.P(ssu * LOW_BORDER,   ssu * LOW_BORDER),              
				CF.P(width - ssu * WIDTH_BORDER, ssu * LOW_BORDER));

		// Edges are added in this order: bottom, top, left, right; getEdgeCollision returns these
		// indexes.
		edges.addPoints(CF.P(ssu * LOW_BORDER,   height - ssu * TOP_BORDER), 
				CF.P(width - ssu * WIDTH_BORDER, height - ssu * TOP_BORDER));

		edges.addPoints(CF.P(ssu * LOW_BORDER,   ssu * LOW_BORDER),  
				CF.P(ssu * LOW_BORDER,   height - ssu * TOP_BORDER));

		edges.addPoints(CF.P(width - ssu * WIDTH_BORDER, ssu * LOW_BORDER), 
				CF.P(width - ssu * WIDTH_BORDER, height - ssu * TOP_BORDER));
	}
	
	public float getGapCollision() {
		// For example, ssu 1.5 gives a gap of 7.5.
		return ssu * 5.0f;
	}


	public EdgeList getEdges() {
		return edges;
	}
	
}
