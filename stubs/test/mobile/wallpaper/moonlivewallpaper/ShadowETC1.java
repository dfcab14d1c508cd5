// Stand-in for the device's ETC1 codec under Robolectric, whose native ETC1 methods do nothing:
// reads the 16-byte PKM header ("PKM ", "10", format, padded width and height, width, height,
// big-endian shorts) so that ETC1Util.createTexture can load the textures.
package mobile.wallpaper.moonlivewallpaper;

import android.opengl.ETC1;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ETC1.class)
public class ShadowETC1 {
	private static int readShort(Buffer header, int offset) {
		// Accepts heap buffers and throws ClassCastException on non-byte buffers, while Android's
		// ETC1 requires a direct buffer.
		ByteBuffer bytes = (ByteBuffer) header;
		return (bytes.get(offset) & 0xff) << 8 | (bytes.get(offset + 1) & 0xff);
	}

	@Implementation
	protected static boolean isValid(Buffer header) {
		ByteBuffer bytes = (ByteBuffer) header;
		byte[] magic = "PKM 10".getBytes();
		for (int i = 0; i < magic.length; i++)
			if (bytes.get(i) != magic[i])
				return false;
		int paddedWidth = readShort(header, 8), paddedHeight = readShort(header, 10);
		int width = getWidth(header), height = getHeight(header);
		// format 0 is ETC1_RGB_NO_MIPMAPS
		return readShort(header, 6) == 0
				&& paddedWidth >= width && paddedWidth - width < 4
				&& paddedHeight >= height && paddedHeight - height < 4;
	}

	@Implementation
	protected static int getWidth(Buffer header) {
		return readShort(header, 12);
	}

	@Implementation
	protected static int getHeight(Buffer header) {
		return readShort(header, 14);
	}

	@Implementation
	protected static int getEncodedDataSize(int width, int height) {
		// 8 bytes for each 4x4 block
		return ((width + 3) / 4) * ((height + 3) / 4) * 8;
	}
}
