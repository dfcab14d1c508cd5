/*
 * Drives the wallpaper's OpenGL ES 2.0 rendering through the GLSurfaceView.Renderer callbacks. The
 * constructor sets up one light, a root node whose child holds a sphere mesh, and decodes the ETC1
 * maps; onSurfaceCreated builds the shader program and uploads textures, onSurfaceChanged sets
 * viewport and projection, and onDrawFrame tilts and spins the sphere from the accelerometer,
 * optionally places the light by lunar phase, and draws. Many fields are static, so every instance
 * shares the tilt vector, flags and decoded textures.
 */
package mobile.wallpaper.moonlivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.ETC1;
import android.opengl.ETC1Util;
import android.opengl.ETC1Util.ETC1Texture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//Render class and controller
public final class WallpaperRenderer  implements GLSurfaceView.Renderer {
	static Vector3 origin = new Vector3 (0,0,0);
	/**
	 * Written by AccelerometerListener with negated sensor readings and read in onDrawFrame to
	 * pick the target up direction.
	 */
	static Vector3 accelerometer = new Vector3 (0,0,0);
	static Vector3 forward = new Vector3 (0,0,-1);
	static Vector3 up = new Vector3 (0,1,0);
	static Context context = null;
	/**
	 * When set, onDrawFrame draws the scene a second time in the same frame and clears it; set
	 * after texture upload and on surface creation.
	 */
	static boolean needsUpdate = false;
	static boolean ready = false;
	/**
	 * reloadTextures makes the next frame rebuild the GL textures instead of drawing; while
	 * texturesReady is false, frames only sleep for 300 ms.
	 */
	static boolean reloadTextures = false;
	static boolean texturesReady = true;
	Mesh mesh;
	/**
	 * Decoded ETC1 data, kept across surface recreations so the raw resources are read once.
	 */
	static ETC1Texture normalMap = null;
	static ETC1Texture colorMap = null;
	static Texture normalMapHandle = null;	
	static Texture colorMapHandle = null;	

	private PreferenceListener preferenceListener;
	private SharedPreferences preferences;

	long previousTime;
	long currentTime;
	float fps = 30;
	float frameTime = 1.0f / fps;
	int frameCount = 0;
	/**
	 * Milliseconds slept after each drawn frame; zero or less skips the sleep.
	 */
	private int delay = 5;
	
	SceneNode rootNode;
	public SceneRenderer scene = null;
	public SceneNode sceneNode;
	public static boolean liveLight = false;

	/**
	 * Defaults equal the preference defaults after the setters' offsets: camera 10 + 25 = 35 and
	 * light 17 + 12 = 29.
	 */
	private int rotation = 2;
	private int sensitivity = 10;
	public static int bumpStrength = 20;
	private int cameraDistance = 35;
	int lightAngle = 29;
	
	public void setDelay(int delay) {
		this.delay = delay;
	}
	/**
	 * Registers the listener, then calls it once with a null key so the stored values apply
	 * immediately; the listener ignores the key anyway.
	 */
	public void bindPreferences(SharedPreferences preferences) {
		preferenceListener = new PreferenceListener(this, this);
		this.preferences = preferences;
		this.preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
		preferenceListener.onSharedPreferenceChanged(preferences, null);
	}
	public static void setLiveLight(boolean liveLight) {
		WallpaperRenderer.liveLight = liveLight;
	}
	public static void release()
	{
		Log.d("GLES20Renderer", "release()");
	}
	private void initializeTextures()
	{
		Log.d("GLES20Renderer", "initializeTextures()");
		texturesReady = false;
		
		if(normalMap == null || colorMap == null)
			loadTextures();

		// Each old GL name is deleted before a new one is generated, so repeated calls do not pile
		// up textures; the null check that follows then always passes.
		if(normalMapHandle != null)
		{
			GLES20.glDeleteTextures(1, new int[]{normalMapHandle.handle}, 0);
			GLES20.glFlush();
			normalMapHandle = null;
		}
		
		if(normalMapHandle == null)
		{
			int[] textureHandle = new int[1];
			GLES20.glGenTextures(1, textureHandle, 0);
			normalMapHandle = new Texture();
			normalMapHandle.handle = textureHandle[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, normalMapHandle.handle);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					  GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					  GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);  
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

			// Uploads the compressed data as level 0 only, sized by the buffer capacity; the
			// GL_LINEAR min filter means no mipmaps are required.
			GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, ETC1.ETC1_RGB8_OES, normalMap.getWidth(), normalMap.getHeight(), 0, normalMap.getData().capacity(), normalMap.getData());
		}

		if(colorMapHandle != null)
		{
			GLES20.glDeleteTextures(1, new int[]{colorMapHandle.handle}, 0);
			GLES20.glFlush();
			colorMapHandle = null;
		}
		
		if(colorMapHandle == null)
		{
			int[] textureHandle = new int[1];
			GLES20.glGenTextures(1, textureHandle, 0);
			colorMapHandle = new Texture();
			colorMapHandle.handle = textureHandle[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, colorMapHandle.handle);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					  GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					  GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);  
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

			GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, ETC1.ETC1_RGB8_OES, colorMap.getWidth(), colorMap.getHeight(), 0, colorMap.getData().capacity(), colorMap.getData());
		}

		mesh.state = 2;
		mesh.textures[0] = normalMapHandle;
		mesh.textures[1] = colorMapHandle;
		needsUpdate = true;
		reloadTextures = false;
		texturesReady = true;
	}
	private static void loadTextures()
	{
		Log.d("GLES20Renderer", "loadTextures()");

		// Decoding needs no GL context, so the constructor path can call this; each stream is
		// closed in finally, and a failed decode leaves the map null and only prints the stack
		// trace.
		if(normalMap == null)
		{
			InputStream inputStream = context.getResources().openRawResource(R.raw.normalmap);
			try
			{
				normalMap = ETC1Util.createTexture( inputStream );
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
				}
			}  
		}

		if(colorMap == null)
		{
			InputStream inputStream = context.getResources().openRawResource(R.raw.texture);
			try
			{
				colorMap = ETC1Util.createTexture( inputStream );
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
				}
			}  
		}
	}
	public WallpaperRenderer(Context context)
	{
		// The context is stored before initialize, because loadTextures reads it.
		WallpaperRenderer.context = context;
		initialize();
	}
	private void initialize()
	{
		Log.d("GLES20Renderer", "initialize()");

		scene = new SceneRenderer();
		scene.lightCount = 1;
		scene.lights[0].ambientRed = 0.3f;
		scene.lights[0].ambientGreen = 0.3f;
		scene.lights[0].ambientBlue = 0.3f;
		scene.lights[0].diffuseRed = 1.0f;
		scene.lights[0].diffuseGreen = 1.0f;
		scene.lights[0].diffuseBlue = 1.0f;
		scene.lights[0].specularRed = 0.6f;
		scene.lights[0].specularGreen = 0.6f;
		scene.lights[0].specularBlue = 0.6f;
		scene.lights[0].attenuation = 0;
		scene.lights[0].position = new Vector3 (50, 0.5f, 0);

		rootNode = new SceneNode();
	
		mesh = SceneRenderer.createSphereMesh();
		mesh.state = 0;
		mesh.params = new Projection(10.0f);
		mesh.flags = 16;

		sceneNode = new SceneNode(rootNode);
		sceneNode.position = new Vector3 (0,0,0);
		sceneNode.up = up;
		sceneNode.forward = forward;
		sceneNode.meshes[sceneNode.meshCount] = mesh;
		sceneNode.meshCount++;

		// Only decodes the files here; the GL upload needs a context and happens in
		// onSurfaceCreated.
		loadTextures();
	}
	public static void setBumpStrength(int strength) {
		bumpStrength = strength;
	}
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	public void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}
	/**
	 * Stores the preference plus 25; onSurfaceChanged divides by 10, so preference 10 puts the eye
	 * at z = 3.5, and a change shows only after the next onSurfaceChanged.
	 */
	public void setCameraDistance(int cameraDistance) {
		this.cameraDistance = cameraDistance + 25;
	}
	public void setLightAngle(int lightAngle) {
		this.lightAngle = lightAngle + 12;
	}
	@Override
	public final void onDrawFrame(GL10 glUnused)
	{
		// Three exclusive cases per frame: rebuild textures, wait while they are not ready, or
		// draw.
		if(reloadTextures)
		{
			initializeTextures();
		}
		else if(!texturesReady)
		{
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
		}
		else
		{
		    GLES20.glClear( GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);	
			
			// upTo undoes the listener's negation, giving the raw accelerometer direction;
			// targetUp lies halfway between world up and it, so upTo (1,0,0) gives (0.707, 0.707,
			// 0), while upTo (0,-1,0) sums to zero and yields a zero vector.
			Vector3 upTo = Vector3.normalize(Vector3.scale(accelerometer, -1));
			Vector3 targetUp = Vector3.normalize(Vector3.add(new Vector3 (0,1,0), upTo));

			// Two cross products keep the part of the current forward perpendicular to targetUp,
			// so forward stays level with the new up.
			Vector3 forwardTo = Vector3.cross(targetUp,sceneNode.forward);
			forwardTo = Vector3.cross(forwardTo,targetUp);
			
			// blend is sensitivity / 1000, so preference 10 moves up and forward 1% toward their
			// targets each frame; lookAt normalizes the unnormalized results.
			float blend = sensitivity;
			blend /= 1000;
			
			sceneNode.up = up = Vector3.add(Vector3.scale(sceneNode.up, 1 - blend), Vector3.scale(targetUp, blend));
			sceneNode.forward = forward = Vector3.add(Vector3.scale(sceneNode.forward, 1 - blend), Vector3.scale(forwardTo, blend));
			// The spin per frame is rotation / 100 * frameTime, i.e. rotation / 100 radians per
			// second: 2 at 1/30 s is about 0.00067 rad per frame.
			sceneNode.forward = Vector3.rotateAround(sceneNode.forward, new Vector3 (0,0,0), sceneNode.up, (float)rotation/100 * frameTime); 
			
			sceneNode.transform = Matrix4.lookAt(sceneNode.position, sceneNode.forward, sceneNode.up);
			
			if(liveLight)
			{
				Calendar cal = Calendar.getInstance();
				int year =  cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH) + 1;
				int day =  cal.get(Calendar.DAY_OF_MONTH);
				// Calendar.MONTH is zero-based, so 1 is added above. This branch takes January
				// and February and maps them to 14 and 15 of the previous year after the +1 below.
				if(month < 3){
			        year--;
			        month+= 12;
			    }
			    month+=1;
			
			    double c = 694039.09;
			    // Lunar cycles since the reference date; the fractional part is the current phase
			    double jd = (month * 30.6f + year * 365.25f + day - c) / 29.53;
			    float lunation = (float)(jd - (int)jd);
			   
				// Phase 0 rotates (0,0,-100) by pi about y to (0,0,100), phase 0.25 gives
				// (-100,0,0), and phase 0.5 leaves (0,0,-100); this overrides the preference light
				// angle every frame.
				scene.lights[0].position = Vector3.rotateAround(new Vector3 (0,0,-100), new Vector3 (0,0,0), new Vector3 (0,1,0),  (float)Math.PI - lunation * 2 * (float)Math.PI);
				
				Matrix4 nm = sceneNode.transform;
				Vector3 mv = scene.lights[0].position;
				Vector3 nmv = new Vector3 ();
				
				// Moves the light into the node's frame as a row vector times the matrix with row
				// 3 as translation; lookAt leaves column 3 as (0,0,0,1), so w is 1.
				nmv.x = mv.x * nm.values[0][0] + mv.y * nm.values[1][0] + mv.z * nm.values[2][0] + nm.values[3][0];
				nmv.y = mv.x * nm.values[0][1] + mv.y * nm.values[1][1] + mv.z * nm.values[2][1] + nm.values[3][1];
				nmv.z = mv.x * nm.values[0][2] + mv.y * nm.values[1][2] + mv.z * nm.values[2][2] + nm.values[3][2];
				float w  = mv.x * nm.values[0][3] + mv.y * nm.values[1][3] + mv.z * nm.values[2][3] + nm.values[3][3];
				nmv.x /= w;
				nmv.y /= w;
				nmv.z /= w;
				scene.lights[0].position = nmv;
				}
				
			scene.drawFrame(rootNode);
			
			if(needsUpdate)	{
				needsUpdate = false;
				scene.drawFrame(rootNode);
			}

			int error = GLES20.glGetError();
			if(error != GLES20.GL_NO_ERROR)
				Log.e("OpenGL error", "Error code " + error);

			++frameCount;
			// Example: 10 frames in 0.5 s give 0.05 s each, and frameTime 1/30 becomes 0.0333 *
			// 0.9 + 0.05 * 0.1 ≈ 0.035; the delay sleep counts toward this.
			if(frameCount % 10 == 0)
			{
				//Exponential moving average of the frame time
				previousTime = currentTime;
				currentTime = System.nanoTime();
				double frameTimeDouble = (currentTime - previousTime) / 1000000000.0;
				frameTimeDouble /= frameCount;
				frameTime = frameTime * (9f/10) + (float)frameTimeDouble * (1f/10);
				if(frameTime != 0)
					fps = 1 / frameTime;
				frameCount = 0;
			}					
			
			
	        if(delay >0)
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
	}
	@Override
	public final void onSurfaceChanged(GL10 glUnused, int width, int height)
	{
		// The eye sits on the z axis at cameraDistance / 10 looking down -z, with near 1 and far
		// 10; Math.tan takes radians, so the near-plane half-height is near * tan(fieldOfView / 2)
		// and the half-width multiplies it by width / height.
		GLES20.glViewport(0, 0, width, height);   
		Vector3 eye = new Vector3 (0,0,cameraDistance/10f);
		Vector3 direction = new Vector3 (0,0,-1);
		Vector3 cameraUp = new Vector3 (0,1,0);
		SceneRenderer.viewWidth = width;
		SceneRenderer.viewHeight = height;
		SceneRenderer.nearPlane = 1.0f;
		SceneRenderer.farPlane = 10.0f;
		SceneRenderer.fovAspect = (float)SceneRenderer.viewWidth / SceneRenderer.viewHeight * SceneRenderer.fieldOfView;
		SceneRenderer.eyePosition = eye;
		SceneRenderer.lookDirection = direction;
		SceneRenderer.upVector = cameraUp;
		// Perspective frustum from the vertical field of view and the aspect ratio
		Matrix.frustumM(scene.projectionMatrix, 0,
				-SceneRenderer.nearPlane * SceneRenderer.viewWidth / SceneRenderer.viewHeight * (float)Math.tan(SceneRenderer.fieldOfView / 2.0f),
				SceneRenderer.nearPlane * SceneRenderer.viewWidth / SceneRenderer.viewHeight * (float)Math.tan(SceneRenderer.fieldOfView / 2.0f),
				-SceneRenderer.nearPlane * (float)Math.tan(SceneRenderer.fieldOfView / 2.0f),
				SceneRenderer.nearPlane * (float)Math.tan(SceneRenderer.fieldOfView / 2.0f),
				SceneRenderer.nearPlane, SceneRenderer.farPlane);
	}
	@Override
	public final void onSurfaceCreated(GL10 glUnused, EGLConfig config)
	{
		// A new GL context needs the program and textures rebuilt, so both run on each call;
		// currentTime seeds the first frame-time sample.
		needsUpdate = true;
		currentTime = System.nanoTime();
		if(scene == null)
			initialize();
		scene.initProgram();
		initializeTextures();
		GLES20.glClearColor(0.0f,0.0f,0.0f,1.0f);
	}
}
