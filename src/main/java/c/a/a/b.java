package c.a.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;

public interface b extends IInterface {

    boolean Q1(ICustomTabsCallback callback) throws RemoteException;

    boolean x5(long flags) throws RemoteException;

    abstract class a extends Binder implements b {

        public static final int b = 0;

        public static class a_2 implements b {

            public IBinder b;

            public a_2(IBinder binder) {
                b = binder;
            }

            @Override
            public boolean Q1(ICustomTabsCallback callback) throws RemoteException {

                boolean isSuccess = false;
                Parcel dataParcel = Parcel.obtain();
                Parcel returnParcel = Parcel.obtain();

                try {
                    // The descriptor token must match the one the service side checks, or the call
                    // is rejected there.
                    dataParcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    dataParcel.writeStrongBinder((ICustomTabsCallback.Stub) callback);
                    // Code 3 identifies this call to the remote service. Flags 0 make it a
                    // blocking call, so the reply is complete once transact returns.
                    b.transact(3, dataParcel, returnParcel, 0);

                    // Rethrows any exception the remote side wrote. It has to run before the
                    // result int is read, because that int follows it in the reply.
                    returnParcel.readException();
                    // Any nonzero int in the reply means true.
                    isSuccess = (returnParcel.readInt() != 0);

                }

                finally {
                    // Both parcels are recycled even when transact or readException throws.
                    returnParcel.recycle();
                    dataParcel.recycle();
                }

                return isSuccess;
            }

            @Override
            public IBinder asBinder() {
                return b;
            }

            @Override
            public boolean x5(long flags) throws RemoteException {

                Parcel dataParcel = Parcel.obtain();
                Parcel returnParcel = Parcel.obtain();
                boolean isSuccess = false;

                try {
                    dataParcel.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    dataParcel.writeLong(flags);
                    // Code 2 identifies this call; the long is the only argument after the token.
                    b.transact(2, dataParcel, returnParcel, 0);
                    returnParcel.readException();
                    isSuccess = (returnParcel.readInt() != 0);
                }

                finally {
                    returnParcel.recycle();
                    dataParcel.recycle();
                }

                return isSuccess;
            }
        }

    }
}
