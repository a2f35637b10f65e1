/*
 * Turns CommandRequest objects into in-process broadcasts and routes them back to CommandHandler
 * callbacks through a LocalBroadcastManager held by a lazily created singleton. init2 must run
 * first, since sending, registering and unregistering all go through getManager, which needs the
 * stored context. The command becomes the intent action, and the parameters and bundle travel
 * under two extra keys that each registered receiver unpacks before calling its handler. Receivers
 * are kept per category and command so a whole category can be unregistered at once.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocalBroadcaster {
    private static final String TAG = LocalBroadcaster.class.getSimpleName();

    private static volatile LocalBroadcaster instance;

    /**
     * Application context set by init2; null until then, which makes getManager throw.
     */
    private Context context;
    // 接收器列表
    private HashMap<String, HashMap<String, BroadcastReceiver>> receiversByCategory = new HashMap<>();

    private LocalBroadcaster() {
    }

    public static LocalBroadcaster getInstance() {
        if (null == instance) {
            synchronized (TAG) {
                if (null == instance) {
                    instance = new LocalBroadcaster();
                }
            }
        }
        return instance;
    }

    /**
     * 预先调用
     *
     * @param context 作用域对象
     */
    public void init2(Context context) {
        // Keeping the application context rather than the caller's avoids tying the singleton to
        // an Activity's lifetime.
        this.context = context.getApplicationContext();
    }

    private Intent buildIntent(CommandRequest commandMessage) {
        Intent intent = new Intent(commandMessage.getCommand());
        Bundle bundle = commandMessage.getExtraBundle();
        // These two extra keys must match the ones onReceive reads back.
        intent.putExtra("messageBundle", bundle);
        intent.putExtra("messageMaps", (Serializable) commandMessage.getParameters());
        return intent;
    }

    private LocalBroadcastManager getManager() {
        if (null == context) {
            throw new ExceptionInInitializerError("please  call init() method");
        }
        return LocalBroadcastManager.getInstance(context);
    }

    /**
     * 将命令消息统一转成本地广播发送
     */
    public static void send(CommandRequest commandMessage) {
        LocalBroadcastManager mgr = getInstance().getManager();
        mgr.sendBroadcast(getInstance().buildIntent(commandMessage));
    }

    private BroadcastReceiver findReceiver(String category, String command) {
        HashMap<String, BroadcastReceiver> map = receiversByCategory.get(category);
        return map != null && map.size() > 0 ? map.get(command) : null;
    }

    private HashMap<String, BroadcastReceiver> removeCategory(String category) {
        return receiversByCategory.remove(category);
    }

    /**
     * Creates the inner command map on a category's first use; register checks findReceiver first,
     * so through it an existing receiver is never replaced here.
     */
    private void addReceiver(String category, String command,
                             BroadcastReceiver receiver) {
        HashMap<String, BroadcastReceiver> map = receiversByCategory
                .get(category);
        if (null == map) {
            map = new HashMap<>();
            receiversByCategory.put(category, map);
        }
        map.put(command, receiver);
    }

    /**
     * 注册接收器
     *
     * @param category 注册分组， 用于后续注销
     * @param command  广播动作
     */
    public LocalBroadcaster register(String category,
                                     String command, final CommandHandler handler) {
        // Null arguments are ignored silently and the call still returns this, so chained calls
        // continue.
        if (null == category || null == handler || null == command) {
            return this;
        }

        BroadcastReceiver receiver = findReceiver(category, command);
        // Only one receiver exists per category and command: a repeated registration keeps the
        // first handler and drops the new one. The same command under two categories gets two
        // receivers, so both handlers run for one broadcast.
        if (null == receiver) {
            LocalBroadcastManager mgr = getManager();
            if (null != mgr) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Either extra can be null when a broadcast with this action was sent
                        // without going through buildIntent, and the handler then receives that
                        // null.
                        String command = intent.getAction();
                        if (!TextUtils.isEmpty(command)) {
                            Map<String, Object> parameters = (Map<String, Object>) intent.getSerializableExtra("messageMaps");
                            Bundle extraBundle = intent.getBundleExtra("messageBundle");
                            handler.execute(parameters, extraBundle);
                        }
                    }
                };
                addReceiver(category, command, receiver);

                IntentFilter filter = new IntentFilter();
                filter.addAction(command);
                mgr.registerReceiver(receiver, filter);
            }
        }
        return this;
    }

    /**
     * 注销一组接收器并清空
     */
    private void clearReceivers(LocalBroadcastManager mgr, HashMap<String, BroadcastReceiver> receivers) {
        if (null != receivers && receivers.size() > 0) {
            Iterator<BroadcastReceiver> its = receivers.values().iterator();
            while (its.hasNext()) {
                // Each unregister is guarded on its own so one failure does not stop the rest; the
                // map is cleared afterwards either way.
                try {
                    BroadcastReceiver receiver = its.next();
                    mgr.unregisterReceiver(receiver);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                    Log.e(TAG, "unregist--->>", tr);
                }
            }
            receivers.clear();
        }
    }

    /**
     * 移除事件接收器
     */
    public void unregister(String category) {
        // The category is removed before its receivers are unregistered; an unknown category
        // yields null, which clearReceivers ignores, though getManager still throws if init2 was
        // never called.
        HashMap<String, BroadcastReceiver> receivers = removeCategory(category);
        clearReceivers(getManager(), receivers);
    }

    /**
     * 解绑所有注册的事件
     */
    public void unregisterAll() {
        // getManager is only reached when something is registered, so on an empty registry this is
        // a no-op even before init2.
        if (null != receiversByCategory && receiversByCategory.size() > 0) {
            LocalBroadcastManager mgr = getManager();
            Iterator<HashMap<String, BroadcastReceiver>> its = receiversByCategory.values().iterator();
            while (its.hasNext()) {
                HashMap<String, BroadcastReceiver> receivers = its.next();
                clearReceivers(mgr, receivers);
            }
            receiversByCategory.clear();
        }
    }
}
