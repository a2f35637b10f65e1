package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

/**
 * 手机通讯录的增量同步：监听系统通讯录的变化，在有变化（或进程刚启动）且网络可用时，
 * 把新增、改动的联系人写入本地表并上传（{@link PhoneContactUploader}）。
 * 首次导入由通讯录页面发起，这里只在已导入过之后同步。
 */
public class ContactSyncManager {

    private static final String TAG = "ContactSyncManager";

    private static ContactSyncManager instance;

    private final Context context;
    private ContentObserver observer;
    /**
     * 自上次同步后系统通讯录是否变过；进程启动时按"变过"处理。
     */
    private volatile boolean contactsChanged = true;

    private ContactSyncManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ContactSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactSyncManager(context);
        }
        return instance;
    }

    public synchronized void registerObserver() {
        if (observer != null) {
            return;
        }
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                contactsChanged = true;
                checkAndSync();
            }
        };
        try {
            context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
        } catch (SecurityException e) {
            Logger2.error(TAG, "registerObserver", e);
            observer = null;
        }
    }

    public synchronized void unregisterObserver() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /**
     * 已登录、有通讯录权限、已导入过、通讯录有变化时，在后台同步一次。
     */
    public void checkAndSync() {
        if (!UserSession.getInstance().isLoggedIn() || !contactsChanged) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (PhoneContactManager.needLoadContacts(context) || PhoneContactUploader.uploading) {
            return;
        }
        contactsChanged = false;
        ThreadPools.getAsyncPool().execute(new Runnable() {
            @Override
            public void run() {
                PhoneContactUploader.uploadIfNeeded(context);
            }
        });
    }
}
