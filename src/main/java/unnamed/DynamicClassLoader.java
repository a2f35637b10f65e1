package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import dalvik.system.DexClassLoader;

/**
 * Adds classes that ship as a zip among the app's assets to the app's class loader, for a
 * module that is not part of the app itself (the payment module).
 */
public class DynamicClassLoader {

    /**
     * True when the class can be found through the loader.
     */
    public boolean isClassLoaded(ClassLoader loader, String className) {
        try {
            Class.forName(className, false, loader);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (LinkageError e) {
            return false;
        }
    }

    /**
     * Copies the asset to the app's private storage and appends its classes to the path of the
     * loader (a dalvik path class loader). Throws when the asset is missing or the loader cannot
     * take it.
     */
    public void loadFromAsset(Context context, ClassLoader parent, String assetName) throws IOException, ReflectiveOperationException {
        File dir = context.getDir("dynamic_dex", Context.MODE_PRIVATE);
        File zip = new File(dir, assetName);
        copyAsset(context, assetName, zip);
        File optimized = context.getDir("dynamic_dex_opt", Context.MODE_PRIVATE);
        DexClassLoader dexLoader = new DexClassLoader(zip.getAbsolutePath(), optimized.getAbsolutePath(), null, parent);
        Object parentList = pathList(parent);
        Object extraList = pathList(dexLoader);
        Field elementsField = parentList.getClass().getDeclaredField("dexElements");
        elementsField.setAccessible(true);
        Object parentElements = elementsField.get(parentList);
        Object extraElements = elementsField.get(extraList);
        int a = Array.getLength(parentElements);
        int b = Array.getLength(extraElements);
        Object joined = Array.newInstance(parentElements.getClass().getComponentType(), a + b);
        System.arraycopy(parentElements, 0, joined, 0, a);
        System.arraycopy(extraElements, 0, joined, a, b);
        elementsField.set(parentList, joined);
    }

    private static Object pathList(ClassLoader loader) throws ReflectiveOperationException {
        Class<?> cls = Class.forName("dalvik.system.BaseDexClassLoader");
        Field field = cls.getDeclaredField("pathList");
        field.setAccessible(true);
        return field.get(loader);
    }

    private static void copyAsset(Context context, String assetName, File target) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }
}
