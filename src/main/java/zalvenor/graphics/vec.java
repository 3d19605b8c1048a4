package zalvenor.graphics;

/**
 * A mutable vector; like pt, most methods change this vector and return it for chaining.
 */
public class vec
{
	public
		float x=0,y=0; // two-dimensional vector

	public vec(float px, float py)
	  { x=px; y=py; }            // vec v = new vec( 5,3 );

	vec setTo(float px, float py) { x=px; y=py; return this; }
	                                       // v.setTo( 5.0, 3.0 );

	vec scaleBy(float s) { x*=s; y*=s; return this; }
	                                       // v.scaleBy( 0.5f );

	vec reverse() { x=-x; y=-y; return this; }
	                                       // v.reverse();

	vec normalize() {
		float n = (float)Math.sqrt(x*x+y*y);
		// A zero vector has no direction and is left as it is.
		if (n > 0) { x/=n; y/=n; }
		return this;
	}
}
