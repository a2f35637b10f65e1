/*
 * Callbacks PlayerEngine uses to report prepare, stop, buffering percent and errors.
 */
package unnamed;

public interface PlayerListener {
	void onPrepare(PlaySource p);

	void onStop();

	void onBufferingUpdate(int pr);

	void onError();
}
