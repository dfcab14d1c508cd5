/*
 * Holds one drawable mesh: an index list, vertex data interleaved as eight floats per vertex, up
 * to eight texture slots and a Projection carrying material and view settings. The default
 * constructor makes an empty mesh; the second copies caller arrays into it.
 */
package mobile.wallpaper.moonlivewallpaper;

final class Mesh {
	Mesh() {
	    flags = 0;
	    indices  = new short [1];
	    indices [0] = 0;
	    mode  = 0;
	    name = new char [16];
	    floatsPerVertex = 0;
	    vertexCount = 0;
	    sortKey = 0;
	    index = 0;
	    state = 0;
	    textures = new Texture [8];
	    visible = 0;
	    params = new Projection();
	    childCount = 0;	    
	}
	
	Mesh(Vertex[] a_vertices , short[] a_indices, int indicesCount)
	{
		name = new char [16];
		textures = new Texture [8];
		floatsPerVertex = 8;
		flags = 0;
		state = 0;
		childCount = 0;
	
		for (int i = 0; i < 16; i++)
		     name [i] = 0;
		
		indices = new short [indicesCount];
	
		// The vertex count is fixed at 962, so a_vertices must hold at least that many entries or
		// the copy throws ArrayIndexOutOfBoundsException.
		int nVertices = 962;
						
		vertexCount = nVertices;
	
	
		for (int i = 0; i < indicesCount; i++)
		    indices [i] = a_indices [i];
	
		mode = 11;
		if (nVertices > 0)
		{
			// Vertex i starts at i * 8: position at offsets 0 to 2, normal at 3 to 5, texture u
			// and v at 6 and 7.
			vertices = new float [8 * nVertices];	
			for (int i = 0; i < nVertices; i++)
			{
		      vertices [i * 8] = a_vertices[i].position.x;
		      vertices [i * 8 + 1] = a_vertices[i].position.y;
		      vertices [i * 8 + 2] = a_vertices[i].position.z;
		      vertices [i * 8 + 3] = a_vertices[i].normal.x;
		      vertices [i * 8 + 4] = a_vertices[i].normal.y;
		      vertices [i * 8 + 5] = a_vertices[i].normal.z;
		      vertices [i * 8 + 6] = a_vertices[i].texU;
		      vertices [i * 8 + 7] = a_vertices[i].texV;
			}
		}
	
		params = new Projection();
	}
	
	short[]		indices;		  
	char[] 		name;		  
	float[]		vertices;		  
	Mesh[]		children;		  
	Texture[]	textures;		  
	int			floatsPerVertex;		  
	int			flags;			  
	int			mode;			  
	int			sortKey;		  
	int			index;			  
	int			state;			  
	int			childCount;
	int			vertexCount;
	int			visible; 
	Projection 	params;   	  
};
