package mobile.wallpaper.moonlivewallpaper;

public final class Vector3 {
	float x, y, z;
	Vector3() {
	    x = 0;
	    y = 0;
	    z = 0;	    
	}
	Vector3(float x, float y, float z) {
	    this.x = x;
	    this.y = y;
	    this.z = z;    
	}
	/**
	 * Zero-length input returns (0,0,0) instead of dividing by zero and producing NaN.
	 */
	static Vector3 normalize(Vector3 v) {
	    float len = (float)Math.sqrt(v.x*v.x+v.y*v.y+v.z*v.z);
	    if (len == 0)
			return new Vector3(0,0,0);
	    return new Vector3(v.x/len, v.y/len, v.z/len);
	}
	static Vector3 scale(Vector3 left, float scalar) {
		return new Vector3(left.x * scalar, left.y * scalar, left.z * scalar);
	}
	static Vector3 add(Vector3 one, Vector3 two) {
		return new Vector3(one.x + two.x, one.y + two.y, one.z + two.z);
	}
	//Rotates point by angle around the axis through axisPoint with direction axisDirection
	static Vector3 rotateAround(Vector3 point, Vector3 axisPoint, Vector3 axisDirection, float angle) {
		Vector3 p2 = new Vector3(point.x - axisPoint.x, point.y - axisPoint.y, point.z - axisPoint.z);

	    // A point on the axis has a zero cross product and is returned as the same object, not a
	    // copy.
	    Vector3 check = Vector3.cross(axisDirection, p2);
	    if(check.x != 0 || check.y != 0 || check.z != 0)
	    {
	    // Projects the point onto the axis to find the nearest axis point lpt. axisDirection does
	    // not need unit length, because t is divided by its squared length.
	    float t = axisDirection.x * p2.x + axisDirection.y * p2.y + axisDirection.z * p2.z;
	    float d = (axisDirection.x * axisDirection.x + axisDirection.y * axisDirection.y + axisDirection.z * axisDirection.z);
	    t /= d;
	    Vector3 lpt = new Vector3(axisPoint.x + axisDirection.x * t, axisPoint.y + axisDirection.y * t, axisPoint.z + axisDirection.z * t);

	    Vector3 n = new Vector3(point.x - lpt.x, point.y - lpt.y, point.z - lpt.z);
	    
	    d = (float) Math.sqrt(Math.abs(axisDirection.x * axisDirection.x + axisDirection.y * axisDirection.y + axisDirection.z * axisDirection.z));
	    Vector3 u = new Vector3(axisDirection.x / d, axisDirection.y / d, axisDirection.z / d);
	    // Example: (1,0,0) about axisDirection = (0,1,0) by pi/2 gives n = (1,0,0) and
	    // v = (0,0,-1), so the result is (0,0,-1).
	    Vector3 v = Vector3.cross(u, n);
	    float c = (float) Math.cos(angle);
	    float s = (float) Math.sin(angle);
	    
	    Vector3 rl = new Vector3(c * n.x + s * v.x, c * n.y + s * v.y, c * n.z + s * v.z);	    
	    Vector3 r = new Vector3(rl.x + lpt.x, rl.y + lpt.y, rl.z + lpt.z);
	    
	    return r;
	    }
	    return point;
	}
	/**
	 * Right-handed: x cross y gives z.
	 */
	static Vector3 cross(Vector3 left, Vector3 right) {
		return new Vector3(left.y * right.z - left.z * right.y,
						left.z * right.x - left.x * right.z,
						left.x * right.y - left.y * right.x);
	}
}
