/*
 * Installs hot-patch hooks. install picks a class loader, either that of the Atlas bundle named by
 * the patch's BUNDLE_NAME field or the patch's own. It then fills @InjectClass fields and hooks
 * each public method whose first annotation is BeforeHook, AfterHook or ReplaceHook onto the
 * matching method of the named class. When a hooked method runs, invokeOriginal finds the patch
 * method by the hooked method's signature, passes in the call's instance and arguments through
 * HookState, and copies back changed arguments and any result. If the constructor is given
 * something that is not a HookState, install does nothing.
 */
package unnamed;

import android.taobao.atlas.framework.Atlas;
import android.taobao.atlas.framework.BundleImpl;
import android.taobao.atlas.runtime.BundleLifecycleHandler;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.android.dexposed.XC_MethodHook;
import com.taobao.android.dexposed.XC_MethodReplacement;
import com.taobao.android.dexposed.XposedBridge;
import com.taobao.android.dexposed.XposedHelpers;
import com.taobao.hotpatch.patch.IPatch;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Hooks methods of other classes using the annotated public methods of a HookState patch. Each
 * hook then runs the patch method it was placed for.
 */
public class PatchHooker {
    private HookState patchInstance;
    /**
     * Maps the hooked method's toString signature to the patch method to run for it; it is filled
     * during install and read on every hooked call.
     */
    private HashMap<String, Method> methodCache = new HashMap<String, Method>();
    private ClassLoader targetClassLoader;

    public PatchHooker(IPatch instance) {
        if (instance instanceof HookState) {
            patchInstance = (HookState)instance;
        } else {
            patchInstance = null;
        }
    }

    /**
     * Reads a field named BUNDLE_NAME from the patch by reflection. Any failure, such as the field
     * not existing, yields null, which install treats as no bundle.
     */
    private String getBundleName() {
        String bundleName = null;
        try {
            bundleName = (String)XposedHelpers.getObjectField(patchInstance, "BUNDLE_NAME");
        } catch (Throwable e) {
        }

        return bundleName;
    }

    private boolean isEnabled() {
        if (patchInstance != null) {
            try {
                return patchInstance.isEnabled();
            } catch (Throwable e) {
            }
        }
        return false;
    }

    public void install() {
        if (isEnabled()) {
            String bundle = getBundleName();
            // An empty or missing bundle name means the target classes are reached through the
            // patch's own class loader.
            if (TextUtils.isEmpty(bundle)) {
                ClassLoader cl = patchInstance.getClass().getClassLoader();
                installClassLoader(cl);
            } else {
                installBundle(bundle);
            }
        }
    }

    /**
     * Hooks at once only if Atlas already knows the bundle. Otherwise only a bundle listener is
     * registered, and this call installs no hooks.
     */
    private void installBundle(String name) {
        BundleImpl bundle = Atlas.getInstance().getBundle(name);
        if (bundle != null) {
            ClassLoader loader = bundle.getClassLoader();
            installClassLoader(loader);
        } else {
            Atlas.getInstance().addBundleListener(new BundleLifecycleHandler() {
            });
        }
    }

    /**
     * Injection runs first, and the loader is stored before the loop because hookAnnotatedMethod
     * resolves class names through targetClassLoader. getMethods returns only public methods,
     * inherited ones included, so only public patch methods can become hooks.
     */
    private boolean installClassLoader(ClassLoader classLoader) {
        injectClasses(patchInstance, classLoader);
        targetClassLoader = classLoader;

        Method[] methods = patchInstance.getClass().getMethods();
        for (Method m : methods) {
            hookAnnotatedMethod(patchInstance, m);
        }

        return true;
    }

    private boolean hookAnnotatedMethod(Object o, Method m) {
        Log.d("respatch", m.toGenericString());
        Annotation[] annotations = m.getAnnotations();
        if (annotations.length == 0) {
            return false;
        }

        // Only the first annotation is checked, so a hook annotation placed after another
        // annotation is ignored. The patch method's own name and parameter types select the target
        // method.
        Annotation annotation = annotations[0];
        Class<? extends Annotation> annotationType = annotation.annotationType();

        String methodName = m.getName();
        Class<?>[] params = m.getParameterTypes();

        Class<?> invokeClass = null;
        XC_MethodHook methodHook = null;

        // Each hook kind loads and initializes the named class, and a class that cannot be found
        // skips this method. The three hook objects differ only in when invokeOriginal runs:
        // before, after, or instead of the hooked method. In the last case its return value
        // becomes the call's result.
        if (annotationType.equals(BeforeHook.class)) {
            try {
                // Resolves through the loader passed to installClassLoader.
                invokeClass = Class.forName(m.getAnnotation(BeforeHook.class).className(), true, targetClassLoader);
            } catch (ClassNotFoundException e) {
                return false;
            }

            methodHook = new XC_MethodHook() {
                @Override
                protected void beforeHookedMethod (MethodHookParam param) throws Throwable {
                    invokeOriginal(param);
                }
            };

        } else if (annotationType.equals(AfterHook.class)) {
            try {
                invokeClass = Class.forName(m.getAnnotation(AfterHook.class).className(), true, targetClassLoader);
            } catch (ClassNotFoundException e) {
                return false;
            }

            methodHook = new XC_MethodHook() {
                @Override
                protected void afterHookedMethod (MethodHookParam param) throws Throwable {
                    invokeOriginal(param);
                }
            };
        } else if (annotationType.equals(ReplaceHook.class)) {
            try {
                invokeClass = Class.forName(m.getAnnotation(ReplaceHook.class).className(), true, targetClassLoader);
            } catch (ClassNotFoundException e) {
                return false;
            }

            methodHook = new XC_MethodReplacement() {
                @Override
                protected Object replaceHookedMethod (MethodHookParam param) throws Throwable {
                    return invokeOriginal(param);
                }
            };
        }

        // Reached when the first annotation is none of the three hook types.
        if (invokeClass == null) {
            return false;
        }

        Method method = findHookMethod(invokeClass, methodName, params);
        if (method != null) {
            // Keyed by the full hooked method, so overloads and same-named targets stay distinct.
            methodCache.put(method.toString(), m);
            XposedBridge.hookMethod(method, methodHook);
            return true;
        } else {
            return false;
        }
    }

    private void injectClasses(Object instance, ClassLoader cl) {
        Field[] fields = instance.getClass().getFields();
        for (Field f : fields) {
            String className = null;
            if (f.getAnnotation(InjectClass.class) != null) {
                className = f.getAnnotation(InjectClass.class).className();
            }

            if (TextUtils.isEmpty(className)) {
                continue;
            }

            Class<?> clazz;
            try {
                clazz = cl.loadClass(className);
            } catch (ClassNotFoundException e) {
                break;
            }

            if (clazz != null) {
                try {
                    f.set(instance, clazz);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Method findHookMethod(Class<?> clazz, String methodName, Class<?>[] params) {
        if (params.length == 0) {
            return XposedHelpers.findMethodBestMatch(clazz, methodName, new Class<?>[0]);
        } else {
            return XposedHelpers.findMethodBestMatch(clazz, methodName, params);
        }
    }

    // Runs the patch method hooked onto this method; returns the patch method's return value, which
    // also becomes the hook's result when the patch set one.
    private Object invokeOriginal(XC_MethodHook.MethodHookParam param) {
        Method invokeMet = (Method)param.method;
        // A hooked method missing from the cache yields null, which for a ReplaceHook becomes the
        // call's return value.
        Method met = methodCache.get(invokeMet.toString());
        if (met == null) {
            return null;
        }

        try {
            // Exposes the hooked instance and its arguments to the patch method.
            patchInstance.thisObject = param.thisObject;
            patchInstance.args = param.args;
            patchInstance.setResult(param.getResult());

            // setResult also marks the result as set, so both flags are cleared here. They end up
            // true only if the patch method itself calls setResult or setArgsChanged.
            patchInstance.setResultSet(false);
            patchInstance.setArgsChanged(false);

            // The patch method receives the hooked call's arguments as its own, so its parameter
            // list must fit the hooked method's.
            Object ret = met.invoke(patchInstance, param.args);
            if (patchInstance.isArgsChanged()) {
                param.args = patchInstance.getArgs();
            }

            // The patch method's return value, not the value handed to setResult, becomes the
            // call's result.
            if (patchInstance.hasResult()) {
                param.setResult(ret);
                patchInstance.setResultSet(false);
            }
            return ret;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Any reflection failure, including an exception thrown inside the patch method, is
        // printed and yields null.
        return null;
    }
}
