/*
 * Implements the binder interface that other apps call over IPC to register with this service,
 * hand over a message to share, and send responses or answers back. Sessions live in
 * LWAPIShareAPPCache, keyed by the account token. registerME creates a session, and transportData
 * and requestData look it up and return -1 when it is absent. Each data handover stamps a fresh
 * random key from 0 to 999 on both the account and the session and records the binder caller's
 * uid. A death link removes the session when the caller's callback binder dies. introduceMe keeps
 * a list of allowed uids.
 */
package com.selrovel.sdk.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.selrovel.sdk.message.LWMessage;
import com.selrovel.sdk.message.LWMessageMedia;
import com.selrovel.sdk.openapi.IILWAPICallback;
import com.selrovel.sdk.openapi.LWAPI;
import com.selrovel.sdk.openapi.LWAPIAccount;
import com.selrovel.sdk.openapi.LWAPIIntent;
import com.selrovel.sdk.openapi.LwSecurity;
import com.selrovel.sdk.service.IILWAPIServiceCallback;
import com.selrovel.sdk.service.LWAPIService;
import com.selrovel.sdk.service.LWAPISession;
import com.selrovel.sdk.service.LWAPIShareAPPCache;
import com.selrovel.sdk.utils.LWAPINotification;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class IILWAPIChannelImpl extends IILWAPIChannel.Stub {

    /**
     * Uids accepted by introduceMe, guarded by synchronizing on the list itself; add does not
     * check for an existing entry, so repeated introductions store duplicates.
     */
    private List<Integer> mAllowUids = new ArrayList<Integer>(5);
    private Random mRandom = new SecureRandom();
    /**
     * Stays null until setIILWAPIServiceCallback is called; until then transportData stores
     * messages without forwarding them.
     */
    private IILWAPIServiceCallback mIILWAPIServiceCallback = null;
    /**
     * Used only to get the LocalBroadcastManager for RESPONCE requests.
     */
    private Context mContext = null;

    public IILWAPIChannelImpl(Context context) {
        mContext = context;
    }

    public void setIILWAPIServiceCallback(IILWAPIServiceCallback callback) {
        mIILWAPIServiceCallback = callback;
    }

    /**
     * Returns the cached session for the token, or null if none is registered.
     */
    public LWAPISession getLWAPISession(String lwapiToken) {
        return LWAPIShareAPPCache.getInstance().getSession(lwapiToken);
    }

    /**
     * Reuses an existing session for the token and only replaces its callback, so the app name
     * recorded at the first registration is kept; returns the service's SDK version so the caller
     * can compare versions.
     */
    @Override
    public int registerME(LWAPIAccount lwAPIAccount,
                          IILWAPICallback lwapiCallback,
                          int sdkVersion,
                          String callingApkName) throws RemoteException {
        Log.i("LWAPI", callingApkName + " register me");
        if (lwAPIAccount == null || lwAPIAccount.getLwapiToken() == null) {
            throw new RuntimeException("go away!");
        }
        if (LWAPI.DEBUG) {
            LWAPINotification.showToast("Srv:" + lwAPIAccount.getLwapiToken() + " binded", LWAPI.getApplication());
        }
        final String lwapiToken = lwAPIAccount.getLwapiToken();

        LWAPISession session = LWAPIShareAPPCache.getInstance().getSession(lwapiToken);

        if (session == null) {
            session = new LWAPISession();
            session.setAppToken(lwAPIAccount.getLwapiToken());
            session.setAppName(callingApkName);
            LWAPIShareAPPCache.getInstance().addSession(session.getAppToken(), session);
        }
        session.setLWAPICallback(lwapiCallback);

        // Each registration with a callback links a new death recipient; when that callback's
        // process dies, the whole session for this token is dropped from the cache.
        if (lwapiCallback != null) {
            IBinder binder = lwapiCallback.asBinder();
            IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    Log.e("LWAPI", "Selrovel SDK is Died!");
                    LWAPIShareAPPCache.getInstance().removeSession(lwapiToken);
                    if (LWAPI.DEBUG) {
                        LWAPINotification.showToast("Srv:Selrovel " + lwapiToken + " disconnected", LWAPI.getApplication());
                    }
                }
            };
            binder.linkToDeath(deathRecipient, 0);
        }
        return LWAPIService.sSelrovelSDKVersion;
    }

    @Override
    public int transportData(LWAPIAccount lwAPIAccount, LWMessage lwMessage, int format) throws RemoteException {
        int ret = 0;
        Log.i("LWAPI", "somebody share me");
        int uid = getCallingUid();
        // nextInt(1000) yields 0 to 999 inclusive.
        int randomKey = mRandom.nextInt(1000);

        LWAPISession session = LWAPIShareAPPCache.getInstance().getSession(lwAPIAccount.getLwapiToken());

        if (session == null) {
            ret = -1;
        } else {
            lwAPIAccount.setLwapiRandomKey(randomKey);
            session.setRandomKey(randomKey);
            lwMessage.setSecret(lwAPIAccount.getLwapiSecret());
            lwMessage.setAppkey(lwAPIAccount.getLwapiToken());

            // Strips the link from the end of the text: for text "read abc" and link "abc", the
            // index is 5 and the text becomes "read ". An index of 0, where the text starts with
            // the link, leaves the text unchanged.
            String text = lwMessage.getMessageText();
            String link = lwMessage.getMessageLinkUrl();
            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(link)) {
                int linkIndex = text.indexOf(link);
                if (linkIndex > 0) {
                    lwMessage.setMessageText(text.substring(0, linkIndex));
                }
            }

            session.setLWMessage(lwMessage);
            session.setUid(uid);
            if (LWAPI.DEBUG) {
                LWAPINotification.showToast("Srv:" + lwAPIAccount.getLwapiToken() + " transportData success", LWAPI.getApplication());
            }
            // Only messages whose activity differs from that constant and whose share type is
            // DYNAMIC or DYNAMIC2 are passed to the service callback; all others are just stored
            // in the session.
            if (!"selrovel.share.sdk.1111".equals(lwMessage.getMessageActivity())) {
                if ("DYNAMIC".equals(lwMessage.getShareType()) || "DYNAMIC2".equals(lwMessage.getShareType())) {
                    if (null != mIILWAPIServiceCallback) {
                        mIILWAPIServiceCallback.onRequestMessage(lwAPIAccount, lwMessage, format);
                    }
                }
            }
        }
        // 0 means the message was stored, and -1 means no session exists for the token.
        return ret;
    }

    @Override
    public int introduceMe(String packageName) throws RemoteException {
        int ret = 0;
        int uid = getCallingUid();
        int serUid = android.os.Process.myUid();

        if (serUid == uid) {
            synchronized (mAllowUids) {
                mAllowUids.add(uid);
            }
            Log.i("LWAPI", "uid:" + uid + "is same as service, instroduce me.");
        } else if (LwSecurity.getInstance().checkCertificateByUID(uid)) {
            synchronized (mAllowUids) {
                mAllowUids.add(uid);
            }
            Log.i("LWAPI", "uid:" + uid + "has introduceMe ok");
        } else {
            Log.e("LWAPI", "uid:" + uid + "has introduceMe fail");
            ret = -1;
        }
        return ret;
    }

    /**
     * On a miss, this calls introduceMe, which checks the current binder caller rather than the
     * uid argument, and then looks again. The lock is held across that call, and Java monitors are
     * reentrant, so the nested synchronized block in introduceMe does not deadlock.
     */
    private boolean isAllowUid(int uid) {
        boolean allow;
        synchronized (mAllowUids) {
            allow = mAllowUids.contains(uid);
            if (!allow) {
                try {
                    introduceMe("");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                allow = mAllowUids.contains(uid);
            }
        }
        Log.i("LWAPI", uid + "is allow?" + allow);
        return allow;
    }

    @Override
    public int requestData(LWAPIAccount lwapiAccount, Bundle data, int sdkVersion) throws RemoteException {
        int ret = 0;
        if (lwapiAccount == null) {
            ret = -1;
        } else {
            String type = data.getString("shareType");
            // The whole bundle is relayed unchanged to in-process receivers; no session is needed
            // for this.
            if ("RESPONCE".equals(type)) {
                Intent intent = new Intent("com.selrovel.sdk.localreciever");
                intent.putExtra("LWAPIShareDATA", data);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                ret = 0;
            } else if ("ANSEWR".equals(type)) {
                // Returns 0 only when a session exists, the session's awakeup URI and the bundle's
                // reqeustURI are both present, and the two are equal; otherwise it returns -1.
                LWAPISession session = LWAPIShareAPPCache.getInstance().getSession(lwapiAccount.getLwapiToken());
                String localUri = session == null ? null : session.getAwakeupURI();
                if (localUri == null) {
                    ret = -1;
                } else {
                    String uri = data.getString("reqeustURI");
                    if (uri == null) {
                        ret = -1;
                    } else {
                        Log.i("LWAPI", "answer ok");
                        ret = (localUri.equals(uri)) ? 0 : -1;
                    }
                }
            } else {
                // Bundle.getInt returns 0 for a missing key, so a bundle without reqeustTYPE falls
                // to the default branch and gets -1.
                int dataType = data.getInt("reqeustTYPE");
                switch (dataType) {
                    case 3:
                    case 4: {
                        // Types 3 and 4 store a media message built from the bundle, with the same
                        // key stamping and uid recording as transportData.
                        int randomKey = mRandom.nextInt(1000);
                        int uid = getCallingUid();
                        LWAPISession session = LWAPIShareAPPCache.getInstance().getSession(lwapiAccount.getLwapiToken());
                        if (session == null) {
                            ret = -1;
                            // This break leaves the switch with ret already set to -1.
                            break;
                        }
                        lwapiAccount.setLwapiRandomKey(randomKey);
                        session.setRandomKey(randomKey);
                        LWMessageMedia lwMessageMedia = new LWMessageMedia();
                        lwMessageMedia.fromBundle(data);
                        lwMessageMedia.setAppkey(lwapiAccount.getLwapiToken());
                        lwMessageMedia.setSecret(lwapiAccount.getLwapiSecret());
                        session.setLWMessage(lwMessageMedia);
                        session.setUid(uid);
                        ret = 0;
                    }
                    break;
                    case 6: {
                        // Type 6 rebuilds an LWMessage from the bundle by way of intent extras and
                        // applies the same link trimming as transportData, but it never forwards
                        // the message to the service callback.
                        int randomKey = mRandom.nextInt(1000);
                        int uid = getCallingUid();
                        LWAPISession session = LWAPIShareAPPCache.getInstance().getSession(lwapiAccount.getLwapiToken());
                        if (session == null) {
                            ret = -1;
                            break;
                        }
                        lwapiAccount.setLwapiRandomKey(randomKey);
                        session.setRandomKey(randomKey);
                        Intent intent = new Intent();
                        intent.putExtras(data);
                        LWMessage lwMessage = LWAPIIntent.makeLWMessage(intent);
                        if (!TextUtils.isEmpty(lwMessage.getMessageText()) && !TextUtils.isEmpty(lwMessage.getMessageLinkUrl())) {
                            int linkIndex = lwMessage.getMessageText().indexOf(lwMessage.getMessageLinkUrl());
                            if (linkIndex > 0) {
                                lwMessage.setMessageText(lwMessage.getMessageText().substring(0, linkIndex));
                            }
                        }
                        lwMessage.setAppkey(lwapiAccount.getLwapiToken());
                        lwMessage.setSecret(lwapiAccount.getLwapiSecret());
                        session.setLWMessage(lwMessage);
                        session.setUid(uid);
                        // The message type is set after setLWMessage, on the same object reference
                        // that was passed to the session.
                        lwMessage.setMessageType(6);
                        ret = 0;
                    }
                    break;
                    default:
                        ret = -1;
                        break;
                }
            }

        }
        return ret;
    }
}
