/*
 * Carries doRegister and doCommand over Binder. asInterface returns the Stub itself when the
 * binder is in the caller's process, and a Proxy otherwise. The Proxy writes the interface token
 * and the arguments into a Parcel and sends them under the method's transaction code. The Stub's
 * onTransact checks the token, reads the arguments in the order they were written and calls the
 * implementation. It replies with an exception header, then a 1 or 0 presence flag and, after 1,
 * the ServiceResponse fields.
 */
package com.mdm.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Service of the mail agent app that takes the app's registration and configuration commands.
 */
public interface IMDMAgentService extends IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements IMDMAgentService {
		/**
		 * Token that every Proxy call writes first and that onTransact checks with
		 * enforceInterface; both ends must use the same string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.mdm.android.aidl.IMDMAgentService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IMDMAgentService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A local object registered under this descriptor is returned as is, so in-process
			// calls skip parceling; any other binder is wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IMDMAgentService))) {
				return ((IMDMAgentService) iin);
			}
			return new IMDMAgentService.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			String descriptor = DESCRIPTOR;
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(descriptor);
				return true;
			}
			case TRANSACTION_doRegister: {
				data.enforceInterface(descriptor);
				RegisterRequest _arg0;
				// Presence flag: 0 stands for a null request, and any other value means the
				// RegisterRequest fields follow.
				if (0 != data.readInt()) {
					_arg0 = RegisterRequest.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				ServiceResponse _result = this.doRegister(_arg0);
				// The empty exception header must come before the flag, because the Proxy calls
				// readException before readInt.
				reply.writeNoException();
				if (_result != null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_doCommand: {
				data.enforceInterface(descriptor);
				String _arg0 = data.readString();
				ServiceResponse _result = this.doCommand(_arg0);
				reply.writeNoException();
				if (_result != null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMDMAgentService {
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
			public ServiceResponse doRegister(RegisterRequest request) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ServiceResponse _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (request != null) {
						_data.writeInt(1);
						request.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Flags 0 make this a blocking two-way call, so _reply is filled by the time
					// transact returns.
					mRemote.transact(Stub.TRANSACTION_doRegister, _data, _reply, 0);
					_reply.readException();
					if (0 != _reply.readInt()) {
						_result = ServiceResponse.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					// Both parcels go back to the pool even when transact throws; _result has
					// already been read out.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public ServiceResponse doCommand(String command) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				ServiceResponse _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(command);
					mRemote.transact(Stub.TRANSACTION_doCommand, _data, _reply, 0);
					_reply.readException();
					if (0 != _reply.readInt()) {
						_result = ServiceResponse.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Codes count up from FIRST_CALL_TRANSACTION, and the Stub and Proxy on both ends must
		 * agree on them.
		 */
		static final int TRANSACTION_doRegister = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_doCommand = (IBinder.FIRST_CALL_TRANSACTION + 1);
	}

	public ServiceResponse doRegister(RegisterRequest request) throws RemoteException;
	public ServiceResponse doCommand(String command) throws RemoteException;
}
