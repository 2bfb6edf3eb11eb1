/*
 * Carries one ServiceDownloadEvent per call from the download service to a listener over Binder.
 * The service holds the proxy that asInterface returns. Its callback writes the interface token, a
 * presence flag and the event into a parcel and transacts it. On the listener's side,
 * Stub.onTransact reads these back in the same order and calls its own callback. In the same
 * process, asInterface returns the listener object itself, so no parcel is used.
 */
package com.quamevan.player.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Download progress callback of RecommendAppManagerService, written as the aidl tool would
 * generate it from:
 * <pre>
 * interface IAppDownloadListener {
 *     void callback(in ServiceDownloadEvent msg);
 * }
 * </pre>
 */
public interface IAppDownloadListener extends IInterface {

    void callback(ServiceDownloadEvent msg) throws RemoteException;

    abstract class Stub extends Binder implements IAppDownloadListener {
        /**
         * Both sides must use this exact token, because enforceInterface rejects any parcel that
         * carries a different one.
         */
        private static final String DESCRIPTOR = "com.quamevan.player.app.IAppDownloadListener";
        static final int TRANSACTION_callback = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAppDownloadListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAppDownloadListener) {
                return (IAppDownloadListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_callback:
                    data.enforceInterface(DESCRIPTOR);
                    // A 0 flag means the sender passed null, so callback can receive null.
                    ServiceDownloadEvent msg = data.readInt() != 0 ? ServiceDownloadEvent.CREATOR.createFromParcel(data) : null;
                    callback(msg);
                    // This is written only after callback returns, so the proxy's readException
                    // sees success.
                    reply.writeNoException();
                    return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAppDownloadListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void callback(ServiceDownloadEvent msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (msg != null) {
                        data.writeInt(1);
                        msg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes the call wait until the listener has run callback and replied.
                    mRemote.transact(TRANSACTION_callback, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
