package com.duanqu.qupai.media.transcode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.duanqu.qupai.bean.VideoBean;

/**
 * Binder interface, in AIDL style, for one transcode task of the transcode service: its settings
 * (effect index, primary track mute, background audio, clips, output path) are set first, then
 * startTranscode runs it; cancelTranscode stops it and drops its output.
 */
public interface ITranscodeTask extends IInterface {

    public void setEffect(int effect) throws RemoteException;
    public void setPrimaryTrackMute(boolean mute) throws RemoteException;
    public void setAudio(String audioPath) throws RemoteException;
    public void setVideoBeans(VideoBean[] clips) throws RemoteException;
    public void setOutputPath(String outputPath) throws RemoteException;
    public void startTranscode() throws RemoteException;
    public void cancelTranscode() throws RemoteException;

    public static abstract class Stub extends Binder implements ITranscodeTask {

        private static final String DESCRIPTOR = "com.duanqu.qupai.media.transcode.ITranscodeTask";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a binder of this process is returned as is, a remote one is
         * wrapped in a Proxy.
         */
        public static ITranscodeTask asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ITranscodeTask) {
                return (ITranscodeTask) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_setEffect || code > TRANSACTION_cancelTranscode) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
            case TRANSACTION_setEffect:
                setEffect(data.readInt());
                break;
            case TRANSACTION_setPrimaryTrackMute:
                setPrimaryTrackMute(0 != data.readInt());
                break;
            case TRANSACTION_setAudio:
                setAudio(data.readString());
                break;
            case TRANSACTION_setVideoBeans:
                setVideoBeans(data.createTypedArray(VideoBean.CREATOR));
                break;
            case TRANSACTION_setOutputPath:
                setOutputPath(data.readString());
                break;
            case TRANSACTION_startTranscode:
                startTranscode();
                break;
            case TRANSACTION_cancelTranscode:
                cancelTranscode();
                break;
            }
            reply.writeNoException();
            return true;
        }

        static final int TRANSACTION_setEffect = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_setPrimaryTrackMute = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setAudio = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setVideoBeans = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setOutputPath = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_startTranscode = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_cancelTranscode = (IBinder.FIRST_CALL_TRANSACTION + 6);

        static class Proxy implements ITranscodeTask {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Synchronous call; rethrows what the task side wrote and recycles both parcels.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setEffect(int effect) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(effect);
                call(TRANSACTION_setEffect, data);
            }

            @Override
            public void setPrimaryTrackMute(boolean mute) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(mute ? 1 : 0);
                call(TRANSACTION_setPrimaryTrackMute, data);
            }

            @Override
            public void setAudio(String audioPath) throws RemoteException {
                Parcel data = obtain();
                data.writeString(audioPath);
                call(TRANSACTION_setAudio, data);
            }

            @Override
            public void setVideoBeans(VideoBean[] clips) throws RemoteException {
                Parcel data = obtain();
                data.writeTypedArray(clips, 0);
                call(TRANSACTION_setVideoBeans, data);
            }

            @Override
            public void setOutputPath(String outputPath) throws RemoteException {
                Parcel data = obtain();
                data.writeString(outputPath);
                call(TRANSACTION_setOutputPath, data);
            }

            @Override
            public void startTranscode() throws RemoteException {
                call(TRANSACTION_startTranscode, obtain());
            }

            @Override
            public void cancelTranscode() throws RemoteException {
                call(TRANSACTION_cancelTranscode, obtain());
            }
        }
    }
}
