/*
 * Builds 4x4 float matrices stored as values[row][column]: an identity, and a look-at matrix whose
 * rows 0 to 2 hold a unit basis from direction and up and whose row 3 holds the position, for
 * row-vector multiplication.
 */
package mobile.wallpaper.moonlivewallpaper;

public final class Matrix4 {
	float[][] values;
	Matrix4() {
		 values = new float[4][4];
	}
	static Matrix4 identity() {
	    Matrix4 m = new Matrix4();
		
		for (int i = 0; i < 4; ++i)
	        for (int j = 0; j < 4; ++j)
			m.values[i][j] = (i==j) ? 1 : 0;
	    
		return m;
	}
	
	static Matrix4 lookAt(Vector3 position, Vector3 direction, Vector3 up) {
		Vector3 d = Vector3.normalize(direction);
		// If up is parallel to direction this cross product is zero, and normalize then returns a
		// zero vector, so the basis collapses.
		Vector3 u = Vector3.cross(up, d);
		Vector3 s = Vector3.cross(d, u);
		u = Vector3.normalize(u);
		s = Vector3.normalize(s);
		Matrix4 view = Matrix4.identity();
		view.values[0][0] = u.x;
		view.values[1][0] = s.x;
		view.values[2][0] = d.x;
		view.values[3][0] = position.x;
		view.values[0][1] = u.y;
		view.values[1][1] = s.y;
		view.values[2][1] = d.y;
		view.values[3][1] = position.y;
		view.values[0][2] = u.z;
		view.values[1][2] = s.z;
		view.values[2][2] = d.z;
		view.values[3][2] = position.z;
		return view;
	}	
}
