/*
 * Wraps an MMAPI Player built from a ResourcePack resource, choosing the MIME type from the
 * resource header; when the API is missing or creation fails, player stays null and play and stop
 * do nothing.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
{
	private static boolean supported = false;
	static {
		try {
			// A missing Manager class leaves supported false, so constructors return at once.
			if (Class.forName("javax.microedition.media.Manager") != null)
				supported = true;
		}
		catch (ClassNotFoundException e) {}
	}

	private Player player;

	public SoundPlayer(int resId)
	{
		if (!supported)
			return; /* Exit the constructor */
		
		try {
			ResourcePack res = new ResourcePack(resId);
			
			String mime;
			String header = new String(res.header);
			header = header.toLowerCase();
			// The lowercased header is matched exactly; an unknown one passes an empty MIME type
			// to createPlayer.
			if (header.compareTo("wav") == 0)
				mime = "audio/x-wav";
			else if (header.compareTo("mid") == 0)
				mime = "audio/midi";
			else if (header.compareTo("mp3") == 0)
				mime = "audio/mpeg";
			else if (header.compareTo("ton") == 0)
				mime = "audio/x-tone-seq";
			else
				mime = "";
			
			this.player = Manager.createPlayer(res.openStream(), mime);
		}
		catch (IOException e) {
			player = null;
		}
		catch (Exception e) {
			player = null;
		}
	}

	public final void play(int loopCount)
	{
		if (loopCount == 0)
			loopCount = -1; // loop indefinitely

		try {
			if (player != null) {
				player.setLoopCount(loopCount);
				player.start();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void stop()
	{
		try {
			if (player != null)
				player.stop();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
