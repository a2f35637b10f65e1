/*
 * Process-wide holder of the update state code and of the most recent UpdateTask, which it starts
 * and whose events it relays to the caller's listener.
 */
package unnamed;

import android.content.Context;

public class UpdateManager2 implements UpdateCallbacks {

	private static UpdateManager2 instance = null;
	private int state;// 检查更新的状态
	private UpdateTask updateTask;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	synchronized public static UpdateManager2 getInstance() {
		if (instance == null)
			instance = new UpdateManager2();
		return instance;
	}

	/** 分发到异步任务上去 */
	synchronized public void startUpdate(final Context context,
			final String jsonConfig, final String rootDir,
			final UpdateListener listener) {

		if (updateTask != null) {
			int uState = updateTask.getState();
			// A task in state 0 or 1 blocks a new start with error -8; any higher state lets a new
			// task replace it.
			if (uState <= 1) {
				if (listener != null)
					listener.onError(-0x8, "Update task existed");
				return;
			}
		}

		updateTask = new UpdateTask(context, rootDir);
		updateTask.setListener(new UpdateListener() {

			@Override
			public void onError(int errCode, String errMsg) {

				if (listener != null)
					listener.onError(errCode, errMsg);
				Logger2.errorOrFile("Html5Tag",
						"Update error " + errMsg, true);
				// 更新时发生错误
				state = 3;
			}

			@Override
			public void onState(int state) {
				if (listener != null)
					listener.onState(state);
				// Qualified with the outer class because the parameter shadows the field.
				UpdateManager2.this.state = state;
			}

		});
		updateTask.execute(jsonConfig);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;

	}

}
