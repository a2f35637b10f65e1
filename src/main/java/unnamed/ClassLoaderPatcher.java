/*
 * Inserts a DexClassLoader, built from a dex file copied out of the app's assets, between a given
 * class loader and its former parent. It does this by overwriting ClassLoader's private parent
 * field through reflection. Lookups then pass through the new loader, which itself delegates to
 * the old parent. isClassAvailable reports whether a loader can find a class by name.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Field;

public class ClassLoaderPatcher {

    public boolean isClassAvailable(ClassLoader parent, String fullClsName) {
        boolean ret = false;
        try {
            parent.loadClass(fullClsName);
            ret = true;
        } catch (ClassNotFoundException e) {
        }
        return ret;
    }

    /**
     * 用从assets加载的DexClassLoader替换pathClassLoader的parent
     */
    @SuppressLint("NewApi")
	public void replaceParentLoader(Context context, ClassLoader pathClassLoader, String assetFileName) {
        try {
            // The new loader gets the current parent as its own parent, so the existing delegation
            // chain stays intact behind it.
            DexClassLoader replace =
                    (DexClassLoader) createDexClassLoader(context, pathClassLoader.getParent(), assetFileName);
            // Null means the asset copy failed, and the loader is left unchanged.
            if (replace != null) {
                Field parentField = findDeclaredField(ClassLoader.class, "parent");
                parentField.set(pathClassLoader, replace);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private ClassLoader createDexClassLoader(Context context, ClassLoader parent, String assetFileName) {
        String dexPathStr = context.getFilesDir().getAbsolutePath();
        File dexPath = new File(dexPathStr);
        if (!dexPath.exists()) {
            dexPath.mkdirs();
        }
        File file = new File(dexPath, assetFileName);
        String dexFile = file.getAbsolutePath();
        // The asset is copied under its own name into the files directory. Optimized dex output
        // goes to the cache directory, and native libraries are looked up in the data dir's lib
        // folder.
        if (!AssetCopyUtils.copyAssetToFile(assetFileName,
                context.getAssets(), dexFile)) {
            return null;
        }
        return new DexClassLoader(dexFile, context.getCacheDir().getAbsolutePath(),
                context.getApplicationInfo().dataDir + "/lib", parent);
    }

    private Field findDeclaredField(Class<?> cls, String name) {
        Field dest = null;
        Field[] declaredFields = cls.getDeclaredFields();
        // Every field visited up to the match is made accessible as a side effect; null comes back
        // when no field has the name.
        for (Field field : declaredFields) {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            if (field.getName().equals(name)) {
                dest = field;
                break;
            }
        }
        return dest;
    }

}
