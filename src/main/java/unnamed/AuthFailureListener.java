package unnamed;

import android.app.Activity;

/**
 * Told when the server no longer accepts the signed-in user's token; from is the activity in
 * front, or null when none is.
 */
public interface AuthFailureListener {
    void onAuthFailed(Activity from);
}
