package mobile.wallpaper.moonlivewallpaper;

/**
 * Holds projection settings. The one-argument constructor replaces only fieldOfView, and every
 * other field keeps its default.
 */
final class Projection {
	char[] buffer = new char[16];
	float farPlane = 1;
	float nearPlane = 0;
	float aspectRatio = 1;
	float fieldOfView = 45;  
	float m00 = 1, m01 = 1, m02 = 1, m03 = 1;
    float m10 = 1, m11 = 1, m12 = 1, m13 = 1;
    float m20 = 1, m21 = 1, m22 = 1, m23 = 1;
    float m30 = 0, m31 = 0, m32 = 0, m33 = 1;
	// Material of the mesh drawn with these settings. The shader multiplies the colour map by the
	// ambient and diffuse colours, so they start white; shininess is the specular exponent.
	float ambientRed = 1, ambientGreen = 1, ambientBlue = 1, ambientAlpha = 1;
	float diffuseRed = 1, diffuseGreen = 1, diffuseBlue = 1, diffuseAlpha = 1;
	float specularRed = 1, specularGreen = 1, specularBlue = 1, specularAlpha = 1;
	float emissiveRed = 0, emissiveGreen = 0, emissiveBlue = 0, emissiveAlpha = 0;
	float shininess = 16;

	Projection() {
		buffer[0] = 0;
	}
	
	Projection(float fieldOfView) {
		this.fieldOfView = fieldOfView;
	}
}
