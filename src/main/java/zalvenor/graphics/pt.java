package zalvenor.graphics;

/**
 * A mutable point; most methods change this point and return it for chaining.
 */
public class pt
{
	public
		float x=0,y=0; // two-dimensional point
	
	pt()
	{ 
	} // pt p = new pt();              // default constructor
	
	pt(float px, float py)
	  { x=px; y=py; }            // pt p = new pt( 5,3 );
	
	pt setTo(float px, float py) { x=px; y=py; return this; }
	                                       // p.setTo( 5.0, 3.0 );
	
	pt setTo(pt P) { x=P.x; y=P.y; return this; }; 
	                                       // p.setTo( q );
	
	pt add(    float u, float v) { x+=u; y+=v; return this; }
	                                       // p.add( 2, 5 );
	
	pt add(    pt P) { x+=P.x; y+=P.y; return this; }
	                                       // p.add( q );
	
	pt add( float s, pt P ) { x+=s*P.x; y+=s*P.y; return this; }
	                                       // p.add( 5, q );
	
	pt add(                         vec V ) { x+=V.x; y+=V.y; return this; }
	                                       // p.add( v );
	
	pt add(    float s, vec V ) { x+=s*V.x; y+=s*V.y; return this; }
	                                       // p.add( 5, v );
	
	pt translateTowards(float fraction, pt P) 
								   { x+=fraction*(P.x-x); y+=fraction*(P.y-y); return this; }
													   // p.translateTowards( 0.5f, q);
	
	pt scale( float u, float v) { x*=u; y*=v; return this; }
														// p.scale( 0.5f, 2.0f );
	pt scale( float s) { x*=s; y*=s; return this; }
														// p.scale( 0.5f );
	pt scale( float s, pt C) { x=C.x+s*(x-C.x); y=C.y+s*(y-C.y); return this; }
														// p.scale( 0.5f, q );
														// same as p.setTo( q + 0.5f*(p-q) );

		pt rotate( float angle ) {
			// These copies are needed because x is overwritten before y is computed.
			float dx = x;
			float dy = y;
			float c = (float)Math.cos(angle);
			float s = (float)Math.sin(angle);
			// With angle π/2, (1,0) becomes (0,-1).
			x = c*dx+s*dy;
			y =-s*dx+c*dy;
			return this;
		}

		pt rotate( float angle, pt G )
		{
			float dx = x-G.x;
			float dy = y-G.y;
			float c = (float)Math.cos(angle);
			float s = (float)Math.sin(angle);
			x = G.x + c*dx+s*dy;
			y = G.y - s*dx+c*dy;
			return this;
		}


	pt rotate(float cosine, float sine, pt G) 
		{ x-=G.x; y-=G.y; x-=sine*y; y+=cosine*x; x-=sine*y; x+=G.x; y+=G.y; return this; }
																// p.rotate( cosine, sine, q );
	pt write() { System.out.println("(" + x + "," + y + ")"); return this; } 
												// writes the current value of this pt in the console
}
