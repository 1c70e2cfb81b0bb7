/*
 * Defines a Binder IPC contract with six no-argument getters: session id, domain URL,
 * trust-all-certificates flag, user name, user certificate bytes and device id. Stub runs on the
 * serving side, where onTransact maps each transaction code to the matching local method and
 * writes a no-exception header followed by the result. Proxy runs on the calling side, where each
 * method writes the interface token, sends the matching code, rethrows any remote exception and
 * then reads the result. Both sides rely on the shared TRANSACTION_ codes and on writing and
 * reading each value with matching Parcel types.
 */
package com.telravio.mcm.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMCMAuthService extends IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements IMCMAuthService {
		/**
		 * The descriptor is written as the interface token by the proxy, checked by
		 * enforceInterface and used as the key for queryLocalInterface, so both processes must use
		 * the same string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.telravio.mcm.aidl.IMCMAuthService";
		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering this object under the descriptor lets queryLocalInterface return it
			// directly to callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IMCMAuthService interface, generating
		 * a proxy if needed.
		 */
		public static IMCMAuthService asInterface(IBinder obj) {
			// A null binder gives a null interface rather than a proxy.
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// In the same process the stub itself is returned and calls run directly without
			// parceling; otherwise the binder is wrapped in a Proxy.
			if (((iin != null) && (iin instanceof IMCMAuthService))) {
				return ((IMCMAuthService) iin);
			}
			return new IMCMAuthService.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			String descriptor = DESCRIPTOR;
			switch (code) {
			// Answers the framework's descriptor query by writing the descriptor string.
			case INTERFACE_TRANSACTION: {
				reply.writeString(descriptor);
				return true;
			}
			case TRANSACTION_getSessionId: {
				// Throws SecurityException if the incoming token does not match this descriptor,
				// so a call sent for another interface is rejected before any method runs.
				data.enforceInterface(descriptor);
				long _result = this.getSessionId();
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			case TRANSACTION_getDomainUrl: {
				data.enforceInterface(descriptor);
				String _result_1 = this.getDomainUrl();
				reply.writeNoException();
				reply.writeString(_result_1);
				return true;
			}
			case TRANSACTION_isTrustAllCerts: {
				data.enforceInterface(descriptor);
				boolean _result_2 = this.isTrustAllCerts();
				reply.writeNoException();
				// The boolean travels as an int, 1 for true and 0 for false; the proxy treats any
				// nonzero value as true.
				reply.writeInt(_result_2 ? 1 : 0);
				return true;
			}
			case TRANSACTION_getUserName: {
				data.enforceInterface(descriptor);
				String _result_3 = this.getUserName();
				reply.writeNoException();
				reply.writeString(_result_3);
				return true;
			}
			case TRANSACTION_getUserCert: {
				data.enforceInterface(descriptor);
				byte[] _result_4 = this.getUserCert();
				reply.writeNoException();
				reply.writeByteArray(_result_4);
				return true;
			}
			case TRANSACTION_getDeviceId: {
				data.enforceInterface(descriptor);
				String _result_5 = this.getDeviceId();
				reply.writeNoException();
				reply.writeString(_result_5);
				return true;
			}
			}
			// Codes not listed here go to the default Binder handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side implementation that turns each call into a transaction on the remote binder.
		 */
		private static class Proxy implements IMCMAuthService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public long getSessionId() throws RemoteException {
				// Parcels come from a shared pool and are recycled in the finally block, so they
				// go back to the pool even when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				long _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes this a blocking call that waits for the reply.
					mRemote.transact(Stub.TRANSACTION_getSessionId, _data,
							_reply, 0);
					// Must come before reading the result because the stub writes the exception
					// header first.
					_reply.readException();
					_result = _reply.readLong();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getDomainUrl() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getDomainUrl, _data,
							_reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean isTrustAllCerts() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isTrustAllCerts, _data,
							_reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getUserName() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getUserName, _data,
							_reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public byte[] getUserCert() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				byte[] _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getUserCert, _data,
							_reply, 0);
					_reply.readException();
					_result = _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getDeviceId() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getDeviceId, _data,
							_reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

		}

		/**
		 * Each code is FIRST_CALL_TRANSACTION plus the method's position, so getDeviceId is
		 * FIRST_CALL_TRANSACTION + 5; reordering these changes which method a code reaches.
		 */
		static final int TRANSACTION_getSessionId = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getDomainUrl = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_isTrustAllCerts = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getUserName = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getUserCert = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getDeviceId = (IBinder.FIRST_CALL_TRANSACTION + 5);
	}

	/**
	 * Every method can throw RemoteException when the cross-process call fails.
	 */
	public long getSessionId() throws RemoteException;
    public String getDomainUrl() throws RemoteException;
    public boolean isTrustAllCerts() throws RemoteException;
    public String getUserName() throws RemoteException;
    public byte[] getUserCert() throws RemoteException;
    public String getDeviceId() throws RemoteException;
}
