/*
 * Holds the response code and message shared by the service's replies, and defines the parceling
 * that subclasses extend. Subclasses call super.readFromParcel and super.writeToParcel first, then
 * append their own fields. The code constants run from SUCCESS (0) to
 * FAILURE_SECURITY_TOKEN_INVALID (6).
 */
package com.telravio.auth.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceResponseBase implements Parcelable {
    public final static int SUCCESS = 0;
    public final static int FAILURE = 1;
    public final static int FAILURE_NOT_AUTHENTICATED = 2;
    public final static int FAILURE_CALLER_NOT_ALLOWED = 3;
    public final static int FAILURE_CUSTOMER_ID_NOT_SET = 4;
    public final static int FAILURE_TARGET_APPLICATION_NOT_SUPPORTED = 5;
    public final static int FAILURE_SECURITY_TOKEN_INVALID = 6;
    protected String message;
    /**
     * On an object made with the no-argument constructor this stays 0, which equals SUCCESS.
     */
    protected int responseCode;

    public static final Parcelable.Creator<ServiceResponseBase> CREATOR = new Parcelable.Creator<ServiceResponseBase> () {
        public ServiceResponseBase createFromParcel(Parcel in) {
            return new ServiceResponseBase(in);
        }

        public ServiceResponseBase[] newArray(int size) {
            return new ServiceResponseBase[size];
        }
    };

    public ServiceResponseBase() {
        super();
    }
    /**
     * readFromParcel is overridable, so when a subclass passes its Parcel up, this constructor
     * decodes the subclass's full layout.
     */
    public ServiceResponseBase(Parcel in) {
        this.readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessage() {
        return this.message;
    }
    public int getResponseCode() {
        return this.responseCode;
    }
    protected void readFromParcel(Parcel in) {
        this.responseCode = in.readInt();
        this.message = in.readString();
    }

    public void setMessage(String value) {
        this.message = value;
    }
    public void setResponseCode(int value) {
        this.responseCode = value;
    }
    /**
     * Writes responseCode, then message; readFromParcel reads them in this order, and subclass
     * fields follow directly after.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.responseCode);
        out.writeString(this.message);
    }
}
