package unnamed;

import android.util.Log;

import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;
import com.selrovel.sdk.android.spi.http.ServiceTicket;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class ObservableUtils {
    /**
     * Includes the thread name, showing which thread each callback arrived on.
     */
    private static void logEvent(String x) {
        Log.d("Observable_Util", String.format("%s at %s", x, Thread.currentThread().getName()));
    }

    /**
     * Bridges a callback API into an Observable, and api.call runs once per subscription.
     * onPreExecute starts the subscriber, onSuccess emits, either exception type ends it with
     * onError, and onPostExecute completes.
     */
    public static <T> Observable<T> fromCallback(final IntentConsumer<Callback<T>> api) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                api.accept(new Callback<T>() {
                    @Override
                    public boolean onPreExecute(ServiceTicket serviceTicket, Map<String, Object> stringObjectMap, Map<String, String> stringStringMap) {
                        subscriber.onStart();
                        logEvent("subscriber on start");
                        return false;
                    }

                    @Override
                    public void onProgressUpdate(Integer... integers) {

                    }

                    @Override
                    public void onSuccess(T t) {
                        subscriber.onNext(t);
                        logEvent("subscriber on success");
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        subscriber.onError(e);
                        logEvent("subscriber on error");
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        subscriber.onError(e);
                        logEvent("subscriber on error");
                    }

                    @Override
                    public void onPostExecute() {
                        subscriber.onCompleted();
                        logEvent("subscriber on completed");
                    }
                });
            }
        });
    }
}
