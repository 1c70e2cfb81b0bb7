/*
 * Binder interface for seventeen calls that manage certificates, network and VPN profiles and
 * Exchange accounts. asInterface returns the Stub itself when the binder is in the caller's
 * process, and a Proxy otherwise. Each Proxy method writes the interface token and its arguments
 * into a Parcel, sends it under the method's transaction code and reads the result back. On the
 * receiving side, onTransact checks the token, reads the arguments in exactly the order the Proxy
 * wrote them and calls the implementation. It then writes an empty exception header and the
 * result. Booleans cross as the ints 1 and 0, and ids and long results as 64-bit values.
 */
package com.telravio.agent.samsung.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service of the SAFE agent app (com.telravio.agent.samsung), which applies Wi-Fi, VPN,
 * Exchange and certificate settings through the Samsung SAFE API on the app's behalf.
 */
public interface ISAFEAgentService extends IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements ISAFEAgentService {
		/**
		 * Interface token that every Proxy call writes first and every onTransact case checks with
		 * enforceInterface; a peer using another string has its calls rejected.
		 */
		private static final java.lang.String DESCRIPTOR = "com.telravio.agent.samsung.aidl.ISAFEAgentService";

		public Stub() {
			// Registers this object under DESCRIPTOR so that asInterface in the same process gets
			// it back without a Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null; a local object under this descriptor is cast and called
		 * directly; any other binder is wrapped in a Proxy.
		 */
		public static ISAFEAgentService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ISAFEAgentService))) {
				return ((ISAFEAgentService) iin);
			}
			return new ISAFEAgentService.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			String descriptor = DESCRIPTOR;
			switch (code) {
			// Replies with the descriptor so a peer can ask which interface this binder serves.
			case INTERFACE_TRANSACTION: {
				reply.writeString(descriptor);
				return true;
			}
			// No arguments follow the token, and the int result is written as is, with no presence
			// flag.
			case TRANSACTION_getCredentialStorageStatus: {
				data.enforceInterface(descriptor);
				int _result = this.getCredentialStorageStatus();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setNetworkCertificate: {
				data.enforceInterface(descriptor);
				String _arg0 = data.readString();
				// createByteArray reads a length and then the bytes; a length of -1 gives null,
				// matching a null array on the Proxy side.
				byte[] _arg1 = data.createByteArray();
				// The int type is read after the certificate bytes and before alias and password,
				// mirroring the Proxy's write order.
				int _arg2 = data.readInt();
				String _arg3 = data.readString();
				String _arg4 = data.readString();
				boolean _result = this.setNetworkCertificate(_arg0, _arg1, _arg2, _arg3, _arg4);
				reply.writeNoException();
				// Boolean results go out as 1 or 0, and the Proxy reads any nonzero int as true.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_removeNetworkConfiguration: {
				data.enforceInterface(descriptor);
				// The network name is the only argument; a null string arrives as null.
				String _arg0 = data.readString();
				boolean _result = this.removeNetworkConfiguration(_arg0);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_removeCertificate: {
				data.enforceInterface(descriptor);
				String _arg0 = data.readString();
				// Alias comes before the int type here, the reverse of installCertificate.
				int _arg1 = data.readInt();
				boolean _result = this.removeCertificate(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_installCertificate: {
				data.enforceInterface(descriptor);
				// installCertificate leads with the int type, unlike setNetworkCertificate, which
				// leads with the network name.
				int _arg0 = data.readInt();
				byte[] _arg1 = data.createByteArray();
				String _arg2 = data.readString();
				String _arg3 = data.readString();
				boolean _result = this.installCertificate(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_checkVPNProfileExistence: {
				data.enforceInterface(descriptor);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				// vpnType sits third, between server and user name.
				int _arg2 = data.readInt();
				String _arg3 = data.readString();
				boolean _result = this.checkVPNProfileExistence(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_addVPNProfile: {
				data.enforceInterface(descriptor);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				int _arg2 = data.readInt();
				String _arg3 = data.readString();
				String _arg4 = data.readString();
				// The encryption flag is true for any nonzero int; the Proxy sends 1 or 0.
				boolean _arg5 = 0 != data.readInt();
				boolean _result = this.addVPNProfile(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_updateVPNProfile: {
				// updateVPNProfile carries no vpnType, so its layout is four strings followed by
				// the flag.
				data.enforceInterface(descriptor);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				String _arg3 = data.readString();
				boolean _arg4 = 0 != data.readInt();
				boolean _result = this.updateVPNProfile(_arg0, _arg1, _arg2, _arg3, _arg4);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_deleteVPNProfile: {
				data.enforceInterface(descriptor);
				// Only the profile name identifies the VPN profile to delete.
				String _arg0 = data.readString();
				boolean _result = this.deleteVPNProfile(_arg0);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getExchangeAccount: {
				data.enforceInterface(descriptor);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				// The account lookup answers with a long, written with writeLong and read by the
				// Proxy with readLong.
				long _result = this.getExchangeAccount(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			case TRANSACTION_checkExchangeAccountExistence: {
				data.enforceInterface(descriptor);
				// The account id travels as a 64-bit long, so it must be read with readLong, not
				// readInt.
				long _arg0 = data.readLong();
				boolean _result = this.checkExchangeAccountExistence(_arg0);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_addNewExchangeAccount: {
				data.enforceInterface(descriptor);
				// Five strings are read by position; the Proxy writes them as email, user name,
				// domain, server and password.
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				String _arg3 = data.readString();
				String _arg4 = data.readString();
				long _result = this.addNewExchangeAccount(_arg0, _arg1, _arg2, _arg3, _arg4);
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			case TRANSACTION_updateExchangeAccount: {
				data.enforceInterface(descriptor);
				// Here the four strings come as user name, domain, email and server, an order that
				// differs from addNewExchangeAccount's, and the account id follows last.
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				String _arg3 = data.readString();
				long _arg4 = data.readLong();
				long _result = this.updateExchangeAccount(_arg0, _arg1, _arg2, _arg3, _arg4);
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			case TRANSACTION_deleteExchangeAccount: {
				data.enforceInterface(descriptor);
				// The account id is the sole argument, read as a long.
				long _arg0 = data.readLong();
				// Unlike the other removals, this one answers with a long rather than a boolean.
				long _result = this.deleteExchangeAccount(_arg0);
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			case TRANSACTION_setExchangeAccountName: {
				data.enforceInterface(descriptor);
				// The name string comes before the long account id.
				String _arg0 = data.readString();
				long _arg1 = data.readLong();
				boolean _result = this.setExchangeAccountName(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setPastDaysToSync: {
				data.enforceInterface(descriptor);
				// Days are an int and come before the long account id.
				int _arg0 = data.readInt();
				long _arg1 = data.readLong();
				boolean _result = this.setPastDaysToSync(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setClientAuthCert: {
				data.enforceInterface(descriptor);
				// The certificate bytes come first here, then the password and the account id.
				byte[] _arg0 = data.createByteArray();
				String _arg1 = data.readString();
				long _arg2 = data.readLong();
				boolean _result = this.setClientAuthCert(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			}
			// Codes outside this interface go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Caller-side implementation. Every method takes the same steps: obtain two parcels, write
		 * the token and arguments, transact, read the exception and the result, then recycle.
		 */
		private static class Proxy implements ISAFEAgentService {
			/**
			 * The remote binder that all calls are sent through; asBinder hands it back.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Reports the same DESCRIPTOR that the Stub checks.
			 */
			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public int getCredentialStorageStatus() throws RemoteException {
				// Fresh parcels for the request and the reply are taken from the pool on every
				// call.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 make the call blocking and two-way: transact returns only after the
					// implementation has written the reply.
					mRemote.transact(Stub.TRANSACTION_getCredentialStorageStatus, _data, _reply, 0);
					// Rethrows an exception that the remote side recorded in the reply, before any
					// result is read.
					_reply.readException();
					// The status int is returned unchanged; its values are set by the
					// implementation.
					_result = _reply.readInt();
				} finally {
					// Both parcels are recycled in finally, so a RemoteException from transact
					// still returns them to the pool; the result was read out beforehand.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean setNetworkCertificate(String networkName, byte[] certificate, int type, String alias, String password) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Arguments go out in the order networkName, certificate, type, alias,
					// password, which is the order the stub reads them.
					_data.writeString(networkName);
					// Writes the array length and then the bytes, or -1 for a null array.
					_data.writeByteArray(certificate);
					_data.writeInt(type);
					_data.writeString(alias);
					_data.writeString(password);
					mRemote.transact(Stub.TRANSACTION_setNetworkCertificate, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean removeNetworkConfiguration(String networkName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null name is written as a null string and read back as null by the stub.
					_data.writeString(networkName);
					mRemote.transact(Stub.TRANSACTION_removeNetworkConfiguration, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean removeCertificate(String alias, int type) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Alias is written before the int type, as the stub expects.
					_data.writeString(alias);
					_data.writeInt(type);
					mRemote.transact(Stub.TRANSACTION_removeCertificate, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean installCertificate(int type, byte[] certificate, String alias, String password) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The write order must stay type, certificate, alias, password to match
					// onTransact's reads.
					_data.writeInt(type);
					_data.writeByteArray(certificate);
					_data.writeString(alias);
					_data.writeString(password);
					mRemote.transact(Stub.TRANSACTION_installCertificate, _data, _reply, 0);
					_reply.readException();
					// True when the stub wrote a nonzero int.
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean checkVPNProfileExistence(String profileName, String server, int vpnType, String userName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(profileName);
					_data.writeString(server);
					// vpnType is written between server and user name; moving it would shift every
					// later read on the stub side.
					_data.writeInt(vpnType);
					_data.writeString(userName);
					mRemote.transact(Stub.TRANSACTION_checkVPNProfileExistence, _data, _reply, 0);
					_reply.readException();
					// Any nonzero int in the reply reads as true.
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean addVPNProfile(String profileName, String server, int vpnType, String userName, String password, boolean encryption) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(profileName);
					_data.writeString(server);
					_data.writeInt(vpnType);
					_data.writeString(userName);
					_data.writeString(password);
					// The boolean is sent as 1 or 0 because it is carried as an int here.
					_data.writeInt(encryption ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_addVPNProfile, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean updateVPNProfile(String profileName, String server, String userName, String password, boolean encryption) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(profileName);
					_data.writeString(server);
					_data.writeString(userName);
					_data.writeString(password);
					// Same flag encoding as addVPNProfile, but no vpnType comes before the user
					// name.
					_data.writeInt(encryption ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_updateVPNProfile, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean deleteVPNProfile(String profileName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The token and the profile name are all this call sends.
					_data.writeString(profileName);
					mRemote.transact(Stub.TRANSACTION_deleteVPNProfile, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public long getExchangeAccount(String domain, String userName, String server) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				long _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Order is domain, user name, server; the stub reads the three strings by
					// position.
					_data.writeString(domain);
					_data.writeString(userName);
					_data.writeString(server);
					mRemote.transact(Stub.TRANSACTION_getExchangeAccount, _data, _reply, 0);
					_reply.readException();
					// The lookup's long result is read with readLong to match the stub's
					// writeLong.
					_result = _reply.readLong();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean checkExchangeAccountExistence(long accountId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The id is written as a long, and the stub reads it with readLong.
					_data.writeLong(accountId);
					mRemote.transact(Stub.TRANSACTION_checkExchangeAccountExistence, _data, _reply, 0);
					_reply.readException();
					// Any nonzero int reads as true.
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public long addNewExchangeAccount(String email, String userName, String domain, String server, String password) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				long _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The order email, user name, domain, server, password must match the stub's
					// five reads.
					_data.writeString(email);
					_data.writeString(userName);
					_data.writeString(domain);
					_data.writeString(server);
					_data.writeString(password);
					mRemote.transact(Stub.TRANSACTION_addNewExchangeAccount, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readLong();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public long updateExchangeAccount(String userName, String domain, String email, String server, long accountId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				long _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userName);
					_data.writeString(domain);
					_data.writeString(email);
					_data.writeString(server);
					// accountId goes last, after the four strings.
					_data.writeLong(accountId);
					mRemote.transact(Stub.TRANSACTION_updateExchangeAccount, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readLong();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public long deleteExchangeAccount(long accountId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				long _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(accountId);
					mRemote.transact(Stub.TRANSACTION_deleteExchangeAccount, _data, _reply, 0);
					_reply.readException();
					// The delete result is a long, read back with readLong.
					_result = _reply.readLong();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean setExchangeAccountName(String name, long accountId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Name before id, matching the stub's reads.
					_data.writeString(name);
					_data.writeLong(accountId);
					mRemote.transact(Stub.TRANSACTION_setExchangeAccountName, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean setPastDaysToSync(int days, long accountId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The int days come before the long accountId, matching the stub's readInt
					// then readLong.
					_data.writeInt(days);
					_data.writeLong(accountId);
					mRemote.transact(Stub.TRANSACTION_setPastDaysToSync, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean setClientAuthCert(byte[] certificate, String password, long accountId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// certificate may be null, which is encoded as length -1.
					_data.writeByteArray(certificate);
					_data.writeString(password);
					_data.writeLong(accountId);
					mRemote.transact(Stub.TRANSACTION_setClientAuthCert, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Codes run from FIRST_CALL_TRANSACTION + 0 to + 16 in declaration order. Both ends look
		 * methods up by these numbers, so changing one breaks any peer still using the old value.
		 */
		static final int TRANSACTION_getCredentialStorageStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_setNetworkCertificate = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_removeNetworkConfiguration = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_removeCertificate = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_installCertificate = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_checkVPNProfileExistence = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_addVPNProfile = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_updateVPNProfile = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_deleteVPNProfile = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_getExchangeAccount = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_checkExchangeAccountExistence = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_addNewExchangeAccount = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_updateExchangeAccount = (IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_deleteExchangeAccount = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_setExchangeAccountName = (IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_setPastDaysToSync = (IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_setClientAuthCert = (IBinder.FIRST_CALL_TRANSACTION + 16);
	}

	/**
	 * Each method throws RemoteException when the binder transaction itself fails, for instance
	 * when the remote process has died.
	 */
	public int getCredentialStorageStatus() throws RemoteException;
	public boolean setNetworkCertificate(String networkName, byte[] certificate, int type, String alias, String password) throws RemoteException;
	public boolean removeNetworkConfiguration(String networkName) throws RemoteException;
	public boolean removeCertificate(String alias, int type) throws RemoteException;
	public boolean installCertificate(int type, byte[] certificate, String alias, String password) throws RemoteException;
	public boolean checkVPNProfileExistence(String profileName, String server, int vpnType, String userName) throws RemoteException;
	public boolean addVPNProfile(String profileName, String server, int vpnType, String userName, String password, boolean encryption) throws RemoteException;
	public boolean updateVPNProfile(String profileName, String server, String userName, String password, boolean encryption) throws RemoteException;
	public boolean deleteVPNProfile(String profileName) throws RemoteException;
	public long getExchangeAccount(String domain, String userName, String server) throws RemoteException;
	public boolean checkExchangeAccountExistence(long accountId) throws RemoteException;
	public long addNewExchangeAccount(String email, String userName, String domain, String server, String password) throws RemoteException;
	public long updateExchangeAccount(String userName, String domain, String email, String server, long accountId) throws RemoteException;
	public long deleteExchangeAccount(long accountId) throws RemoteException;
	public boolean setExchangeAccountName(String name, long accountId) throws RemoteException;
	public boolean setPastDaysToSync(int days, long accountId) throws RemoteException;
	public boolean setClientAuthCert(byte[] certificate, String password, long accountId) throws RemoteException;
}
