package javax.microedition.media;

import android.content.Context;

import com.solsatra.android.wrapper.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Makes players from sound bytes: AndroidPlayer plays a file from app-private storage, so the
 * bytes are written there first.
 */
public final class Manager {

	private static final Set written = new HashSet();
	private static int streams = 0;

	/**
	 * One file per sound id, written once per run: a player of the same sound may still be
	 * reading it.
	 */
	public static Player createPlayer(InputStream in, int id) {
		return createPlayer(in, "sound" + id);
	}

	/**
	 * No id is given, so each stream gets a file of its own.
	 */
	public static Player createPlayer(InputStream in) {
		return createPlayer(in, "stream" + (streams++));
	}

	private static Player createPlayer(InputStream in, String name) {
		if (written.add(name)) {
			try {
				OutputStream out = AppContext.getContext().openFileOutput(name, Context.MODE_PRIVATE);
				try {
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) > 0)
						out.write(buffer, 0, n);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				// a file that cannot be written leaves the player silent, as a missing file does
			}
		}
		return new AndroidPlayer(name);
	}
}
