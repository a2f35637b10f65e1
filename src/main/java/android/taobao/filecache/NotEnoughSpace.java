package android.taobao.filecache;

/**
 * A file could not be written because the storage is full.
 */
public class NotEnoughSpace extends Exception {

	public NotEnoughSpace() {
	}

	public NotEnoughSpace(String detailMessage) {
		super(detailMessage);
	}
}
