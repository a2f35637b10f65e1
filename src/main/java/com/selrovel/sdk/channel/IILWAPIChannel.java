package com.selrovel.sdk.channel;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.selrovel.sdk.message.LWMessage;
import com.selrovel.sdk.openapi.IILWAPICallback;
import com.selrovel.sdk.openapi.LWAPIAccount;

/**
 * The share channel other apps bind to: they register, introduce themselves, and hand over
 * messages and requests.
 */
public interface IILWAPIChannel extends IInterface {

    public int registerME(LWAPIAccount lwAPIAccount, IILWAPICallback lwapiCallback, int sdkVersion,
            String callingApkName) throws RemoteException;

    public int transportData(LWAPIAccount lwAPIAccount, LWMessage lwMessage, int format)
            throws RemoteException;

    public int introduceMe(String packageName) throws RemoteException;

    public int requestData(LWAPIAccount lwapiAccount, Bundle data, int sdkVersion)
            throws RemoteException;

    /**
     * The channel's binder side, served by the client.
     */
    public static abstract class Stub extends Binder implements IILWAPIChannel {

        public static final String DESCRIPTOR = "com.selrovel.sdk.channel.IILWAPIChannel";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
