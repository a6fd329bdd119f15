/*
 * Loads a string list from one resource pack entry, an Int32 count followed by that many UTF
 * strings, and looks them up by index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StringTable {
	private String[] strings;
	
	public StringTable() {
		strings = new String[0];
	}
	
	public final void load(int resourceId) throws IOException {
		ResourcePack loader = new ResourcePack(resourceId);
		DataInputStream in  = loader.openStream();
		String[] strings = new String[in.readInt()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = in.readUTF();
		}
		
		// Replaced only after every read succeeds, so a failed load keeps the previous table.
		this.strings = strings;
	}
	
	public final String get(int id) {
		// Before any load the table is empty, so every id gives "???".
		if (id < 0 || id >= strings.length) return "???";
		return strings[id];
	}
	
}
