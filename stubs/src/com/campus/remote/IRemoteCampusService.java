// Stand-in for the wallet's campus card AIDL interface (com.campus.remote, not served): the calls
// ZenmeTiaService makes, each a map of strings in and a JSON string out, in the shape aidl generates
// (Stub.asInterface gives the local object in the same process, else a proxy over transact).
package com.campus.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public interface IRemoteCampusService extends IInterface {
    String getCardInfo(Map params) throws RemoteException;

    String getIssueCardServiceStatus(Map params) throws RemoteException;

    String issueCard(Map params) throws RemoteException;

    String getUpdateServiceStatus(Map params) throws RemoteException;

    String update(Map params) throws RemoteException;

    String getDeleteServiceStatus(Map params) throws RemoteException;

    String deleteCard(Map params) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteCampusService {
        private static final String DESCRIPTOR = "com.campus.remote.IRemoteCampusService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteCampusService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteCampusService) return (IRemoteCampusService) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 6)
                return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            Map params = data.readHashMap(getClass().getClassLoader());
            String result;
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: result = getCardInfo(params); break;
                case 1: result = getIssueCardServiceStatus(params); break;
                case 2: result = issueCard(params); break;
                case 3: result = getUpdateServiceStatus(params); break;
                case 4: result = update(params); break;
                case 5: result = getDeleteServiceStatus(params); break;
                default: result = deleteCard(params); break;
            }
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }

        private static class Proxy implements IRemoteCampusService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private String call(int index, Map params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeMap(params == null ? new HashMap() : params);
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getCardInfo(Map params) throws RemoteException { return call(0, params); }

            public String getIssueCardServiceStatus(Map params) throws RemoteException { return call(1, params); }

            public String issueCard(Map params) throws RemoteException { return call(2, params); }

            public String getUpdateServiceStatus(Map params) throws RemoteException { return call(3, params); }

            public String update(Map params) throws RemoteException { return call(4, params); }

            public String getDeleteServiceStatus(Map params) throws RemoteException { return call(5, params); }

            public String deleteCard(Map params) throws RemoteException { return call(6, params); }
        }
    }
}
