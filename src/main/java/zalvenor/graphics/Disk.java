package zalvenor.graphics;

public class Disk {
	
	pt point = null;
	/**
	 * A new disk starts moving at 50 along x.
	 */
	vec vel = new vec(50.0f,0.0f);
	volatile vec acel = null;
	float damp = 0.99f;
	vec veltest = new vec(0,0);
	float r; 		 // the "radius"  of the disk
	final String key;
	
	public Disk(pt _point, float _r, String qkey) {
		point = _point;
		r = _r;
		key = qkey;
		acel = new vec(0.0f, -3.0f );
	}
	
	public void updateLocation( pt _point ) {
		point.setTo( _point.x, _point.y );
	}
	
	public void drawDisk() {

	}

	public pt getPoint() {
		return point;
	}

	public void setAcel(vec _acel) {
		acel = _acel;
	}

	public vec getVelocity() {
		return vel;
	}

	public void addVelocity(vec deltavel) {
		vel = CF.W(vel, deltavel);
	}

	public void resetAccel() {
		acel.setTo(0.0f,0.0f);
	}

	public void addAccel(vec acel2) {
		acel = CF.W(acel, acel2);
	}

	public void move(Collision collision) {
		// The step is fixed: with vel (50,0), the tentative move is (2.5,0).
		float dt = 0.05f;
		vec fvec = CF.V(vel).scaleBy( dt );
		pt newpoint = CF.P( point, fvec );
		
		int pos = collision.getEdgeCollision(this);
		EdgeList edges = collision.getEdges();

		if( pos >= 0 ) {
			pt A = edges.getPointsA().get(pos);
			pt B = edges.getPointsB().get(pos);
			pt C = Collision.getCollision(point, vel, A, B );
			
			// A hit counts if C lies within this step plus the gap.
			if( CF.d(point, C) <= CF.d(point, newpoint)+ collision.getGapCollision()) {
				// This is the share of the step left after C. C at 1 on a 2.5 step gives 0.6; when
				// C lies past newpoint but inside the gap it is 0, and the disk stays for this step.
				float factor = Math.max(0.0f, 1.0f - CF.d(point, C)/CF.d(point, newpoint));
				// Within the gap of either end of the edge, the velocity is reversed instead of
				// reflected.
				if( CF.d(C, A) > collision.getGapCollision() && CF.d(C, B) > collision.getGapCollision() ) {
					vel = Collision.getReflection(vel, A, B);
				} else 
					vel = vel.reverse();

				// Move Mid point to Collision Point, then reflect the final
				//  part of the dt just elapsed.
				  
				fvec = CF.V(vel).scaleBy(dt*factor);
				
				// The move is taken from the starting point, not from C.
				newpoint = CF.P( point, fvec );
			}
		}

		// point is changed in place, so anyone holding getPoint sees the move.
		point.setTo( newpoint );
	}

	public void updateVelocity() {
		// apply damping and acceleration to the velocity
		vec velfric = CF.W(damp, vel);
		vec clone = CF.V(acel);
		vel = CF.W(velfric,clone);

		// Below 0.1, an extra 0.995 damping is applied on top of damp.
		if( CF.n2(acel) < 0.1 )
			vel.scaleBy(0.995f);
	}

	void drawAccel() {
        System.out.println("Accel Magnitude for point is " + CF.n2(acel));
	}
}
