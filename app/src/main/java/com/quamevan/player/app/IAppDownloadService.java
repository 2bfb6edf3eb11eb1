/*
 * Lets clients in any process drive the recommended-app downloader. They can add, stop and resume
 * a RecAppInfo task, register progress listeners, and ask for a task's state or for counts per
 * type. Client calls go through Proxy, which builds a request parcel with withApp, withBinder or
 * withString, sends it through call and reads the typed result from the reply. On the service
 * side, Stub.onTransact reads the same fields in the same order, calls the service's own method
 * and writes the result back. The request and reply layouts of every transaction, and the
 * numbering of the codes, must stay in step on both sides.
 */
package com.quamevan.player.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of RecommendAppManagerService, written as the aidl tool would generate it from:
 * <pre>
 * interface IAppDownloadService {
 *     void addNewDownloadTask(in RecAppInfo appInfo);
 *     void stopDownload(in RecAppInfo appInfo);
 *     void resumeDownload(in RecAppInfo appInfo);
 *     void registerListener(IAppDownloadListener listener);
 *     void unregisterListener(IAppDownloadListener listener);
 *     RecAppInfo getDownloadInfo(in RecAppInfo appInfo);
 *     int getDownloadCount(String type);
 *     boolean isDownloading(String type);
 * }
 * </pre>
 */
public interface IAppDownloadService extends IInterface {

    void addNewDownloadTask(RecAppInfo appInfo) throws RemoteException;

    void stopDownload(RecAppInfo appInfo) throws RemoteException;

    void resumeDownload(RecAppInfo appInfo) throws RemoteException;

    void registerListener(IAppDownloadListener listener) throws RemoteException;

    void unregisterListener(IAppDownloadListener listener) throws RemoteException;

    RecAppInfo getDownloadInfo(RecAppInfo appInfo) throws RemoteException;

    int getDownloadCount(String type) throws RemoteException;

    boolean isDownloading(String type) throws RemoteException;

    abstract class Stub extends Binder implements IAppDownloadService {
        private static final String DESCRIPTOR = "com.quamevan.player.app.IAppDownloadService";
        /**
         * Client and service tell methods apart only by these numbers, so both sides must be built
         * from the same numbering; inserting or reordering one sends calls to the wrong method.
         */
        static final int TRANSACTION_addNewDownloadTask = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stopDownload = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_resumeDownload = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_unregisterListener = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getDownloadInfo = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getDownloadCount = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_isDownloading = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** In the same process this is the service's own stub; else a proxy over the binder. */
        public static IAppDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAppDownloadService) {
                return (IAppDownloadService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * This mirrors Proxy.withApp: a leading int 0 stands for null, and any other value is
         * followed by the app's fields.
         */
        private static RecAppInfo readApp(Parcel data) {
            return data.readInt() != 0 ? RecAppInfo.CREATOR.createFromParcel(data) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_addNewDownloadTask:
                    // Every call case checks the token first, so a parcel meant for another
                    // interface throws SecurityException before any field is read.
                    data.enforceInterface(DESCRIPTOR);
                    addNewDownloadTask(readApp(data));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopDownload:
                    data.enforceInterface(DESCRIPTOR);
                    stopDownload(readApp(data));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_resumeDownload:
                    data.enforceInterface(DESCRIPTOR);
                    resumeDownload(readApp(data));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerListener:
                    data.enforceInterface(DESCRIPTOR);
                    // Each transaction wraps the incoming binder anew, so the listener handed to
                    // unregisterListener is not the same Java object as the one handed to
                    // registerListener; only their asBinder matches.
                    registerListener(IAppDownloadListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterListener:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterListener(IAppDownloadListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getDownloadInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    RecAppInfo result = getDownloadInfo(readApp(data));
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // RecAppInfo.writeToParcel ignores its flags, so the return-value flag
                        // still writes the same fields as a request does.
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        // A null result is sent as a single 0, which Proxy.getDownloadInfo turns
                        // back into null.
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getDownloadCount: {
                    data.enforceInterface(DESCRIPTOR);
                    // readString gives null when the client sent null, so getDownloadCount and
                    // isDownloading can receive a null type.
                    int result = getDownloadCount(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isDownloading: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isDownloading(data.readString());
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true; Proxy.isDownloading treats any nonzero
                    // value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAppDownloadService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends one call; the reply parcel is handed back unread, to be recycled by the caller. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // No one-way flag is set, so the calling thread blocks until the service has
                    // run the method.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows here any exception that the service wrote into the reply instead of
                    // writeNoException.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    // The request parcel is always recycled here, so callers must not touch it
                    // after call.
                    data.recycle();
                }
                return reply;
            }

            /**
             * Request layout: the token, a 1 or 0 presence flag, then the app's fields when one is
             * given; it must match Stub.readApp.
             */
            private static Parcel withApp(RecAppInfo appInfo) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                if (appInfo != null) {
                    data.writeInt(1);
                    appInfo.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                return data;
            }

            private static Parcel withBinder(IInterface listener) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                // A null listener is sent as a null binder, and asInterface turns it back into
                // null on the service side.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                return data;
            }

            private static Parcel withString(String s) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(s);
                return data;
            }

            @Override
            public void addNewDownloadTask(RecAppInfo appInfo) throws RemoteException {
                // The void calls need only the check done by readException, so the reply is
                // recycled at once.
                call(TRANSACTION_addNewDownloadTask, withApp(appInfo)).recycle();
            }

            @Override
            public void stopDownload(RecAppInfo appInfo) throws RemoteException {
                call(TRANSACTION_stopDownload, withApp(appInfo)).recycle();
            }

            @Override
            public void resumeDownload(RecAppInfo appInfo) throws RemoteException {
                call(TRANSACTION_resumeDownload, withApp(appInfo)).recycle();
            }

            @Override
            public void registerListener(IAppDownloadListener listener) throws RemoteException {
                call(TRANSACTION_registerListener, withBinder(listener)).recycle();
            }

            @Override
            public void unregisterListener(IAppDownloadListener listener) throws RemoteException {
                call(TRANSACTION_unregisterListener, withBinder(listener)).recycle();
            }

            @Override
            public RecAppInfo getDownloadInfo(RecAppInfo appInfo) throws RemoteException {
                Parcel reply = call(TRANSACTION_getDownloadInfo, withApp(appInfo));
                try {
                    // Reads the presence flag that Stub writes after writeNoException; a reply of
                    // 0 gives null.
                    return reply.readInt() != 0 ? RecAppInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getDownloadCount(String type) throws RemoteException {
                Parcel reply = call(TRANSACTION_getDownloadCount, withString(type));
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isDownloading(String type) throws RemoteException {
                Parcel reply = call(TRANSACTION_isDownloading, withString(type));
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
