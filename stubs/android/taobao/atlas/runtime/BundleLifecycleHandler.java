// Stand-in for the plugin framework's class android.taobao.atlas.runtime.BundleLifecycleHandler (the
// maker's framework, not fetched): told when a plugin bundle is installed or started.
package android.taobao.atlas.runtime;

public class BundleLifecycleHandler {

    /** Called when the named bundle has been installed. */
    public void onBundleInstalled(String bundleName) {
    }
}
