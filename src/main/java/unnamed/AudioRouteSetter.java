/*
 * Callback that AudioRouter calls with its AudioManager just before it switches the speakerphone.
 */
package unnamed;

import android.media.AudioManager;

public interface AudioRouteSetter {
	void onSpeakerEnabled(AudioManager manager);

	void onSpeakerDisabled(AudioManager manager);
}
