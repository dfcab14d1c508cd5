/*
 * Scene graph node holding a look-at transform built from position, forward and up, plus fixed
 * arrays of up to 20 meshes and 50 children counted by meshCount and childCount.
 */
package mobile.wallpaper.moonlivewallpaper;

final class SceneNode {
	Matrix4 transform;
	Vector3 forward;
	Vector3 up;
	Vector3 position;
	int meshCount = 0;
	Mesh[] meshes = new Mesh[20];
	int childCount = 0;
	SceneNode[] children = new SceneNode[50];

	SceneNode() {
		position = new Vector3 (0,0,0);
		forward = new Vector3 (0,0,1);
		up = new Vector3 (0,1,0);
		transform =  Matrix4.lookAt(position,forward,up);
	}
	SceneNode (SceneNode parent) {
		meshCount = 0;
		childCount = 0;
		position = new Vector3 (0,0,0);
		forward = new Vector3 (0,0,1);
		up = new Vector3 (0,1,0);
		transform =  Matrix4.lookAt(position,forward,up);
		// Registers itself in the parent; a 51st child overflows the array and throws.
		parent.children[parent.childCount] = this;
		parent.childCount++;
	};
}
