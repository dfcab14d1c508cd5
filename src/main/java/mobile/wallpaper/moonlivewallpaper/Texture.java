/*
 * Pairs a sixteen-char name buffer with a GL texture handle.
 */
package mobile.wallpaper.moonlivewallpaper;

final class Texture {
	char [] name = new char [16];  
	int handle = 0;
};
