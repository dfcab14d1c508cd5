/*
 * One vertex: position, normal and u, v texture coordinates, initially zero.
 */
package mobile.wallpaper.moonlivewallpaper;

final class Vertex {
  	Vector3 position = new Vector3 (0,0,0);
  	Vector3 normal = new Vector3 (0,0,0);
  	float texV = 0;
  	float texU = 0;
}
