/*
 * Binder interface for seven management calls: forced reauthentication, per-app allowed state,
 * customer id and info, and unenrollment. Stub runs on the service side, turning each incoming
 * transaction code back into a method call and writing its result. Proxy runs on the client side,
 * packing the arguments into a parcel, sending them under the matching code and reading the reply.
 * Both sides must agree on the descriptor, each method's code and the order of values in each
 * parcel, or calls are refused or read the wrong data.
 */
package com.telravio.auth.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Management service of this app (SamsungAuthMgmtService) for the enterprise SSO framework.
 */
public interface IEnterpriseSecurityManager extends IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements IEnterpriseSecurityManager {
		/**
		 * Written first into every request and checked by enforceInterface on receipt, so a parcel
		 * meant for another interface is refused.
		 */
		private static final java.lang.String DESCRIPTOR = "com.telravio.auth.aidl.IEnterpriseSecurityManager";

		public Stub() {
			// Registers this object as the local implementation, so asInterface called in the same
			// process finds it without going through Binder.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IEnterpriseSecurityManager asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A non-null result means the binder lives in this process, and it is used directly
			// with no parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IEnterpriseSecurityManager))) {
				return ((IEnterpriseSecurityManager) iin);
			}
			// Otherwise the binder belongs to another process, and calls go over IPC through a
			// Proxy.
			return new IEnterpriseSecurityManager.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			String descriptor = DESCRIPTOR;
			switch (code) {
			// Answers the standard descriptor query with this interface's name.
			case INTERFACE_TRANSACTION: {
				reply.writeString(descriptor);
				return true;
			}
			case TRANSACTION_forceReauthenticate: {
				// Throws SecurityException if the caller's interface token differs from the
				// descriptor.
				data.enforceInterface(descriptor);
				int _result = this.forceReauthenticate();
				// The no-exception header must come before the result, because the proxy's
				// readException reads it before readInt.
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getAppAllowedState: {
				data.enforceInterface(descriptor);
				String _arg0 = data.readString();
				boolean _result = this.getAppAllowedState(_arg0);
				reply.writeNoException();
				// Booleans travel as an int, 1 for true and 0 for false; the proxy reads any
				// non-zero value as true.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getCustomerId: {
				data.enforceInterface(descriptor);
				String _result = this.getCustomerId();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_setAppAllowedState: {
				data.enforceInterface(descriptor);
				String[] _arg0 = data.createStringArray();
				boolean _arg1 = 0 != data.readInt();
				int _result = this.setAppAllowedState(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setCustomerId: {
				data.enforceInterface(descriptor);
				String _arg0 = data.readString();
				int _result = this.setCustomerId(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setCustomerInfo: {
				data.enforceInterface(descriptor);
				// The strings are read in the order the proxy writes them: customer name, then
				// logo.
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				int _result = this.setCustomerInfo(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_unenroll: {
				data.enforceInterface(descriptor);
				int _result = this.unenroll();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			}
			// Any other code goes to Binder, which handles its standard transactions and returns
			// false for the rest.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IEnterpriseSecurityManager {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				// The remote binder is the proxy's only state and is used by every call.
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public int forceReauthenticate() throws RemoteException {
				// Each call takes fresh request and reply parcels from the pool and recycles both
				// in finally, even when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes the call synchronous: transact blocks until the service has
					// written its reply.
					mRemote.transact(Stub.TRANSACTION_forceReauthenticate, _data, _reply, 0);
					// Rethrows on this side any exception the service wrote into the reply, before
					// a result is read.
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean getAppAllowedState(String appID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appID);
					mRemote.transact(Stub.TRANSACTION_getAppAllowedState, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getCustomerId() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getCustomerId, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int setAppAllowedState(String[] packageNames, boolean allow) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null array is allowed: writeStringArray marks it with length -1, and
					// createStringArray on the Stub turns that back into null.
					_data.writeStringArray(packageNames);
					// Written after the array, in the order the Stub reads them.
					_data.writeInt(allow ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_setAppAllowedState, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int setCustomerId(String customerId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(customerId);
					mRemote.transact(Stub.TRANSACTION_setCustomerId, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int setCustomerInfo(String customerName, String logoBase64) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(customerName);
					_data.writeString(logoBase64);
					mRemote.transact(Stub.TRANSACTION_setCustomerInfo, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int unenroll() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_unenroll, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Codes are consecutive offsets from FIRST_CALL_TRANSACTION; adding or reordering a method
		 * renumbers the ones after it, so client and service must use the same list.
		 */
		static final int TRANSACTION_forceReauthenticate = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getAppAllowedState = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getCustomerId = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_setAppAllowedState = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_setCustomerId = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_setCustomerInfo = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_unenroll = (IBinder.FIRST_CALL_TRANSACTION + 6);
	}

	/**
	 * Each method can throw RemoteException when called through a Proxy, for example if the
	 * service's process has died.
	 */
	public int forceReauthenticate() throws RemoteException;
	public boolean getAppAllowedState(String appID) throws RemoteException;
	public String getCustomerId() throws RemoteException;
	public int setAppAllowedState(String[] packageNames, boolean allow) throws RemoteException;
	public int setCustomerId(String customerId) throws RemoteException;
	public int setCustomerInfo(String customerName, String logoBase64) throws RemoteException;
	public int unenroll() throws RemoteException;
}
