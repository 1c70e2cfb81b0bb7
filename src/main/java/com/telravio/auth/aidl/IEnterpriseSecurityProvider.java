/*
 * Defines a Binder IPC contract for a security service with five calls: current user, user lookup,
 * token fetch, token parsing and a process-exit request. It also holds the server-side Stub and
 * the client-side Proxy that carry those calls. asInterface returns the service object itself when
 * it lives in this process, and otherwise wraps the binder in a Proxy. Each Proxy method writes
 * the interface token and arguments and calls transact with a fixed code. Stub.onTransact switches
 * on that code, reads the arguments in the same order, calls the abstract method and writes the
 * reply.
 */
package com.telravio.auth.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Interface definition for interacting with enterprise security provider service.
 */
public interface IEnterpriseSecurityProvider extends IInterface {
    /**
     * Retrieve the currently logged in user
     * @return An AuthUserInformation object with user details
     */
    AuthUserInformation getUserInformation() throws RemoteException;

    /**
     * Look up provided users in the service
     * @param userNames An array of user names
     * @return A UserLookupResult object with details on results
     */
    UserLookupResult userLookup(String[] userNames) throws RemoteException;

    /**
     * Retrieve a security token for the provided audience
     * @param audience The audience for the given security token
     * @param create A flag passed to the service along with the audience
     * @return A SecurityTokenResponse object with details on result and token (if operation was successful)
     */
    SecurityTokenResponse getSecurityToken(String audience, boolean create) throws RemoteException;

    /**
     * Parse the provided security token and return the details
     * @param securityToken The security token as a string
     * @param verifyTokenExpired A flag to indicate if the token should verified whether it is expired.
     * @return A SecurityTokenDetailsResponse with details on the claims contained in the token
     */
    SecurityTokenDetailsResponse parseSecurityToken(String securityToken, boolean verifyTokenExpired) throws RemoteException;

    /**
     * Ask the security service to end its process if it needs to.
     */
    void killProcessIfRequired() throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder 
        implements IEnterpriseSecurityProvider {
        /**
         * The descriptor is the interface token that every proxy call writes and that
         * enforceInterface checks on the stub side. It is also the key the stub registers itself
         * under, so both ends must use the identical string.
         */
        private static final java.lang.String DESCRIPTOR 
            = "com.telravio.auth.aidl.IEnterpriseSecurityProvider";
        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION, so getUserInformation is
         * FIRST_CALL_TRANSACTION + 0 and killProcessIfRequired is + 4. Proxy and Stub must agree
         * on each number.
         */
        static final int TRANSACTION_getUserInformation = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_userLookup = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getSecurityToken = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_parseSecurityToken = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_killProcessIfRequired = (IBinder.FIRST_CALL_TRANSACTION + 4);
        
        /** Construct the interface and attach itself as the binder of the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is
            // how asInterface recognises an in-process caller.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IEnterpriseSecurityProvider interface, generating a
         * proxy if needed.
         */
        public static IEnterpriseSecurityProvider asInterface(IBinder iBinder) {
            // A null binder maps to a null interface rather than to a Proxy.
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface returns non-null only when the binder is a Stub in this process;
            // calls then go straight to the implementation without parceling.
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IEnterpriseSecurityProvider) {
                return (IEnterpriseSecurityProvider) iin;
            }
            // Otherwise the binder is remote, and every call is marshalled by the Proxy through
            // transact.
            return new IEnterpriseSecurityProvider.Stub.Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so it returns itself.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) 
            throws RemoteException {
            // Each case reads arguments in exactly the order the matching Proxy method wrote them;
            // a mismatch would misread the Parcel.
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; answering with
                // DESCRIPTOR tells the other side which interface this binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getUserInformation: {
                    // enforceInterface checks that the caller wrote this interface's token first
                    // and throws otherwise, so a parcel for another interface is rejected before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    AuthUserInformation _result = this.getUserInformation();
                    // writeNoException comes before the payload because the Proxy calls
                    // readException first. If the implementation throws, this line is not reached.
                    reply.writeNoException();
                    // An int 1 or 0 marks whether a Parcelable follows, which lets a null result
                    // cross the call; the Proxy reads this marker before building the object.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_userLookup: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the user-name array that the Proxy wrote with writeStringArray.
                    String[] _arg0 = data.createStringArray();
                    UserLookupResult _result = this.userLookup(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getSecurityToken: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // Booleans travel as ints; any non-zero value is true, and the Proxy writes 1
                    // or 0.
                    boolean _arg1 = (0 != data.readInt());
                    SecurityTokenResponse _result = this.getSecurityToken(_arg0, _arg1);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_parseSecurityToken: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean _arg1 = (0 != data.readInt());
                    SecurityTokenDetailsResponse _result = this.parseSecurityToken(_arg0, _arg1);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_killProcessIfRequired: {
                    data.enforceInterface(DESCRIPTOR);
                    // killProcessIfRequired returns nothing, so the reply carries only the
                    // no-exception header.
                    this.killProcessIfRequired();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation for a binder in another process; its only state is the remote
         * binder.
         */
        private static class Proxy implements IEnterpriseSecurityProvider {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not this object, so callers get back the
                // binder that asInterface received.
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public AuthUserInformation getUserInformation() throws RemoteException {
                // Both parcels come from the Parcel pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                AuthUserInformation _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a synchronous two-way call that blocks until the service
                    // replies.
                    mRemote.transact(TRANSACTION_getUserInformation, _data, _reply, 0);
                    // readException rethrows an exception the service reported in the reply
                    // header; the result is read only after a clean header.
                    _reply.readException();
                    // A 0 marker means the service returned null, so no Parcelable is read.
                    if (0 != _reply.readInt()) {
                        _result = AuthUserInformation.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public UserLookupResult userLookup(String[] usernames) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                UserLookupResult _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The array is the only argument, written right after the token where the Stub
                    // reads it.
                    _data.writeStringArray(usernames);
                    mRemote.transact(TRANSACTION_userLookup, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = UserLookupResult.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public SecurityTokenResponse getSecurityToken(String audience, boolean create)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                SecurityTokenResponse _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(audience);
                    // create is sent as 1 or 0, matching the int the Stub turns back into a
                    // boolean.
                    _data.writeInt(create ? 1 : 0);
                    mRemote.transact(TRANSACTION_getSecurityToken, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = SecurityTokenResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public SecurityTokenDetailsResponse parseSecurityToken(String securityToken,
                    boolean verifyTokenExpired) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                SecurityTokenDetailsResponse _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(securityToken);
                    // The audience or token string goes first and the flag second, the same order
                    // onTransact reads them.
                    _data.writeInt(verifyTokenExpired ? 1 : 0);
                    mRemote.transact(TRANSACTION_parseSecurityToken, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = SecurityTokenDetailsResponse.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void killProcessIfRequired() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Even with no return value the call is two-way, so the caller waits and
                    // readException can surface a service-side failure.
                    mRemote.transact(TRANSACTION_killProcessIfRequired, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
