package mobile.wallpaper.moonlivewallpaper;

/**
 * Plain data for one light. All colour terms and the attenuation start at zero until they are set.
 */
final class Light {		
	Vector3 position = new Vector3 (0,0,0);
	float attenuation = 0;
	float specularAlpha = 0;
	float specularBlue  = 0;
	float specularGreen  = 0;
	float specularRed  = 0;
	float diffuseAlpha  = 0;
	float diffuseBlue  = 0;
	float diffuseGreen  = 0;
	float diffuseRed  = 0;
	float ambientAlpha  = 0;
	float ambientBlue  = 0;
	float ambientGreen  = 0;
	float ambientRed  = 0;
}
