/*
 * Installs itself as the default handler for uncaught exceptions and keeps the earlier one; init
 * must run first so the toast has a context. On a crash it starts a thread with its own looper to
 * show a toast, logs the exception, sleeps 500 ms while that thread runs, then kills the process
 * and exits with status 10.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * Crash handler, show a message and quiet exit
 */
public class CrashHandler2 implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler previousHandler;
	private Context context;

	private static CrashHandler2 instance;

	public static CrashHandler2 getInstance() {
		if (instance == null) {
			instance = new CrashHandler2();
		}

		return instance;
	}

	public void init(Context ctx) {
		this.context = ctx;
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// showCrashToast returns true in every case, so this branch runs for each exception.
		if (showCrashToast(ex) || previousHandler == null) {
			Logger3.errorWithThrowable("QupaiCrashHandler", "uncaught exception", ex);

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Logger3.errorWithThrowable("QupaiCrashHandler", "Error : ", e);
			}

			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		} else {
			previousHandler.uncaughtException(thread, ex);
		}
	}

	private boolean showCrashToast(final Throwable ex) {
			if (ex != null) {
				new Thread() {
					public void run() {
						try {
							Looper.prepare();
							ex.printStackTrace();
							Toast.makeText(context, "很抱歉,短片出现异常,即将退出.", Toast.LENGTH_LONG).show();
							Looper.loop();
						} catch (Throwable t) {
						}
					}
				}.start();
			}

			return true;
	}

}
