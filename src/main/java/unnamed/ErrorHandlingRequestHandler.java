/*
 * Base RPC handler that routes every result onto the main thread and turns server errors into
 * session actions or toasts. The constructor adds the token and user-agent filters to the before
 * list and the signing filter to the after list. caught and onSuccess post to the main looper and
 * call handleError or the subclass's handleSuccess. handleError reads the error reason as JSON
 * and, for an expired token or invalid request, passes the OAuth lifecycle listener a redo task.
 * The first run of that task puts a fresh token header on the request and reissues this same
 * handler through RpcCall.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.idl.client.BaseRequestHandler;
import com.selrovel.idl.client.RpcCall;
import com.selrovel.idl.service.ResultError;
import com.selrovel.sdk.android.Selrovel;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于统一处理请求的异常
 */
public abstract class ErrorHandlingRequestHandler<T> extends BaseRequestHandler<T> {

    /**
     * Stays null when the no-argument constructor is used; every toast in handleError is then
     * skipped.
     */
    private Context context;
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread the RPC
     * layer calls back on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each thread reads false until that thread sets its own value.
     */
    protected ThreadLocal<Boolean> threadFlag = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return defaultValue();
        }

        protected Boolean defaultValue() {
            return false;
        }
    };

    /**
     * Only ever incremented here, so it reaches 1 once per handler and the request is resent at
     * most one time.
     */
    private final AtomicInteger redoCount;
    private Selrovel.RedoTask redoTask;

    /**
     * Runs the no-argument constructor first, so the filters and the redo task exist before the
     * context is stored.
     */
    public ErrorHandlingRequestHandler(Context context) {
        this();
        this.context = context;
    }

    public ErrorHandlingRequestHandler() {

        addBeforeFiler(TokenRequestFilter.getInstance());
        addBeforeFiler(UserAgentRequestFilter.getInstance());

        addAfterFiler(SignRequestFilter.getInstance());

        redoCount = new AtomicInteger(0);
        redoTask = new Selrovel.RedoTask() {
            @Override
            public void redo() {
                // incrementAndGet keeps the check atomic: only the call that moves the count from
                // 0 to 1 resends. A second call sees 2 and passes code "0" with an empty reason,
                // which handleError skips because it acts only on a non-empty reason.
                if (redoCount.incrementAndGet() == 1) {
                    // 第一次刷新操作
                    ErrorHandlingRequestHandler.this.setRequest(ErrorHandlingRequestHandler.this.getRequest().set(TokenRequestFilter.TOKEN_HEADER, UserSession.getInstance().getAccessToken()));

                    // The token header is rewritten from UserSession just before resending, so the
                    // retry carries the current token, and the same handler gets the retried
                    // result.
                    RpcCall.call(ErrorHandlingRequestHandler.this);
                } else {
                    handleError("0", "", new Throwable());
                }
            }
        };
    }

    /**
     * 异常统一监听
     */
    @Override
    public void caught(final ResultError resultError, final Throwable cause) {
        // A null resultError becomes a null code and reason, which handleError treats as nothing
        // to report.
        super.caught(resultError, cause);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (resultError != null) {
                    handleError(resultError.code, resultError.reason, cause);
                } else {
                    handleError(null, null, cause);
                }
            }
        });
    }

    /**
     * 接口正常返回的回调，转到主线程后交给handleSuccess
     *
     * @param t 接口返回的对象
     */
    @Override
    public void onSuccess(final T t) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleSuccess(t);
            }
        });
    }

    /**
     * 接口正常返回的回调
     *
     * @param t 接口返回的对象
     */
    public abstract void handleSuccess(T t);

    /**
     * Does nothing for a null or empty reason. Code "10032" logs out and shows a long toast. Any
     * other reason must parse to a JSON object whose "error" field picks an OAuth lifecycle
     * callback; an unlisted value shows "error_description" if it is non-empty. A reason that is
     * not a JSON object, such as plain text, throws on parse, cast or field read, and its raw text
     * is toasted instead.
     */
    protected void handleError(String errorCode, String errorReason, Throwable cause) {
        if (!TextUtils.isEmpty(errorReason)) {

            if ("10032".equals(errorCode)) {
                logout();
                if (context != null) {
                    Toast.makeText(context, "你所使用的版本现在仅用于内部测试，感谢您一直给予我们的帮助。请去m.app.example下载正式版的点点虫", Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    Object object = JSON.parse(errorReason);
                    JSONObject jsonObject = (JSONObject) object;
                    String errorId = jsonObject.getString("error");
                    String desc = jsonObject.getString("error_description");
                    if ("invalid_request".equals(errorId) || "expired_token".equals(errorId)) {
                        // The factory-wide access-token listener is told first, only when both the
                        // factory and its listener exist; the lifecycle listener then gets
                        // redoTask so that calling redo resends this request.
                        if (Selrovel.getServiceClientFactory() != null && Selrovel.getServiceClientFactory().getAccessTokenListener() != null) {
                            Selrovel.getServiceClientFactory().getAccessTokenListener().onAccessTokenInvalid();
                        }
                        Selrovel.currentOAuthProvider().getOAuthLifcycleListener().onAccessTokenExpired(redoTask);
                    } else if ("invalid_grant".equals(errorId)) {
                        Selrovel.currentOAuthProvider().getOAuthLifcycleListener().onRefreshTokenExpired();
                    } else if ("invalid_token".equals(errorId)) {
                        Selrovel.currentOAuthProvider().getOAuthLifcycleListener().onAccessTokenInvalid();
                    } else if ("user_in_black_list".equals(errorId)) { // 用户拉入黑名单
                        Selrovel.currentOAuthProvider().getOAuthLifcycleListener().userInBlackList();
                    } else if ("user_blocked".equals(errorId)) {
                        Selrovel.currentOAuthProvider().getOAuthLifcycleListener().userBlocked();
                    } else {
                        // Unknown error ids show only the description, and only when a context was
                        // supplied.
                        if (context != null && !TextUtils.isEmpty(desc)) {
                            Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    if (context != null && !TextUtils.isEmpty(errorReason)) {
                        Toast.makeText(context, errorReason, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Clears the "access_token" preference entry separately after the SDK logout; commit writes it
     * synchronously.
     */
    protected void logout() {
        Selrovel.logout();
        // 单独清除本地保存的access_token
        PreferenceUtils.getInstance().getEditor().remove("access_token").commit();
    }

}
