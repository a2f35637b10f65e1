package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.util.List;

/**
 * 路由机制
 */
public class UriRouter {

    /**
     * 构造URI路径
     *
     * @param path uri
     * @return 路径
     */
    private static String buildUri(String path) {
        return String.format("%s://%s%s", "app", "app.example", (!path.startsWith("/") ? ("/" + path) : path));
    }

    public static void openPath(Context context, int pathStringResId) {
        openPathWithAction(context, pathStringResId, null);
    }

    public static void openPathWithAction(Context context, int pathStringResId, IntentConsumer<Intent> action) {
        String path = context.getString(pathStringResId);
        openUri(context, path, action);
    }

    public static Navigation route(Context context, int pathStringResId) {
        return new ContextNavigator(context, pathStringResId);
    }

    public static void openUri(Context context, String path, IntentConsumer<Intent> action) {
        // A path no activity handles is dropped silently with no exception.
        Intent intent = resolveIntent(context, path, action);
        if (null != intent) {
            context.startActivity(intent);
        }
    }

    public static void openUriForActivity(Activity activity, String path, int requestCode, IntentConsumer<Intent> action) {
        Intent intent = resolveIntent(activity, path, action);
        if (null != intent) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void openUriForFragment(Fragment fragment, String path, int requestCode, IntentConsumer<Intent> action) {
        // The fragment's activity resolves the intent, but the fragment starts it so the result
        // comes back to the fragment.
        Intent intent = resolveIntent(fragment.getActivity(), path, action);
        if (null != intent) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    public static Navigation routeActivity(Activity activity, int pathStringResId, int requestCode) {
        return new ActivityNavigator(activity, pathStringResId, requestCode);
    }

    public static void openPathForResult(Activity activity, int pathStringResId, int requestCode, IntentConsumer<Intent> action) {
        String path = activity.getString(pathStringResId);
        openUriForActivity(activity, path, requestCode, action);
    }

    public static void openPathForFragment(Fragment fragment, int pathStringResId, int requestCode, IntentConsumer<Intent> action) {
        String path = fragment.getString(pathStringResId);
        openUriForFragment(fragment, path, requestCode, action);
    }

    public static void openPathForResultNoAction(Activity activity, int pathStringResId, int requestCode) {
        openPathForResult(activity, pathStringResId, requestCode, null);
    }

    public static Intent resolveIntent(Context context, String path, IntentConsumer<Intent> action) {
        Uri uri = Uri.parse(buildUri(path));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Limiting the intent to this package keeps the query and the launch to the app's own
        // activities.
        intent.setPackage(context.getPackageName());

        // GET_RESOLVED_FILTER fills ResolveInfo.filter, which DataPathFilter reads.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA
                | PackageManager.GET_RESOLVED_FILTER);
        if (null != resolveInfoList && !resolveInfoList.isEmpty()) {
            // The path goes to the filter as passed in, without the leading slash buildUri may
            // add.
            resolveInfoList = FluentList.filter(resolveInfoList, DataPathFilter.of(path));
            if (null != resolveInfoList && !resolveInfoList.isEmpty()) {
                // When several activities remain, the first in the list is chosen.
                ResolveInfo resolveInfo = resolveInfoList.get(0);
                intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                // The callback runs only for a resolved intent and after the component is set, so
                // it can add extras before the start.
                if (null != action) {
                    action.accept(intent);
                }
            } else {
                intent = null;
            }
        } else {
            intent = null;
        }

        return intent;
    }

    public static interface Navigation {
        public void navigate(IntentConsumer<Intent> action);
    }

    static class ActivityNavigator implements UriRouter.Navigation {

        private final Activity activity;
        private final String path;
        private final int requestCode;

        private ActivityNavigator(Activity activity, int pathStringResId, int requestCode) {
            this.activity = activity;
            // The path string is looked up once here, so later navigate calls reuse it.
            this.path = activity.getString(pathStringResId);
            this.requestCode = requestCode;
        }

        @Override
        public void navigate(IntentConsumer<Intent> action) {
            openUriForActivity(activity, path, requestCode, action);
        }
    }

    static class ContextNavigator implements UriRouter.Navigation {
        private final Context context;
        private final String path;

        private ContextNavigator(Context context, int pathStringResId) {
            this.context = context;
            this.path = context.getString(pathStringResId);
        }

        @Override
        public void navigate(IntentConsumer<Intent> action) {
            openUri(context, path, action);
        }
    }
}
