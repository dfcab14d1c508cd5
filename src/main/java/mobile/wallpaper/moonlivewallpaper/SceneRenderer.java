/*
 * Renders a scene graph with one GLES 2.0 shader program. initProgram compiles and links the
 * shaders once. Each drawFrame then rebuilds viewMatrix from the static eye, look-direction and up
 * vectors and walks the tree from the root with an identity matrix. propagateTransform multiplies
 * each node's local matrix into its parent's to get a world matrix, draws the node's meshes with
 * it and recurses into child nodes. drawMesh builds the matrices, uploads fresh vertex and index
 * buffers, sets light 0 and material uniforms, binds textures by mesh.state, draws one triangle
 * strip and then recurses into child meshes. GL calls need the context current on the calling
 * thread, and initProgram must run before drawFrame because drawMesh uses programId.
 */
package mobile.wallpaper.moonlivewallpaper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Holds the program handle, the view and projection matrices, the lights and the textures shared
 * by every draw. Matrices are float[16] in the column-major layout android.opengl.Matrix expects.
 */
final class SceneRenderer
{
    int activeCount = 1;
    /**
     * Only whether this is above zero matters here. When it is 0, drawMesh skips the light
     * uniforms, and the program keeps whatever light values it last received, since uniform values
     * persist in a GL program object.
     */
    int lightCount;
    /**
     * Static, so shared by every instance. The constructor sets both to 0, but fovAspect was
     * computed once at class load and is not recomputed by that.
     */
    static int viewWidth = 200;
    static int viewHeight = 200;
    /**
     * Rebuilt at the start of each drawFrame. drawMesh multiplies it into every mesh's model
     * matrix and also uses it to move light 0 into eye space.
     */
    float[] viewMatrix = new float[16];
    /**
     * drawMesh reads it as is to form uMVPMatrix; drawFrame rebuilds only viewMatrix.
     */
    float[] projectionMatrix = new float[16];
    /**
     * The constructor fills eight slots, but drawMesh reads only lights[0].
     */
    Light[] lights;
    Projection camera;
    Model[] models;
    int modelCount;
    Texture[] textures;
    /**
     * Handle from glCreateProgram, 0 until initProgram runs; every uniform and attribute lookup in
     * drawMesh goes through it.
     */
    private int programId;
    /**
     * Passes object-space position and normal through unchanged. The inverse model-view matrix
     * brings the eye-space light position and the eye-space origin (the camera) back into object
     * space, so the fragment shader lights everything in the mesh's own coordinates. vMVNormal is
     * the normal turned by the model-view matrix, and the fragment shader uses only its z, for
     * edge effects.
     */
    private final String vertexShaderSource = 
		"uniform mat4 uMVPMatrix;   \n" +
		"uniform mat4 uMVMatrix;   \t\n" +
		"uniform mat4 uVMatrix;   \t\n" +
		"uniform mat4 uIMVMatrix;\t\n" +
		"attribute vec4 aPosition; \t\n" +
		"attribute vec3 aNormal;  \t\n" +
		"attribute vec2 aTex;\t\t\n" +
		"varying vec3 vPosition;\t\n" +
		"varying vec3 vNormal;\t\t\n" +
		"varying vec3 vMVNormal;\t\n" +
		"varying vec2 vTex;\t\t\t\n" +
		"uniform vec4 uLightPos;  \t\n" +
		"varying vec3 vLightPos;\t\n" +
		"varying vec3 vEye;\t\n" +
		"varying vec3 vPositionA;\t\n" +
		"void main(){              \t\n" +
		" gl_Position = uMVPMatrix * aPosition; \n" +
		" vec4 position = aPosition; \n" +
		" vPosition = vec3(position.x, position.y, position.z); \n" +
		" vec4 normal = vec4(aNormal, 0.0); \n" +
		" vNormal = vec3(normal.x, normal.y, normal.z); \n" +
		" normal = uMVMatrix*vec4(aNormal, 0.0); \n" +
		" vMVNormal = vec3(normal.x, normal.y, normal.z); \n" +
		" vTex = aTex; \n" +
		" vec4 lightPos = uIMVMatrix * uLightPos; \n" +
		" vLightPos = vec3(lightPos.x, lightPos.y, lightPos.z); \n" +
		" vec4 eye = uIMVMatrix * vec4(0.0, 0.0, 0.0, 1.0); \n" +
		" vEye = vec3(eye.x, eye.y, eye.z); \n" +
		"}                         \n";
    /**
     * Reads a normal from uTextures[0] by mapping each channel from 0..1 to -1..1 (blue to -x,
     * green to y, red to -z), then blends it with the vertex normal by uBumpLevel: 0 keeps the
     * vertex normal, 1 the map. Diffuse falls off as 1/(1 + attenuation·d²); attenuation 0.1 at d
     * = 2 gives 1/1.4 ≈ 0.71. uTextures[1] tints the bump-lit terms. Where |vMVNormal.z| < 0.6 the
     * colour is scaled by (|z|/0.6)^10, so z = 0.3 gives about 0.001 and z = 0.6 exactly 1, with
     * no step at the edge.
     */
    private final String fragmentShaderSource = 
		"precision mediump float;  \t\n" +
		"varying vec3 vLightPos;  \t\n" +
		"varying vec3 vPosition;\t\n" +
		"uniform vec4 uColor;  \t\t\n" +
		"varying vec3 vNormal;   \t\n" +
		"varying vec3 vMVNormal;\t\n" +
		"varying vec2 vTex;\n" +
		"uniform sampler2D uTextures[3];\n" +
		"varying vec3 vEye\t;   \t\n" +
	    "uniform vec4 uLightAmbientColor;  \t\t\n" +
	    "uniform vec4 uLightDiffuseColor;  \t\t\n" +
	    "uniform vec4 uLightSpecularColor;  \t\n" +
	    "uniform float uLightAttenuation;  \t\t\n" +
	    "uniform vec4 uMaterialAmbientColor;  \t\n" +
	    "uniform vec4 uMaterialDiffuseColor; \t\n" +
	    "uniform vec4 uMaterialSpecularColor;  \t\n" +
	    "uniform vec4 uMaterialEmissiveColor;  \t\n" +
	    "uniform float uMaterialShininess;  \t\t\n" +
	    "uniform float uBumpLevel;\t\t\t\t\n" +
		"void main()  \t\t\t\t\n" +
		"{  \t\t\t\t\t\t\n" +
		"    vec3 normal2 = vNormal;\t\n" +
		"\t vec3 normal = vec3(0.0, 0.0, 0.0);\t\n" +
		"\t normal.x = -(2.0 * texture2D (uTextures[0], vTex).b - 1.0);\t\n" +
		"\t normal.y = 2.0 * texture2D (uTextures[0], vTex).g - 1.0;\t\n" +
		"\t normal.z = -(2.0 * texture2D (uTextures[0], vTex).r - 1.0);\t\n" +
		"\t vec4 n = vec4(normal, 0.0); \n" +
		"\t normal = vec3(n.x, n.y, n.z); \n" +
		"\t normal = uBumpLevel*normal + (1.0 - uBumpLevel)*normal2; \n" +
		"    float distance = length(vLightPos - vPosition);   \n" +
		"    vec3 lightVector = normalize(vLightPos - vPosition);   \n" +
		"    float diffuse = max(dot(normal, lightVector), 0.0);   \n" +
		"    diffuse = diffuse * (1.0 / (1.0 + (uLightAttenuation * distance * distance)));   \n" +
		"    float diffuse2 = max(dot(normal2, lightVector), 0.0);   \n" +
		"    diffuse2 = diffuse2 * (1.0 / (1.0 + (uLightAttenuation * distance * distance)));   \n" +
		"\t vec3 E = normalize(vEye - vPosition);\n" +
		"\t vec3 R = normalize(-reflect(lightVector, normal));\n" +
		"\t vec4 spec = vec4(1.0, 1.0, 1.0, 1.0) * pow(max(dot(R, E), 0.0), uMaterialShininess);\n" +
		"\t spec = clamp(spec, 0.0, 1.0);\n" +
		"\t vec4 specL = vec4(1.0, 1.0, 1.0, 1.0) * pow(max(dot(R, E), 0.4), 16.0);\n" +
		"\t specL = clamp(specL, 0.0, 1.0);\n" +
		"    gl_FragColor = uLightDiffuseColor * uMaterialDiffuseColor * diffuse2 * 0.5 + texture2D(uTextures[1], vTex) * (uMaterialEmissiveColor + uLightAmbientColor * uMaterialAmbientColor + " +
			"uLightDiffuseColor * uMaterialDiffuseColor * diffuse + " +
			"uLightSpecularColor * uMaterialSpecularColor * spec) + " +
			"uLightSpecularColor * vec4(0.2, 0.2, 0.2, 1.0) * specL;   \n" +
		" float a = pow(abs(1.0 - vMVNormal.z), 2.0); \n" +
		" gl_FragColor = clamp(gl_FragColor  + uLightSpecularColor * (a) * (diffuse * 5.0 + uLightSpecularColor + 0.1), 0.0, 1.0);\t\n" +
		" if (abs(vMVNormal.z) < 0.6) { \n" +
		" \tgl_FragColor = clamp(gl_FragColor * pow(abs(vMVNormal.z)/0.6, 10.0), 0.0, 1.0);\t\n" +
		" }; \n" +
		"}   \n"
		;
    static float nearPlane = 1;
	static float farPlane = 200;
	/**
	 * π/3 radians, that is 60°.
	 */
	static float fieldOfView = (float)Math.PI / 3.0f;
	/**
	 * Starts from the 200/200 defaults, so it is π/3 ≈ 1.047, until onSurfaceChanged sets it from
	 * the surface size.
	 */
	static float fovAspect = ((float)viewWidth/(float)viewHeight)*fieldOfView;
	/**
	 * Static and not assigned in this class. drawFrame dereferences all three, so they must be set
	 * before the first frame.
	 */
	static Vector3 eyePosition,lookDirection,upVector;

    /**
     * Allocates the fixed-capacity arrays and puts a fresh object in every light and texture slot,
     * so lights[0] is never null when drawMesh reads it.
     */
    SceneRenderer()
    {
    	models = new Model[100];
    	modelCount = 0;
        lights = new Light[8];
        camera = new Projection(45.0f);
        textures = new Texture[8];
        viewWidth = 0;
        viewHeight = 0;
        for(int index = 0; index < 8; ++index)
        {
            textures[index] = new Texture();
            lights[index] = new Light();
        }
    }

    /**
     * Creates a shader object of the given type, sets its source, compiles it and returns the GL
     * handle for initProgram to attach.
     */
    private static int compileShader(final int type, final String code)
    {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Must run once, with the GL context current, before drawFrame. The culling and depth state
     * set here are only starting values, because drawMesh chooses the cull face again for every
     * mesh from its flags.
     */
    final void initProgram()
    {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER,vertexShaderSource);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER,fragmentShaderSource);

        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        GLES20.glLinkProgram(programId);

        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    /**
     * Each entry is world[r][c] = Σk local[r][k]·parent[k][c], so the node's local matrix is
     * multiplied on the left of the parent's world matrix. With the identity as parent, world
     * equals local. The result is used for this node's meshes and passed as the parent matrix to
     * each child, so transforms accumulate down the tree.
     */
    private void propagateTransform(SceneNode node, Matrix4 transform)
    {
        Matrix4 worldMatrix = new Matrix4(); // calculate world matrix
        Matrix4 localMatrix = node.transform;

        worldMatrix.values[0][0] = localMatrix.values[0][0]*transform.values[0][0] + localMatrix.values[0][1]*transform.values[1][0] + localMatrix.values[0][2]*transform.values[2][0] + localMatrix.values[0][3]*transform.values[3][0];
        worldMatrix.values[0][1] = localMatrix.values[0][0]*transform.values[0][1] + localMatrix.values[0][1]*transform.values[1][1] + localMatrix.values[0][2]*transform.values[2][1] + localMatrix.values[0][3]*transform.values[3][1];
        worldMatrix.values[0][2] = localMatrix.values[0][0]*transform.values[0][2] + localMatrix.values[0][1]*transform.values[1][2] + localMatrix.values[0][2]*transform.values[2][2] + localMatrix.values[0][3]*transform.values[3][2];
        worldMatrix.values[0][3] = localMatrix.values[0][0]*transform.values[0][3] + localMatrix.values[0][1]*transform.values[1][3] + localMatrix.values[0][2]*transform.values[2][3] + localMatrix.values[0][3]*transform.values[3][3];

        worldMatrix.values[1][0] = localMatrix.values[1][0]*transform.values[0][0] + localMatrix.values[1][1]*transform.values[1][0] + localMatrix.values[1][2]*transform .values[2][0]+ localMatrix.values[1][3]*transform.values[3][0];
        worldMatrix.values[1][1] = localMatrix.values[1][0]*transform.values[0][1] + localMatrix.values[1][1]*transform.values[1][1] + localMatrix.values[1][2]*transform.values[2][1] + localMatrix.values[1][3]*transform.values[3][1];
        worldMatrix.values[1][2] = localMatrix.values[1][0]*transform.values[0][2] + localMatrix.values[1][1]*transform.values[1][2] + localMatrix.values[1][2]*transform.values[2][2] + localMatrix.values[1][3]*transform.values[3][2];
        worldMatrix.values[1][3] = localMatrix.values[1][0]*transform.values[0][3] + localMatrix.values[1][1]*transform.values[1][3] + localMatrix.values[1][2]*transform.values[2][3] + localMatrix.values[1][3]*transform.values[3][3];

        worldMatrix.values[2][0] = localMatrix.values[2][0]*transform.values[0][0] + localMatrix.values[2][1]*transform.values[1][0] + localMatrix.values[2][2]*transform .values[2][0]+ localMatrix.values[2][3]*transform.values[3][0];
        worldMatrix.values[2][1] = localMatrix.values[2][0]*transform.values[0][1] + localMatrix.values[2][1]*transform.values[1][1] + localMatrix.values[2][2]*transform.values[2][1] + localMatrix.values[2][3]*transform.values[3][1];
        worldMatrix.values[2][2] = localMatrix.values[2][0]*transform.values[0][2] + localMatrix.values[2][1]*transform.values[1][2] + localMatrix.values[2][2]*transform.values[2][2] + localMatrix.values[2][3]*transform.values[3][2];
        worldMatrix.values[2][3] = localMatrix.values[2][0]*transform.values[0][3] + localMatrix.values[2][1]*transform.values[1][3] + localMatrix.values[2][2]*transform.values[2][3] + localMatrix.values[2][3]*transform.values[3][3];

        worldMatrix.values[3][0] = localMatrix.values[3][0]*transform.values[0][0] + localMatrix.values[3][1]*transform.values[1][0] + localMatrix.values[3][2]*transform .values[2][0]+ localMatrix.values[3][3]*transform.values[3][0];
        worldMatrix.values[3][1] = localMatrix.values[3][0]*transform.values[0][1] + localMatrix.values[3][1]*transform.values[1][1] + localMatrix.values[3][2]*transform.values[2][1] + localMatrix.values[3][3]*transform.values[3][1];
        worldMatrix.values[3][2] = localMatrix.values[3][0]*transform.values[0][2] + localMatrix.values[3][1]*transform.values[1][2] + localMatrix.values[3][2]*transform.values[2][2] + localMatrix.values[3][3]*transform.values[3][2];
        worldMatrix.values[3][3] = localMatrix.values[3][0]*transform.values[0][3] + localMatrix.values[3][1]*transform.values[1][3] + localMatrix.values[3][2]*transform.values[2][3] + localMatrix.values[3][3]*transform.values[3][3];

        // meshCount and childCount bound the loops, so array entries past them are never touched.
        for (int i = 0; i < node.meshCount; i++)
            drawMesh(node.meshes[i], worldMatrix);

        for (int i = 0; i < node.childCount; i++)
        {
            SceneNode childNode = node.children[i];
            // Recursion depth equals tree depth, and each level allocates one new Matrix4.
            propagateTransform(childNode, worldMatrix);
        }
    }

    /**
     * Bit 2 of flags hides the mesh and its whole subtree, because it returns before the child
     * loop. Bits 16 and 32 choose culling. Bit 1 of mode together with a nonzero vertexCount
     * decides whether this mesh itself is drawn, but its children are visited either way.
     */
    private void drawMesh(Mesh mesh, Matrix4 transform)
    {
    	if ((mesh.flags & 2) == 2)
    		return;
    	// Bit 16 is tested first, so a mesh with both 16 and 32 set draws with culling off. Cull
    	// state is global GL state, so it is set again for every mesh rather than restored
    	// afterwards.
    	if ((mesh.flags & 16) == 16)
    	{
    		GLES20.glDisable(GLES20.GL_CULL_FACE);
    	} else
    	if ((mesh.flags & 32) == 32)
    	{
    		GLES20.glEnable(GLES20.GL_CULL_FACE);
    		GLES20.glCullFace(GLES20.GL_FRONT);
    	} else
    	{
    		GLES20.glEnable(GLES20.GL_CULL_FACE);
    		GLES20.glCullFace(GLES20.GL_BACK);
    	}
    	float[] mvpMatrix = new float[16];
    	float[] mvMatrix = new float[16];
    	float[] inverseMvMatrix = new float[16];
    	float[] modelMatrix = new float[16];
    	// Copies row i of values into elements 4i..4i+3. android.opengl.Matrix reads those as
    	// column i, so the stored matrix is used transposed.
    	for (int i1 = 0; i1 < 4; i1++)
    	for (int j1 = 0; j1 < 4; j1++)
    	{
    		modelMatrix[i1*4 + j1] = transform.values[i1][j1];
    	}
    	
    	// mv = view × model and mvp = projection × mv, in the library's column-vector order.
    	Matrix.multiplyMM(mvMatrix, 0, viewMatrix, 0, modelMatrix, 0);
    	Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvMatrix, 0);
    	// The vertex shader uses this inverse to bring eye-space points back into the mesh's own
    	// space.
    	Matrix.invertM(inverseMvMatrix, 0, mvMatrix, 0);
    	GLES20.glUseProgram(programId);
    	GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programId, "uMVPMatrix"), 1, false, mvpMatrix, 0);
    	GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programId, "uMVMatrix"), 1, false, mvMatrix, 0);
    	GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programId, "uVMatrix"), 1, false, viewMatrix, 0);
    	GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programId, "uIMVMatrix"), 1, false, inverseMvMatrix, 0);
    	// w = 1 marks a point, so the view matrix's translation applies, and the result is light 0
    	// in eye space.
    	float[] lightPosition = new float[4];
    	float[] viewLightPosition = new float[4];
    	lightPosition[0] = lights[0].position.x;
    	lightPosition[1] = lights[0].position.y;
    	lightPosition[2] = lights[0].position.z;
    	lightPosition[3] = 1;
    	Matrix.multiplyMV(viewLightPosition, 0, viewMatrix, 0, lightPosition, 0);
    	if (mesh.vertexCount > 0 && (mesh.mode & 1) == 1)
    	{
	        // Vertices are interleaved: position at float 0, normal at 3, texture coordinates at
	        // 6, with a stride of 4·floatsPerVertex bytes. floatsPerVertex must therefore be at
	        // least 8, which gives a 32-byte stride.
	        ByteBuffer vertexBytes = ByteBuffer.allocateDirect(mesh.vertices.length * 4); // (# of coordinate values * 4 bytes per float)
	        // Client-side vertex arrays need direct storage in native byte order. The copy is
	        // rebuilt on every draw, so edits to mesh.vertices show up in the next frame.
	        vertexBytes.order(ByteOrder.nativeOrder());
	        FloatBuffer vertexBuffer = vertexBytes.asFloatBuffer();
	        vertexBuffer.put(mesh.vertices);
	        vertexBuffer.position(0);
	        
	    	GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(programId, "aPosition"));
	        GLES20.glVertexAttribPointer(
	        		GLES20.glGetAttribLocation(programId, "aPosition"), 3,
	                GLES20.GL_FLOAT, false,
	                4*mesh.floatsPerVertex, vertexBuffer);
	        // glVertexAttribPointer starts reading at the buffer's current position, so moving it
	        // to float 3 and then to float 6 is what offsets the normal and texture attributes.
	        // Without these calls they would read the positions.
	        vertexBuffer.position(3);
	        GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(programId, "aNormal"));
	        GLES20.glVertexAttribPointer(
	                GLES20.glGetAttribLocation(programId, "aNormal"), 3,
	                GLES20.GL_FLOAT, false,
	                4*mesh.floatsPerVertex, vertexBuffer);
	        vertexBuffer.position(6);
	        GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(programId, "aTex"));
	        GLES20.glVertexAttribPointer(
	                GLES20.glGetAttribLocation(programId, "aTex"), 2,
	                GLES20.GL_FLOAT, false,
	                4*mesh.floatsPerVertex, vertexBuffer);
	        // Only light 0 is sent, whatever the value of lightCount.
	        if (lightCount > 0)
	        {
	            GLES20.glUniform4f(GLES20.glGetUniformLocation(programId, "uLightPos"),viewLightPosition[0], viewLightPosition[1], viewLightPosition[2], viewLightPosition[3]);
	            
    	        GLES20.glUniform4f(GLES20.glGetUniformLocation(programId, "uLightAmbientColor"),lights[0].ambientRed, lights[0].ambientGreen, lights[0].ambientBlue, lights[0].ambientAlpha);
    	        GLES20.glUniform4f(GLES20.glGetUniformLocation(programId, "uLightDiffuseColor"),lights[0].diffuseRed, lights[0].diffuseGreen, lights[0].diffuseBlue, lights[0].diffuseAlpha);
    	        GLES20.glUniform4f(GLES20.glGetUniformLocation(programId, "uLightSpecularColor"),lights[0].specularRed, lights[0].specularGreen, lights[0].specularBlue, lights[0].specularAlpha);
    	        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "uLightAttenuation"), lights[0].attenuation);
	        }
    	    GLES20.glUniform4f(GLES20.glGetUniformLocation(programId, "uMaterialAmbientColor"),mesh.params.ambientRed,mesh.params.ambientGreen,mesh.params.ambientBlue,mesh.params.ambientAlpha);
    	    GLES20.glUniform4f(GLES20.glGetUniformLocation(programId, "uMaterialDiffuseColor"),mesh.params.diffuseRed,mesh.params.diffuseGreen,mesh.params.diffuseBlue,mesh.params.diffuseAlpha);
    	    GLES20.glUniform4f(GLES20.glGetUniformLocation(programId, "uMaterialSpecularColor"),mesh.params.specularRed,mesh.params.specularGreen,mesh.params.specularBlue,mesh.params.specularAlpha);
    	    GLES20.glUniform4f(GLES20.glGetUniformLocation(programId, "uMaterialEmissiveColor"),mesh.params.emissiveRed,mesh.params.emissiveGreen,mesh.params.emissiveBlue,mesh.params.emissiveAlpha);
    	    GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "uMaterialShininess"),mesh.params.shininess);
    	    // Divided by 100, so a bumpStrength of 100 gives the bump map alone and 0 the plain
    	    // vertex normal. The value is passed on unclamped.
    	    float bumpLevel = WallpaperRenderer.bumpStrength/100.0f;
    	    GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "uBumpLevel"),bumpLevel);
    	    // state selects how many of mesh.textures go to units 0, 1 and 2. Sampler uniforms
    	    // keep their values between draws, so state 1, which sets no uTextures, leaves the
    	    // samplers on the units last assigned, or on unit 0 if none were.
    	    if (mesh.state == 1)
    	    {
    	    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    	    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mesh.textures[0].handle);
    	    } else
    	    if (mesh.state == 2)
    	    {
    	    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    	    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mesh.textures[0].handle);
    	    	GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
    	    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mesh.textures[1].handle);
    	    	// uTextures[i] is set to sample unit i, matching the binds above.
    	    	IntBuffer textureUnits = IntBuffer.wrap(new int[]{0, 1},0,2);
    	        GLES20.glUniform1iv(GLES20.glGetUniformLocation(programId, "uTextures"), 2, textureUnits);
    	    } else
    	    if (mesh.state == 3)
    	    {
    	    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    	    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mesh.textures[0].handle);
    	    	GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
    	    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mesh.textures[1].handle);
    	    	GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
    	    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mesh.textures[2].handle);
    	    	IntBuffer textureUnits = IntBuffer.wrap(new int[]{0, 1, 2},0,3);
    	        GLES20.glUniform1iv(GLES20.glGetUniformLocation(programId, "uTextures"), 3, textureUnits);
    	    }
	        // Indices are unsigned 16-bit values, so a mesh can address at most 65536 vertices.
	        ByteBuffer indexBytes = ByteBuffer.allocateDirect(mesh.indices.length * 2); // (# of indices * 2 bytes per short)
	        indexBytes.order(ByteOrder.nativeOrder());
	        ShortBuffer indicesBuffer = indexBytes.asShortBuffer();
	        indicesBuffer.put(mesh.indices);
	        indicesBuffer.position(0);
	
	        // Draws the whole of mesh.indices as one strip, so rows must be joined by repeated
	        // indices rather than by separate draw calls.
	        GLES20.glDrawElements(
	                GLES20.GL_TRIANGLE_STRIP, mesh.indices.length,
	                GLES20.GL_UNSIGNED_SHORT, indicesBuffer);
    	}

        // Children reuse this mesh's transform.
        for (int i = 0; i < mesh.childCount; i++)
        {
            drawMesh(mesh.children[i], transform);
        }
    }

    /**
     * center = eye + lookDirection, so lookDirection is an offset and not a target: eye (0,0,5)
     * with direction (0,0,-1) looks at (0,0,4). The walk starts from the identity, so the root's
     * local matrix becomes its world matrix.
     */
    final void drawFrame(SceneNode root)
    {
    	Matrix.setLookAtM(viewMatrix, 0, eyePosition.x, eyePosition.y, eyePosition.z, eyePosition.x + lookDirection.x, eyePosition.y + lookDirection.y, eyePosition.z + lookDirection.z, upVector.x, upVector.y, upVector.z);
        propagateTransform(root, Matrix4.identity());
    }

	/**
	 * Vertex k·31 + m lies on meridian k (i = 12k degrees) at step m (j = 6m degrees from the
	 * northPole vector). For example, meridian 2 at step 5 is vertex 67.
	 */
	static Mesh createSphereMesh()
	{
		// The loops fill 31 × 31 = 961 of these 962 slots.
		Vertex[] vertices = new Vertex[30*31 + 31 + 1];
		for (int i = 0; i < 30*31 + 31 + 1; i++)
			vertices[i] = new Vertex();
		short[] indices = new short[4810];
		for (int i = 0; i < 4810; i++) indices[i] = 0;
		int indexCount = 0;
		int vertexIndex = 0;
		Vector3 northPole = new Vector3(0,1,0);
		Vector3 xAxis = new Vector3(1,0,0);
		// Degrees are converted to radians before each rotation. The last meridian, i = 360, is a
		// full turn like i = 0 but gets texU 1.0, so the right edge of the texture has its own
		// column of vertices.
		for (int i = 0; i <= 360; i += 12)
		{
			Vector3 meridianAxis = Vector3.rotateAround(xAxis,new Vector3(0,0,0),new Vector3(0,1,0),i*(float)(Math.PI/180.0f));
			for (int j = 0; j <= 180; j += 6)
			{
				Vector3 point = Vector3.rotateAround(northPole, new Vector3(0,0,0), meridianAxis, j*(float)(Math.PI/180.0f));
				vertices[vertexIndex].position.x = point.x*equatorialRadius;
				// polarRadius is 0.996, so the sphere is very slightly flattened along y.
				vertices[vertexIndex].position.y = point.y*polarRadius;
				vertices[vertexIndex].position.z = point.z*equatorialRadius;
				// The normal starts as the scaled position and is then normalized to unit length.
				vertices[vertexIndex].normal.x = vertices[vertexIndex].position.x;
				vertices[vertexIndex].normal.y = vertices[vertexIndex].position.y;
				vertices[vertexIndex].normal.z = vertices[vertexIndex].position.z;
				vertices[vertexIndex].normal = Vector3.normalize(vertices[vertexIndex].normal);
				// u runs from 0 to 1 around the sphere and v from 0 to 1 as j goes from 0 to 180.
				// For example, i = 180 and j = 90 give (0.5, 0.5).
				vertices[vertexIndex].texU = i/360.0f;
				vertices[vertexIndex].texV = j/180.0f;
				++vertexIndex;
			}
		}
		// triangle strip indices, two per step; a repeated index ends each row
		for (int i = 0; i < 30; i++)
		{
			for (int j = 0; j < 31; j++)
			{
				// Each step pairs vertex m of meridian i+1 with vertex m of meridian i, so row 0
				// starts 31, 0, 32, 1 and so on.
				indices[indexCount+0] = (short)((i+1)*31 + j);
				indices[indexCount+1] = (short)(i*31 + j);
				indexCount += 2;
				if (j == 30)
				{
					// For i = 0 the row ends 61, 30, 30, 30 and the next row begins 62, 31, which
					// makes 64 indices per row.
					indices[indexCount+0] = (short)(i*31 + j);
					indices[indexCount+1] = (short)(i*31 + j);
					indexCount += 2;
				}
			}
		}
		// Only 30 × 64 = 1920 indices are filled. The remaining slots of the 4810 stay 0, so any
		// that are drawn form zero-area triangles.
		indices[indexCount] = 0;
	    // indexCount (1920) is passed together with the full 4810-long array.
	    return new Mesh(vertices, indices, indexCount);
	}
	/**
	 * x and z are scaled by equatorialRadius and y by polarRadius. Both are static and set at
	 * class load, before any call to createSphereMesh can run.
	 */
	static float equatorialRadius = 1.0f;
	static float polarRadius = 1.0f*(1.0f - 0.004f);
}
