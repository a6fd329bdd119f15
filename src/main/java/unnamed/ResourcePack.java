package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <pre>
 * Resource pack file structure:
 * 
 * # File entry count [Int32]
 * 
 * # Entry size in bytes [Int32], one per entry
 * 
 * # Entry data, one entry after another
 * 
 *    Entry #i:
 * # File header size [Int8]; may be zero.
 * # File header data [Byte(File header size)]; Bytes count may be zero.
 * # File data [Byte(Entry size - File header size - 1)]
 * </pre>
 *
 */

public final class ResourcePack {
	public byte[] header;
	public byte[] data;
	
	private ResourcePack() {}
	
	public ResourcePack(int resourceId) throws IOException {
		loadResource(resourceId);
	}
	
	/**
	 * The top 8 bits of id pick the pack file and the low 24 bits pick the entry. For example,
	 * 0x02000005 reads entry 5 from "/2.res".
	 */
	private void loadResource(int id) throws IOException {
		// detect resource path
		final int entryIndex = id & 0xFFFFFF;
		final String path = "/" + (id >> 24) + ".res";
		
		// detect for resource file
		InputStream in = this.getClass().getResourceAsStream(path);
		if (in == null) {
			throw new IOException("Resource pack " + path + " not found");
		}
		
		// load entry count
		DataInputStream stream = new DataInputStream(in);
		try {
			final int entryCount = stream.readInt();
					
			int entrySize = -1;
			int offset = 0;
			
			// search resource item
			for (int i = 0; i < entryCount; i++) {
				int size = stream.readInt();
				
				if (i == entryIndex) {
					entrySize = size;
				}
				
				if (entrySize == -1) {
					offset += size;
				}
			}
			
			if (entrySize == -1) {
				throw new IOException("Resource file (id=" + id + ") not found");
			}
			
			// skip to required file; skipBytes may skip fewer bytes than asked, even none
			while (offset > 0) {
				int skipped = stream.skipBytes(offset);
				if (skipped == 0) {
					stream.readByte();
					skipped = 1;
				}
				offset -= skipped;
			}
			
			// get header size
			int headerSize = stream.readByte();
			
			// read header bytes
			header = new byte[headerSize];
			if (headerSize > 0) {
				stream.readFully(header);
			}
			
			// read resource file bytes
			data = new byte[entrySize - headerSize - 1];
			stream.readFully(data);
		} finally {
			stream.close();
		}
	}
	
	/**
	 * Each call opens a fresh stream over the same data, starting at its first byte.
	 */
	public final DataInputStream openStream() throws IOException {
		return new DataInputStream(new ByteArrayInputStream(data));
	}
}
