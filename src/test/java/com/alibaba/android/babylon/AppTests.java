package com.alibaba.android.babylon;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.babylon.biz.MainActionBarActivity;
import com.alibaba.android.babylon.biz.login.PhoneLoginActivity;
import com.alibaba.android.babylon.push.CMNSService;
import com.selrovel.protocol.LWP;
import com.selrovel.servers.StandInServers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app's job tests share: the stand-in servers, screens started from the intents the program
 * builds, waits bounded in time while the main looper runs, and a person's typing and clicking.
 */
public final class AppTests {

    /** How long a wait lasts before the test fails. */
    public static final long WAIT_MS = 15000;

    private AppTests() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in servers once per JVM and points this application at them (-Dlog=true: the app's log shown). */
    public static StandInServers servers() {
        if (Boolean.getBoolean("log")) {
            // -Dlog=true: the app's log on the test's output
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        endServices();
        return StandInServers.start(app());
    }

    /**
     * The services of an earlier test's application, and the LWP link they opened, end as they do
     * when a process ends; a test starts as a new process would.
     */
    private static void endServices() {
        if (servicesOf != null && servicesOf != app()) {
            for (Service service : services.values()) {
                try {
                    service.onDestroy();
                } catch (RuntimeException e) {
                    // what it held (a receiver, ...) is gone with its application
                }
            }
            services.clear();
            servicesOf = null;
            LWP.close();
            // a link still coming up when its service ended marks LWP usable once it is up, after
            // the end (both on the LWP thread); a new process starts with it unusable
            drain(com.selrovel.protocol.android.AsyncTasks::execute);
            com.selrovel.protocol.android.LWPService.lws_available = false;
            // a request still waiting for its answer over the closed link ends, as with its
            // process (else it holds the program's serial AsyncTask queue for its whole timeout)
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("AsyncTask #")) {
                    thread.interrupt();
                }
            }
            // what the earlier test still had under way (a request, a push's fetch) ends now, its
            // answer handled before this test's database is made
            drain(android.os.AsyncTask.SERIAL_EXECUTOR);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits (at most WAIT_MS) until what the queue holds has run. */
    private static void drain(java.util.concurrent.Executor queue) {
        java.util.concurrent.CountDownLatch ran = new java.util.concurrent.CountDownLatch(1);
        queue.execute(ran::countDown);
        try {
            ran.await(WAIT_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the main looper until the condition holds; fails after {@link #WAIT_MS}. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            // the program's clock moves on with the wait, so its delayed steps run too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted waiting for " + what);
            }
        }
    }

    /** Creates, starts and resumes the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(target(intent));
            org.robolectric.android.controller.ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
            synchronized (screens) {
                screens.add(screen);
            }
            T activity = screen.get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity an intent starts: the one it names, or the one the manifest resolves it to. */
    public static String target(Intent intent) {
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(app().getPackageManager());
        return component == null ? null : component.getClassName();
    }

    /** The next activity the program starts, waited for; the starts of other screens are skipped. */
    public static Intent nextStarted(Class<? extends Activity> expected) {
        final Intent[] found = new Intent[1];
        waitFor("the start of " + expected.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                if (expected.getName().equals(target(intent))) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the program to start the expected screen, then starts it. */
    public static <T extends Activity> T follow(Class<T> expected) {
        return launch(nextStarted(expected));
    }

    /**
     * Signs in through the phone sign-in screen as a person would (number, next, password, sign in),
     * and waits for the program to open the main tabs; returns the intent that opens them.
     */
    public static Intent signIn(String phone, String password) {
        PhoneLoginActivity.start(caller());
        PhoneLoginActivity screen = follow(PhoneLoginActivity.class);
        type(screen, R.id.s8, phone);
        click(screen, R.id.kh);
        waitFor("the password field", () -> screen.findViewById(R.id.kk).isShown());
        type(screen, R.id.kk, password);
        click(screen, R.id.g6);
        return nextStarted(MainActionBarActivity.class);
    }

    /**
     * Waits for the screen to ask for permissions and answers as the person does on the system's
     * permission screen (all allowed, or all denied); the screen gets the answer as it does from the
     * system, through the result of that request. Returns the permissions asked.
     */
    public static String[] answerPermissions(Activity activity, boolean allow) {
        final Intent[] asked = new Intent[1];
        waitFor("a permission request", () -> {
            Intent started;
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                    asked[0] = started;
                }
            }
            return asked[0] != null;
        });
        String[] names = asked[0].getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED
                : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(app()).grantPermissions(names);
        }
        Intent answer = new Intent()
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(asked[0], Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    /**
     * The push service created as the system would create it (Robolectric's startService does not
     * run a service), once its LWP link to the stand-in is up and registered.
     */
    public static CMNSService link() {
        CMNSService service = (CMNSService) service(CMNSService.class);
        waitFor("the push link", service::isConnected);
        return service;
    }

    /** The services this application runs, each created once (Robolectric creates none itself). */
    private static final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    private static Application servicesOf;

    /** The running service of a class, created as the system creates it when it is not yet. */
    public static Service service(Class<? extends Service> type) {
        endServices();
        if (servicesOf != app()) {
            // an earlier test's screens end with its application
            endEarlierTest();
        }
        Service service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return service;
    }

    /**
     * As the system does with the services the program starts (startService): each is created once
     * and handed its start intents in order.
     */
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                service(type.asSubclass(Service.class)).onStartCommand(intent, 0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** As waitFor, while the services the program starts run (runServices). */
    public static void waitServed(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            runServices();
            return condition.getAsBoolean();
        });
    }

    /**
     * The program as a fresh install starts (call it first, after servers()): what an earlier test
     * left running ends (its screens, its services and so its push link), and the database is new.
     */
    public static void freshStart() {
        endEarlierTest();
        freshDatabase();
    }

    /** The screens this JVM's tests launched, ended by the next test's freshStart. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens =
            new java.util.ArrayList<org.robolectric.android.controller.ActivityController<?>>();

    /** Ends what an earlier test's application left running: its screens and its services. */
    private static void endEarlierTest() {
        synchronized (screens) {
            for (org.robolectric.android.controller.ActivityController<?> screen : screens) {
                try {
                    if (screen.get().getApplication() != app() && !screen.get().isDestroyed()) {
                        // left as a person leaves it, then ended
                        screen.get().finish();
                        screen.pause().stop().destroy();
                    }
                } catch (RuntimeException e) {
                    // what it held is gone with its application
                }
            }
            screens.clear();
        }
        if (servicesOf != app()) {
            for (Service old : services.values()) {
                try {
                    old.onDestroy();
                } catch (RuntimeException e) {
                    // what it held is gone with its application
                }
            }
            services.clear();
            servicesOf = app();
        }
    }

    /**
     * The program's database as a fresh install has it: its manager, which lives on in the sandbox
     * with an earlier test's files open, starts again on this test's application (call it before
     * the program runs).
     */
    public static void freshDatabase() {
        try {
            java.lang.reflect.Constructor<com.alibaba.bee.DBManager> make =
                    com.alibaba.bee.DBManager.class.getDeclaredConstructor();
            make.setAccessible(true);
            java.lang.reflect.Field instance =
                    Class.forName("com.alibaba.bee.DBManager$InstanceHolder").getDeclaredField("sInstance");
            instance.setAccessible(true);
            com.alibaba.bee.DBManager fresh = make.newInstance();
            // made on this test's application at once: an earlier test's thread that still writes
            // (a friends sync) writes here, instead of failing on a manager not yet made
            fresh.init(app());
            instance.set(null, fresh);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A blank activity that a program's start method (which takes the caller) is called from. */
    public static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertNotNull("no field " + id, field);
        field.requestFocus();
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the first shown view that shows the text (a row, a button, an action bar item). */
    public static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lets the program bind the service as the system would: the service is created, and whoever
     * binds it gets the binder of its onBind (Robolectric hands out none by itself).
     */
    public static <T extends Service> T bindable(Class<T> type) {
        Intent intent = new Intent(app(), type);
        T service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), type), service.onBind(intent));
        return service;
    }

    /**
     * Clicks the shown view with this text under the root: the clickable view that holds it, or
     * the row of a list that holds it.
     */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("no text " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** The texts the screen shows, in layout order, one per line. */
    public static String shownTexts(Activity activity) {
        return shownTexts(activity.getWindow().getDecorView());
    }

    /** The texts a part of the screen (a fragment's view, a dialog's) shows, in layout order. */
    public static String shownTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
