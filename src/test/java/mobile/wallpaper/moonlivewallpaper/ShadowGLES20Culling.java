// Test helper: Robolectric's GLES20 shadow, which also keeps the face-culling state that
// drawMesh sets, as a device's GL context would.
package mobile.wallpaper.moonlivewallpaper;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Tracks only GL_CULL_FACE: glEnable and glDisable set the flag, glCullFace stores the mode, and
 * other capabilities are ignored. The state is static and nothing here resets it, so values carry
 * into later tests; the mode starts at GL_BACK, GL's default.
 */
@Implements(GLES20.class)
public class ShadowGLES20Culling extends ShadowGLES20 {
	static boolean cullFaceEnabled;
	static int cullFaceMode = GLES20.GL_BACK;

	@Implementation
	protected static void glEnable(int capability) {
		if (capability == GLES20.GL_CULL_FACE)
			cullFaceEnabled = true;
	}

	@Implementation
	protected static void glDisable(int capability) {
		if (capability == GLES20.GL_CULL_FACE)
			cullFaceEnabled = false;
	}

	@Implementation
	protected static void glCullFace(int mode) {
		cullFaceMode = mode;
	}
}
