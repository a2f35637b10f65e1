// Stand-in for the plugin framework's class android.taobao.atlas.framework.BundleImpl (the maker's
// framework, not fetched): an installed plugin bundle and the class loader of its code.
package android.taobao.atlas.framework;

public class BundleImpl {

    private final String name;
    private final ClassLoader classLoader;

    public BundleImpl(String name, ClassLoader classLoader) {
        this.name = name;
        this.classLoader = classLoader;
    }

    public String getLocation() {
        return name;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }
}
