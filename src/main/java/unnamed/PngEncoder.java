/*
 * Builds a PNG in memory from palette-indexed pixels and decodes it into an Image: a fixed header
 * template, a palette chunk, an optional transparency chunk, an image-data chunk holding one
 * stored zlib block, and a fixed end chunk. encodeImage, writeInt and crc32 share the static
 * buffer and writePos, so calls must not overlap.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PngEncoder {
	
	public static int writePos;
	public static int totalLength;
	
	public static int chunkStart;
	
	public static byte[] buffer;
	
	/**
	 * Lookup table for the standard CRC-32 that PNG chunk checksums use, filled once by the static
	 * block.
	 */
	public static int[] crcTable;

	static {
		crcTable = new int[256];
		for (int i = 0; i < 256; i++) {
			int c = i;
			int j = 8;
			while (--j >= 0) {
				if ((c & 1) != 0) {
					c = 0xedb88320 ^ (c >>> 1);
				} else {
					c >>>= 1;
				}
			}
			crcTable[i] = c;
		}
	}
	
	public static byte[] pngHeader = {
		(byte) 0x89, (byte) 0x50, (byte) 0x4e, (byte) 0x47, (byte) 
		0x0d, (byte) 0x0a, (byte) 0x1a, (byte) 0x0a, (byte) 0x00, 
		(byte) 0x00, (byte) 0x00, (byte) 0x0d, (byte) 0x49, (byte) 
		0x48, (byte) 0x44, (byte) 0x52, (byte) 0x00, (byte) 0x00, 
		(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 
		0x00, (byte) 0x00, (byte) 0x08, (byte) 0x03, (byte) 0x00, 
		(byte) 0x00, (byte) 0x00
	};
	
	public static byte[] iendChunk = {
		(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 
		0x49, (byte) 0x45, (byte) 0x4e, (byte) 0x44, (byte) 0xae, 
		(byte) 0x42, (byte) 0x60, (byte) 0x82
	};
	
	// Builds an indexed-colour PNG whose image data is stored in an uncompressed zlib block
	public static Image encodeImage(int imageWidth, int imageHeight, int colorCount, byte[] pixelData, byte[] palette, int transparentColor, int rotationFlag, int dataOffset, int paletteOffset) {
		// Flags 4 and 5 are quarter turns, so the output swaps width and height.
		if (rotationFlag > 3) {
			int tmp = imageWidth;
			imageWidth = imageHeight;
			imageHeight = tmp;
		}

		// Exact size: 3 bytes per colour, a filter byte plus imageWidth bytes per row, and 80
		// fixed bytes of header, chunk framing, zlib framing and end chunk; e.g. 16 colours at 4x2
		// give 48 + 10 + 80 = 138.
		totalLength = colorCount * 3 + (imageWidth + 1) * imageHeight + 80;
		if (transparentColor > -1) {
			totalLength += 13 + transparentColor;
		}
		buffer = new byte[totalLength];

		int i = 0;
		while (i < pngHeader.length) {
			buffer[i] = pngHeader[i];
			i++;
		}
		// Width and height each fill a single byte of the header template, so both must be below
		// 256.
		buffer[19] = (byte) (imageWidth);
		buffer[23] = (byte) (imageHeight);

		writePos = 29;
		writeInt(crc32(buffer, 12, 17));
		writeInt(colorCount * 3);

		chunkStart = writePos;
		writeInt(0x504c5445);
		for (i = 0; i < colorCount * 3; i++) {
			// paletteOffset counts colours, so it is multiplied by 3 to reach the first byte.
			buffer[writePos++] = palette[i + paletteOffset * 3];
		}
		writeInt(crc32(buffer, chunkStart, writePos - chunkStart));

		int rawDataLength;
		if (transparentColor > -1) {
			writeInt(transparentColor + 1);
			chunkStart = writePos;
			writeInt(0x74524e53);
			int j = 0;
			// Indices below transparentColor get alpha 255 and transparentColor itself gets 0;
			// later indices stay opaque.
			for (; j < transparentColor; j++) {
				buffer[writePos++] = (byte) 0xff;
			}
			buffer[writePos++] = 0;
			writeInt(crc32(buffer, chunkStart, writePos - chunkStart));
		}

		// Length is the raw rows plus 11 bytes: 2 of zlib header, 5 of stored-block header and 4
		// of Adler-32.
		writeInt((rawDataLength = (imageWidth + 1) * imageHeight) + 11);
		chunkStart = writePos;
		writeInt(0x49444154);

		buffer[writePos++] = 0x78;
		buffer[writePos++] = (byte) 0xda;
		// A single final stored block, so rawDataLength must fit its 16-bit little-endian length,
		// followed by the length's one's complement.
		buffer[writePos++] = 1;
		buffer[writePos++] = (byte) (rawDataLength & 0xff);
		buffer[writePos++] = (byte) ((rawDataLength >>> 8) & 0xff);
		buffer[writePos] = (byte) ~buffer[writePos - 2];
		writePos++;
		buffer[writePos] = (byte) ~buffer[writePos - 2];
		writePos++;
		int dataStart = writePos;
		int srcPos = dataOffset;
		// Copies the pixel rows, flipped or rotated according to rotationFlag
		switch (rotationFlag) {
		
		case 0:
			for (i = 0; i < imageHeight; i++) {
				buffer[writePos++] = 0;
				for (int j = 0; j < imageWidth; j++) {
					buffer[writePos++] = pixelData[srcPos++];
				}
			}

			break;
			
		case 1:
			for (i = 0; i < imageHeight; i++) {
				// Flag 1 reads each row right to left; e.g. width 3 starts row 0 at dataOffset +
				// 2.
				srcPos = (i + 1) * imageWidth - 1 + dataOffset;
				buffer[writePos++] = 0;
				for (int j = 0; j < imageWidth; j++) {
					buffer[writePos++] = pixelData[srcPos--];
				}
			}

			break;
			
		case 2:
			for (i = 0; i < imageHeight; i++) {
				// Flag 2 copies source rows bottom first, a vertical flip.
				srcPos = (imageHeight - i - 1) * imageWidth + dataOffset;
				buffer[writePos++] = 0;
				for (int j = 0; j < imageWidth; j++) {
					buffer[writePos++] = pixelData[srcPos++];
				}
			}

			break;
			
		case 3:
			for (i = 0; i < imageHeight; i++) {
				// Flag 3 starts at the last pixel and reads backwards, a half turn.
				srcPos = (imageHeight - i) * imageWidth - 1 + dataOffset;
				buffer[writePos++] = 0;
				for (int j = 0; j < imageWidth; j++) {
					buffer[writePos++] = pixelData[srcPos--];
				}
			}

			break;
			
		case 4:
			// Source rows are imageHeight long here; output row i is source column i read from the
			// last row up, a quarter turn clockwise.
			srcPos = (imageWidth - 1) * imageHeight + dataOffset;
			for (i = 0; i < imageHeight; i++) {
				int rowPos = srcPos + i;

				buffer[writePos++] = 0;
				for (int j = 0; j < imageWidth; j++) {
					buffer[writePos++] = pixelData[rowPos];
					rowPos -= imageHeight;
				}
			}

			break;
			
		case 5:
			// Output row i is source column imageHeight - 1 - i read from the first row down, a
			// quarter turn counterclockwise.
			srcPos = imageHeight + dataOffset - 1;
			for (i = 0; i < imageHeight; i++) {
				int rowPos = srcPos - i;

				buffer[writePos++] = 0;
				for (int j = 0; j < imageWidth; j++) {
					buffer[writePos++] = pixelData[rowPos];
					rowPos += imageHeight;
				}
			}

			break;

		default:
			break;
		}

		// Adler-32 checksum of the stored data
		int a = 1;
		int b = 0;
		// Both sums are reduced after every byte, so they stay below 65521 and cannot overflow.
		for (i = 0; i < rawDataLength; i++) {
			a += buffer[dataStart + i] & 0xff;

			b += a;
			a %= 65521;
			b %= 65521;
		}
		writeInt(b << 16 | a);
		// chunkStart still marks the image-data type field, so this checksum covers type and data.
		writeInt(crc32(buffer, chunkStart, writePos - chunkStart));

		i = 0;
		while(i < iendChunk.length) {
			buffer[writePos++] = iendChunk[i];
			i++;
		}
		Image result = Image.createImage(buffer, 0, writePos);
		buffer = null;
		return result;
	}
	
	private static void writeInt(long value) {
		buffer[writePos++] = (byte) ((value >>> 24) & 0xff);
		buffer[writePos++] = (byte) ((value >>> 16) & 0xff);
		buffer[writePos++] = (byte) ((value >>> 8) & 0xff);
		buffer[writePos++] = (byte) (value & 0xff);
	}

	private static long crc32(byte[] b, int offset, int len) {
		int crcValue = 0xffffffff;

		while (--len >= 0) {
			crcValue = crcTable[(crcValue ^ b[offset++]) & 0xff] ^ (crcValue >>> 8);
		}
		crcValue = crcValue ^ 0xffffffff;
		return crcValue & 0xffffffffL;
	}
	
}
