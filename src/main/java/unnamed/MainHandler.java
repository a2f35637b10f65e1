/*
 * Lazily creates one Handler bound to the main looper, so posted work runs on the UI thread
 * whichever thread calls getInstance.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {
    private volatile static MainHandler instance;

    public static Handler getInstance(){
        synchronized (MainHandler.class){
            if(null==instance){
                instance = new MainHandler();
            }
        }
        return instance;
    }

    private MainHandler(){
        super(Looper.getMainLooper());
    }
}
