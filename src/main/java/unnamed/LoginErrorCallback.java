/*
 * Holds a login callback and a ServiceException until an Intent is available. create pairs them,
 * and accept passes the exception and the received object, cast to Intent, to putErrorExtras.
 */
package unnamed;

import android.content.Intent;

import com.alibaba.android.babylon.biz.login.AbsLoginActivity;
import com.selrovel.sdk.android.exception.ServiceException;

public final class LoginErrorCallback implements IntentConsumer {

    private final AbsLoginActivity.LoginCallback listener;

    private final ServiceException exception;

    private LoginErrorCallback(AbsLoginActivity.LoginCallback listener, ServiceException exception) {
        this.listener = listener;
        this.exception = exception;
    }

    public static IntentConsumer create(AbsLoginActivity.LoginCallback listener, ServiceException exception) {
        return new LoginErrorCallback(listener, exception);
    }

    @Override
    public void accept(Object o) {
        // Passing anything other than an Intent or null throws ClassCastException here.
        listener.putErrorExtras(exception, (Intent) o);
    }
}
