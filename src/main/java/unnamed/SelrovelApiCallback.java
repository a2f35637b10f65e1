/*
 * Base callback for API requests that adds shared request handling. onPreExecute can show a
 * progress dialog and sets the User-Agent header. onPostExecute closes that dialog and resets the
 * static error flags. The exception hooks turn service and network errors into toasts. Network
 * toasts are limited across all instances by a static five-second window, and by per-type static
 * flags that stay set until a request finishes without that error. Subclasses supply onSuccess and
 * can ask whether a service error was an etag_not_modified reply.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.babylon.R;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.ServiceTicket;
import com.selrovel.sdk.android.spi.http.impl.ETagSupportCallback;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SelrovelApiCallback<T> extends ETagSupportCallback<T> {

    private static final String TAG = "SelrovelCallback";
    protected Context context;
    protected View view;
    private boolean showDialog;
    private String title;
    private String content;
    private ProgressDialog mProgressDialog;

    public static final String VERSION = "4.7.0";

    /**
     * Time of the last network error that passed the throttle, shared by every instance; errors
     * within 5000 ms of it show no toast.
     */
    private static long lastDateTime = 0;

    /**
     * Static per-type flags: once one is set, that error type's toast is not shown again until
     * some request ends without that error.
     */
    private static AtomicBoolean hasUnknowHostExceptionFlag = new AtomicBoolean(false);

    private static AtomicBoolean hasInvalidInternetExceptionFlag = new AtomicBoolean(false);

    private static AtomicBoolean hasInvalidResponseExceptionFlag = new AtomicBoolean(false);

    /**
     * When false, cancelling the dialog still closes it but leaves the request running.
     */
    private boolean cancelable = true;

    /**
     * Kept per thread, so isServiceExceptionCauseByETag must be read on the thread that ran
     * onServiceException; it starts as false.
     */
    protected ThreadLocal<Boolean> isServiceExceptionCauseByETag = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return defaultETagFlag();
        }

        protected Boolean defaultETagFlag() {
            return false;
        }
    };

    public SelrovelApiCallback(){}


    public SelrovelApiCallback(Context context) {
        this.context = context;
    }

    public SelrovelApiCallback(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public View getView() {
        return this.view;
    }

    public SelrovelApiCallback(Context context, boolean showDialog, String title, String content) {
        // Chains through the (context, view) constructor with a null view.
        this(context, null);
        this.showDialog = showDialog;
        this.title = title;
        this.content = content;
    }

    public SelrovelApiCallback(Context context, boolean showDialog, String title, String content, boolean cancelable) {
        this(context, null);
        this.showDialog = showDialog;
        this.title = title;
        this.content = content;
        this.cancelable = cancelable;
    }

    public SelrovelApiCallback(Context context, View view, boolean showDialog, String title, String content) {
        this(context, null);
        this.view = view;
        this.showDialog = showDialog;
        this.title = title;
        this.content = content;
    }


    public void setShowDialog(boolean isShow) {
        this.showDialog = isShow;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }


    /**
     * Per-instance marks of which network error this request hit; onPostExecute uses them to
     * decide which static flags to clear.
     */
    private boolean hasUnknowHostException = false;
    private boolean hasInvalidInternetException = false;
    private boolean hasInvalidResponseException = false;

    @Override
    public boolean onPreExecute(final ServiceTicket ticket, Map<String, Object> parameters,
                                Map<String, String> headers) {
        if (showDialog) {
            onProgressDialog(ticket);
        }
        // The header is added whether or not a dialog is shown.
        headers.put("User-Agent", buildUserAgent());
        return true;
    }

    private String buildUserAgent() {
        // Format is android <display info> (<model>;<release>;<locale>), where the locale looks
        // like en_US.
        return "android " + DisplayUtils.getDisplayInfo(context) + " (" + Build.MODEL + ";" + Build.VERSION.RELEASE + ";"
                + Locale.getDefault().toString() + ")";
    }

    private void onProgressDialog(final ServiceTicket ticket) {
        try {
            // Indeterminate and cancelable. Any Throwable thrown while showing is logged, and the
            // request goes on without a dialog.
            mProgressDialog = ProgressDialog.show(context, title, content,
                    true, true, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (SelrovelApiCallback.this.cancelable) {
                        ticket.cancle();
                        onTicketCanceled();
                    }
                    mProgressDialog.dismiss();
                }
            });
        } catch (Throwable tr) {
            Logger2.debug(TAG, "ProgressDialog.show error: ", tr);
        }
    }


    protected void onTicketCanceled() {
    }

    @Override
    public abstract void onSuccess(T result);

    @Override
    public void onPostExecute() {
        // Example: if an earlier request set the UnknowHost flag and this request finished without
        // that error, the flag is cleared, so the next such error shows a toast again.
        if (!this.hasUnknowHostException) {
            hasUnknowHostExceptionFlag.set(false);
        }

        if (!this.hasInvalidInternetException) {
            hasInvalidInternetExceptionFlag.set(false);
        }

        if (!this.hasInvalidResponseException) {
            hasInvalidResponseExceptionFlag.set(false);
        }

        // Any error from dismissing the dialog is swallowed.
        try {
            if (showDialog && mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
    }

    @Override
    public void onServiceException(ServiceException exception) {
        // Error code 10032 logs the user out and shows a fixed message, without touching the ETag
        // flag.
        if ("10032".equals(exception.getError())) {
            logout();
            ToastUtils.showToast(context, R.string.a5l);
        } else {
            // Reset first, so a flag left on this thread by an earlier response does not carry
            // over.
            this.isServiceExceptionCauseByETag.set(false);
            if ("etag_not_modified".equals(exception.getError())) {
                this.isServiceExceptionCauseByETag.set(true);
            } else {
                ServiceException.ErrorItem[] error_items = exception.getError_items();
                // The message holds one field:msg; pair per error item, for example name:too
                // long;, or the description when no items are sent.
                StringBuilder stb = new StringBuilder();
                if (error_items != null) {
                    for (ServiceException.ErrorItem item : error_items) {
                        stb.append(item.getField()).append(":").append(item.getMsg()).append(";");
                    }
                } else {
                    stb.append(exception.getError_description());
                }
                // The toast needs a context and a non-empty description, even when its text comes
                // from the error items.
                if (context != null) {
                    String msg = (exception != null) ? exception.getError_description() : "no";
                    if (!TextUtils.isEmpty(msg)) {
                        Logger2.info(context.getClass().getSimpleName(), msg);
                        ToastUtils.showToast(context, stb.toString());
                    }
                }
            }
        }
    }

    @Override
    public void onNetworkException(NetworkException exception) {
        long currentDateTime = System.currentTimeMillis();
        // Example: an error at time 10000 shows a toast and records that time; one at 13000 is
        // only 3000 ms later, not over 5000, so it shows nothing and marks no instance flag.
        if (context != null && (currentDateTime - lastDateTime) > 5000) {

            lastDateTime = currentDateTime;

            // Types 1 and 2 each have their own flag and toast; other types are only logged.
            if (exception.getErrorType() == 1) {
                hasUnknowHostException = true;

                if (!hasUnknowHostExceptionFlag.get()) {
                    ToastUtils.showToast(context, R.string.a6o);
                    hasUnknowHostExceptionFlag.set(true);
                }
            } else if (exception.getErrorType() == 2) {
                hasInvalidInternetException = true;

                if (!hasInvalidInternetExceptionFlag.get()) {
                    ToastUtils.showToast(context, R.string.tj);
                    hasInvalidInternetExceptionFlag.set(true);
                }
            }
        }

        // Logged for every network error, whether or not it was throttled.
        Logger2.info(TAG, String.format("networkException message:%s，url:%s, method:%s", exception.getMessage(), exception.getUrl(),
                exception.getMethod()));
    }


    public boolean isServiceExceptionCauseByETag() {
        return isServiceExceptionCauseByETag.get();
    }

    /**
     * Clears the SDK session first and then the stored access_token preference.
     */
    protected void logout() {
        Selrovel.logout();
        PreferenceUtils.getInstance().remove2("access_token");
    }
}
