/*
 * Describes one playable item as either a Uri or an AssetFileDescriptor; each constructor sets one
 * and leaves the other null. hasSource reports whether either is set, and PlayerEngine reads both
 * to pick a data source.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

public class PlaySource {
	private Uri uri = null;
	private AssetFileDescriptor fileDescriptor = null;

	private boolean looping = false;

	public PlaySource(AssetFileDescriptor fileDescriptor) {
		this.fileDescriptor = fileDescriptor;
	}

	public PlaySource(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}

	public AssetFileDescriptor getFileDescriptor() {
		return fileDescriptor;
	}

	public boolean hasSource() {
		return (uri != null || fileDescriptor != null);
	}

	public boolean isLooping() {
		return looping;
	}
}
