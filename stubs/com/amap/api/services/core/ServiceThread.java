// Part of the stand-in for the maps vendor's search SDK (com.amap.api.services, not served): runs
// a search off the main thread and hands its answer to the main thread, as the SDK's
// asynchronous calls do. Searches are answered by the platform's Geocoder.
package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class ServiceThread {

    /** The answer code of a search that could not reach its service. */
    public static final int NETWORK_ERROR = 27;

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** A search: computed on the worker, answered on the main thread. */
    public interface Job<T> {
        T run() throws IOException;

        void answer(T result, int code);
    }

    private ServiceThread() {
    }

    public static <T> void submit(final Job<T> job) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                int code = 0;
                try {
                    result = job.run();
                } catch (IOException e) {
                    code = NETWORK_ERROR;
                }
                final T answer = result;
                final int answerCode = code;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        job.answer(answer, answerCode);
                    }
                });
            }
        });
    }

    private static Geocoder geocoder;

    /** The platform's geocoder (one for the process), or an IOException when the platform has none. */
    public static synchronized Geocoder geocoder(Context context) throws IOException {
        if (!Geocoder.isPresent()) {
            throw new IOException("no geocoder on this device");
        }
        if (geocoder == null) {
            Context app = context.getApplicationContext();
            geocoder = new Geocoder(app != null ? app : context, Locale.getDefault());
        }
        return geocoder;
    }

    /** The address lines of an Address joined into one. */
    public static String addressLine(Address address) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            line.append(address.getAddressLine(i));
        }
        return line.toString();
    }

    /** The places of a name; from API 33 through the platform's asynchronous call, waited for here. */
    public static List<Address> fromName(Context context, String name, int max) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return geocoder(context).getFromLocationName(name, max);
        }
        final Object[] answer = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        geocoder(context).getFromLocationName(name, max, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                answer[0] = addresses;
                done.countDown();
            }

            @Override
            public void onError(String message) {
                answer[0] = new IOException(message);
                done.countDown();
            }
        });
        try {
            if (!done.await(30, TimeUnit.SECONDS)) {
                throw new IOException("the geocoder did not answer");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (answer[0] instanceof IOException) {
            throw (IOException) answer[0];
        }
        @SuppressWarnings("unchecked")
        List<Address> found = (List<Address>) answer[0];
        return found;
    }
}
