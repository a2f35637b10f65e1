// Part of the stand-in for the maps vendor's search SDK (com.amap.api.services, not served): runs
// a search off the main thread and hands its answer to the main thread, as the SDK's
// asynchronous calls do. Searches are answered by the platform's Geocoder.
package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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

    /** The platform's geocoder, or an IOException when the platform has none. */
    public static Geocoder geocoder(Context context) throws IOException {
        if (!Geocoder.isPresent()) {
            throw new IOException("no geocoder on this device");
        }
        return new Geocoder(context, Locale.getDefault());
    }

    /** The address lines of an Address joined into one. */
    public static String addressLine(Address address) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            line.append(address.getAddressLine(i));
        }
        return line.toString();
    }

    public static List<Address> fromName(Context context, String name, int max) throws IOException {
        return geocoder(context).getFromLocationName(name, max);
    }
}
