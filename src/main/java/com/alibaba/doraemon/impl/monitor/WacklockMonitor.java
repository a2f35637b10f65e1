/*
 * Installs a dynamic proxy in place of the PowerManager's internal service object, which it
 * reaches by reflection, so the app's PowerManager calls to that service pass through invoke. For
 * wake-lock acquire and release calls, invoke walks the current stack to find the app frame that
 * called into PowerManager.WakeLock. It records that call and its arguments in a shared
 * CallStatistics and notifies the registered listeners. Every call, watched or not, is then
 * forwarded to the saved original service. If reflection fails in the constructor, the statistics
 * stay null and no call is intercepted.
 */
package com.alibaba.doraemon.impl.monitor;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.alibaba.doraemon.monitor.CallStatistics;
import com.alibaba.doraemon.monitor.SystemResListener;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WacklockMonitor implements InvocationHandler {

    private String TAG = "WacklockMonitor";
    /**
     * Original service object; every proxied call is forwarded to it.
     */
    private Object mDelegate;
    private CallStatistics mCallStatistics;
    /**
     * Copy-on-write, so listeners can be added or removed while invoke is iterating on another
     * thread.
     */
    private List<SystemResListener> mWacklockListener = new CopyOnWriteArrayList<SystemResListener>();

    public WacklockMonitor(Context context) {
        try {
            Class<?> stubClz = Class.forName("android.os.IPowerManager");
            Field field = PowerManager.class.getDeclaredField("mService");
            field.setAccessible(true);

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // The original must be read before the field is overwritten; reversing these two steps
            // would make the proxy forward to itself.
            mDelegate = field.get(powerManager);
            field.set(powerManager, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{stubClz}, this));

            mCallStatistics = new CallStatistics();
            // Type code 4 is also passed as the first argument to listeners in invoke.
            mCallStatistics.mType = 4;
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "alarm monitor start failed, because IPowerManager class is not exist");
        } catch (NoSuchFieldException e) {
            Log.w(TAG, "alarm monitor start failed, because mService filed is not exist");
        } catch (IllegalAccessException e) {
            Log.w(TAG, "alarm monitor start failed, because hooking IAlarmManager service is failed");
        }

    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        if ("acquireWakeLock".equals(method.getName()) || "releaseWakeLock".equals(method.getName())) {
            //获取acquireWakeLock调用堆栈
            StackTraceElement[] stackTrace = null;
            // A new Exception captures the stack of the thread making the service call without
            // anything being thrown.
            Exception exception = new Exception();
            exception.fillInStackTrace();
            stackTrace = exception.getStackTrace();

            StackTraceElement methodTrack = null;
            String adapterMethod = null;
            // Scans from the outermost frame inward, so methodTrack ends on the frame just outside
            // the first WakeLock frame. For a stack of thread root, MyService.onStart,
            // WakeLock.acquire, proxy frames, methodTrack is MyService.onStart and adapterMethod
            // is "acquire". With no WakeLock frame, adapterMethod stays null and methodTrack is
            // the innermost frame.
            for (int i = stackTrace.length - 1; i >= 0; i--) {
                StackTraceElement stackTraceElement = stackTrace[i];
                if (stackTraceElement.getClassName() != null &&
                        stackTraceElement.getClassName().startsWith(PowerManager.WakeLock.class.getName())) {
                    adapterMethod = stackTraceElement.getMethodName();
                    break;
                }
                methodTrack = stackTraceElement;
            }

            if(mCallStatistics != null) {
                CallStatistics.Record record = new CallStatistics.Record();
                record.mCallTime = System.currentTimeMillis();

                record.mMethod = adapterMethod;
                if (methodTrack != null) {
                    record.mCaller = methodTrack.getClassName() + "." + methodTrack.getMethodName();
                }
                // Null arguments become the string "null", so mParams stays index-aligned with
                // args.
                if (args != null && args.length > 0) {
                    record.mParams = new String[args.length];
                    for (int i=0; i<args.length; i++) {
                        if (args[i] != null) {
                            record.mParams[i] = args[i].toString();
                        } else {
                            record.mParams[i] = "null";
                        }
                    }
                }
                mCallStatistics.mRecords.add(record);
            } else {
                Log.w(TAG, "wacklock monitor's callstatistics is null");
            }
            for (SystemResListener listener : mWacklockListener) {
                listener.onSystemResCalled(4, adapterMethod, methodTrack, args);
            }
        }

        Object result = null;
        try {
            // Runs for every service method. The InvocationTargetException is unwrapped so the
            // caller sees the service's own exception.
            result = method.invoke(mDelegate, args);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw e.getTargetException();
        }
        return result;
    }

    public void addSystemResListener(SystemResListener listener) {
        mWacklockListener.add(listener);
    }

    public void removeSystemResListener (SystemResListener listener) {
        mWacklockListener.remove(listener);
    }

    /**
     * Does nothing when the constructor failed to set up statistics.
     */
    public void clearStatistics() {
        if (mCallStatistics != null) {
            mCallStatistics.mRecords.clear();
        }
    }

    public CallStatistics getStatistics() {
        return mCallStatistics;
    }
}
