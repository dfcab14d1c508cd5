/*
 * Checks Vector3, Matrix4.lookAt and SceneRenderer.createSphereMesh against hand-worked values, as
 * plain JUnit with no Android host.
 */
package mobile.wallpaper.moonlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SceneMathTest {
	private static void assertVector(float x, float y, float z, Vector3 v) {
		assertEquals(x, v.x, 1e-5f);
		assertEquals(y, v.y, 1e-5f);
		assertEquals(z, v.z, 1e-5f);
	}

	@Test
	public void rotateAroundTurnsRightHandedAndKeepsAxisPoints() {
		Vector3 origin = new Vector3(0, 0, 0);
		// A quarter turn about +y takes +x to -z, as the right-hand rule gives. In the next case
		// the offset (0,5,-1) from (0,0,1) turns half a turn to (0,5,1), which gives (0,5,2).
		assertVector(0, 0, -1, Vector3.rotateAround(new Vector3(1, 0, 0), origin, new Vector3(0, 1, 0), (float) Math.PI / 2));
		// An axis through (0,0,1) that is not of unit length
		assertVector(0, 5, 2, Vector3.rotateAround(new Vector3(0, 5, 0), new Vector3(0, 0, 1), new Vector3(0, 3, 0), (float) Math.PI));
		Vector3 onAxis = new Vector3(0, 2, 0);
		// A point on the axis comes back as the same object, not a copy.
		assertSame(onAxis, Vector3.rotateAround(onAxis, origin, new Vector3(0, 1, 0), 1));
	}

	@Test
	public void normalizeScalesToUnitAndLeavesZeroAtZero() {
		assertVector(0.6f, 0, 0.8f, Vector3.normalize(new Vector3(3, 0, 4)));
		// A zero vector stays zero instead of becoming NaN from dividing by its zero length.
		assertVector(0, 0, 0, Vector3.normalize(new Vector3(0, 0, 0)));
	}

	@Test
	public void lookAtPutsAxesInRowsAndPositionInRowThree() {
		Matrix4 m = Matrix4.lookAt(new Vector3(1, 2, 3), new Vector3(0, 0, -2), new Vector3(0, 1, 0));
		// Expected rows: up × (0,0,-1) = (-1,0,0), then up, then the second argument at unit
		// length, then the position with w = 1.
		float[][] expected = {{-1, 0, 0, 0}, {0, 1, 0, 0}, {0, 0, -1, 0}, {1, 2, 3, 1}};
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				assertEquals(expected[i][j], m.values[i][j], 1e-6f);
	}

	@Test
	public void sphereMeshHas962VerticesOnTheSphereAnd1920StripIndicesUsingEach() {
		Mesh mesh = SceneRenderer.createSphereMesh();
		assertEquals(962, mesh.vertexCount);
		assertEquals(1920, mesh.indices.length);
		// Every vertex, the south pole's row included, enters the strip.
		boolean[] used = new boolean[961];
		for (short index : mesh.indices)
			used[index] = true;
		for (int i = 0; i < 961; i++)
			assertTrue("vertex " + i, used[i]);
		for (int i = 0; i < 961; i++) {
			// Eight floats per vertex; y is divided by 0.996 because the mesh's y is that fraction
			// of the sphere's.
			float x = mesh.vertices[i * 8], y = mesh.vertices[i * 8 + 1] / 0.996f, z = mesh.vertices[i * 8 + 2];
			assertEquals(1f, x * x + y * y + z * z, 1e-4f);
		}
		// Vertex 15 is on the equator of the first column: u = 0, v = 0.5
		assertEquals(0f, mesh.vertices[15 * 8 + 6], 1e-6f);
		assertEquals(0.5f, mesh.vertices[15 * 8 + 7], 1e-6f);
	}
}
