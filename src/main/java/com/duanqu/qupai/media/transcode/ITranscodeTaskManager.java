/*
 * Defines a Binder interface for a transcode service, through which clients create tasks from a
 * Bundle of parameters and register or unregister progress listeners. Stub is the service side: it
 * unpacks each incoming Parcel by transaction code and calls the abstract methods. Proxy is the
 * client side: it packs the same arguments into a Parcel and sends it through the remote IBinder.
 * The write order in each Proxy method must match the read order in the matching onTransact case.
 */
package com.duanqu.qupai.media.transcode;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITranscodeTaskManager extends IInterface {


    public boolean registerProgressListener(ITranscodeProgressListener listener) throws RemoteException ;
    public boolean unregisterProgressListener(ITranscodeProgressListener listener) throws RemoteException ;

	public ITranscodeTask createTask(Bundle params) throws RemoteException ;


	public static abstract class Stub extends Binder implements ITranscodeTaskManager {

		private static final String DESCRIPTOR = "com.duanqu.qupai.media.transcode.ITranscodeTaskManager";


        public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local object directly when the binder lives in this process, otherwise wraps
		 * it in a Proxy; a null binder yields null.
		 */
		public static ITranscodeTaskManager asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ITranscodeTaskManager))) {
				return ((ITranscodeTaskManager) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the standard descriptor query, so callers can check which interface this
			// binder implements.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_createTask:
            {
                // Rejects a Parcel whose interface token is not this descriptor, matching the
                // writeInterfaceToken call in Proxy.
                data.enforceInterface(DESCRIPTOR);

                android.os.Bundle arg = null;
                // A leading int flags whether a Bundle follows: 0 means null, and any other value
                // means a Bundle is encoded next.
                if (0 != data.readInt()) {
                    arg = android.os.Bundle.CREATOR.createFromParcel(data);
                }

                ITranscodeTask result = createTask(arg);
                reply.writeNoException();
                // Sends the created task back as a binder, or as null when createTask returned
                // none.
                reply.writeStrongBinder((null != result ? result.asBinder(): null));
                return true;
            }
			case TRANSACTION_registerProgressListener:
            {
                data.enforceInterface(DESCRIPTOR);
                ITranscodeProgressListener arg = ITranscodeProgressListener.Stub.asInterface(data.readStrongBinder());

                boolean result = registerProgressListener(arg);

                reply.writeNoException();
                // Booleans travel as ints, 1 for true and 0 for false; Proxy reads any nonzero
                // value as true.
                reply.writeInt((result ? 1 : 0));
                return true;
            }
            case TRANSACTION_unregisterProgressListener:
            {
                data.enforceInterface(DESCRIPTOR);
                ITranscodeProgressListener arg = ITranscodeProgressListener.Stub.asInterface(data.readStrongBinder());
                boolean result = unregisterProgressListener(arg);
                reply.writeNoException();
                reply.writeInt((result ? 1 : 0));
                return true;
            }
            }
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, 0, 1 and 2 for create,
         * register and unregister. Both sides use these constants, so reordering them changes the
         * wire protocol.
         */
        static final int TRANSACTION_createTask = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_registerProgressListener = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterProgressListener = (IBinder.FIRST_CALL_TRANSACTION + 2);


		static class Proxy implements ITranscodeTaskManager {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

            @Override
            public ITranscodeTask createTask(Bundle params) throws android.os.RemoteException {
                // Both Parcels come from the platform pool and are recycled in finally, even when
                // transact or readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                ITranscodeTask _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    if ((null != params)) {
                        data.writeInt(1);
                        params.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }

                    mRemote.transact(TRANSACTION_createTask, data, _reply, 0);
                    // Rethrows on the client any exception the service wrote into the reply in
                    // place of writeNoException.
                    _reply.readException();
                    // The returned binder is turned back into an ITranscodeTask through that
                    // interface's Stub.asInterface.
                    _result = ITranscodeTask.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean registerProgressListener(ITranscodeProgressListener listener) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // A null listener is written as a null binder rather than failing on asBinder.
                    data.writeStrongBinder((null != listener? listener.asBinder(): null));

                    mRemote.transact(TRANSACTION_registerProgressListener, data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean unregisterProgressListener(ITranscodeProgressListener listener) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeStrongBinder((null != listener? listener.asBinder(): null));

                    mRemote.transact(TRANSACTION_unregisterProgressListener, data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }
	}
}
