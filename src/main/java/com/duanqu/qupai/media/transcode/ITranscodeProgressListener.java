package com.duanqu.qupai.media.transcode;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface, in AIDL style, through which the transcode service reports a task's start
 * (thumbnail ready), progress, error and completion. Every call carries the task's session bundle.
 * Calls are one-way, so the service never waits on a listener.
 */
public interface ITranscodeProgressListener extends IInterface {

    public void onTranscodeStart(Bundle taskId, String thumbnail, int duration) throws RemoteException;
    public void onTranscodeProgress(Bundle taskId, String thumbnail, int progress) throws RemoteException;
    public void onTranscodeError(Bundle taskId, int errCode) throws RemoteException;
    public void onTranscodeComplete(Bundle taskId, String thumbnail, String videoPath, int duration) throws RemoteException;

    public static abstract class Stub extends Binder implements ITranscodeProgressListener {

        private static final String DESCRIPTOR = "com.duanqu.qupai.media.transcode.ITranscodeProgressListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a binder of this process is returned as is, a remote one is
         * wrapped in a Proxy.
         */
        public static ITranscodeProgressListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ITranscodeProgressListener) {
                return (ITranscodeProgressListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onTranscodeStart: {
                data.enforceInterface(DESCRIPTOR);
                Bundle taskId = readBundle(data);
                onTranscodeStart(taskId, data.readString(), data.readInt());
                return true;
            }
            case TRANSACTION_onTranscodeProgress: {
                data.enforceInterface(DESCRIPTOR);
                Bundle taskId = readBundle(data);
                onTranscodeProgress(taskId, data.readString(), data.readInt());
                return true;
            }
            case TRANSACTION_onTranscodeError: {
                data.enforceInterface(DESCRIPTOR);
                Bundle taskId = readBundle(data);
                onTranscodeError(taskId, data.readInt());
                return true;
            }
            case TRANSACTION_onTranscodeComplete: {
                data.enforceInterface(DESCRIPTOR);
                Bundle taskId = readBundle(data);
                String thumbnail = data.readString();
                String videoPath = data.readString();
                onTranscodeComplete(taskId, thumbnail, videoPath, data.readInt());
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * A leading int 0 stands for a null bundle, as in ITranscodeTaskManager.
         */
        static Bundle readBundle(Parcel data) {
            return 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
        }

        static void writeBundle(Parcel data, Bundle b) {
            if (b != null) {
                data.writeInt(1);
                b.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        static final int TRANSACTION_onTranscodeStart = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_onTranscodeProgress = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onTranscodeError = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onTranscodeComplete = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static class Proxy implements ITranscodeProgressListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void send(int code, Parcel data) throws RemoteException {
                try {
                    mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            private Parcel obtain(Bundle taskId) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                writeBundle(data, taskId);
                return data;
            }

            @Override
            public void onTranscodeStart(Bundle taskId, String thumbnail, int duration) throws RemoteException {
                Parcel data = obtain(taskId);
                data.writeString(thumbnail);
                data.writeInt(duration);
                send(TRANSACTION_onTranscodeStart, data);
            }

            @Override
            public void onTranscodeProgress(Bundle taskId, String thumbnail, int progress) throws RemoteException {
                Parcel data = obtain(taskId);
                data.writeString(thumbnail);
                data.writeInt(progress);
                send(TRANSACTION_onTranscodeProgress, data);
            }

            @Override
            public void onTranscodeError(Bundle taskId, int errCode) throws RemoteException {
                Parcel data = obtain(taskId);
                data.writeInt(errCode);
                send(TRANSACTION_onTranscodeError, data);
            }

            @Override
            public void onTranscodeComplete(Bundle taskId, String thumbnail, String videoPath, int duration) throws RemoteException {
                Parcel data = obtain(taskId);
                data.writeString(thumbnail);
                data.writeString(videoPath);
                data.writeInt(duration);
                send(TRANSACTION_onTranscodeComplete, data);
            }
        }
    }
}
