package zalvenor.graphics;

/**
 * Static helpers that build points and vectors without changing their arguments.
 */
public class CF
{
	public static pt P(float x, float y) { return new pt(x, y); }        // point (x,y)

	public static pt P(pt P, vec V) { return new pt(P.x+V.x, P.y+V.y); } // P moved by V

	public static vec V(vec V) { return new vec(V.x, V.y); }             // copy of V

	public static vec V(pt A, pt B) { return new vec(B.x-A.x, B.y-A.y); } // vector AB = B - A

	public static vec W(vec U, vec V) { return new vec(U.x+V.x, U.y+V.y); } // U + V

	public static vec W(float s, vec V) { return new vec(s*V.x, s*V.y); }  // sV

	public static float d(pt A, pt B) { return (float)Math.sqrt((B.x-A.x)*(B.x-A.x)+(B.y-A.y)*(B.y-A.y)); } // distance

	public static float det(vec U, vec V) { return U.x*V.y - U.y*V.x; } // U x V

	public static vec R(vec V) { return new vec(-V.y, V.x); }          // V turned a quarter

	public static float n2(vec V) { return V.x*V.x + V.y*V.y; }        // squared length
}
