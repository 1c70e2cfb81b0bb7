/*
 * Carries the enrolled user's name and customer id across Binder. The parcel holds the base class
 * data first, then userName, then customerId, and writeToParcel and readFromParcel must keep that
 * same order or the fields are read into the wrong places.
 */
package com.telravio.auth.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The enrolled user (TelravioSDK.getRegisteredUser), as returned by
 * IEnterpriseSecurityProvider.getUserInformation.
 */
public class AuthUserInformation extends ServiceResponseBase implements Parcelable {
    private String userName;
    private String customerId;

    public static final Parcelable.Creator<AuthUserInformation> CREATOR = new Parcelable.Creator<AuthUserInformation> () {
        public AuthUserInformation createFromParcel(Parcel in) {
            return new AuthUserInformation(in);
        }

        public AuthUserInformation[] newArray(int size) {
            return new AuthUserInformation[size];
        }
    };

    public AuthUserInformation() {
        super();
    }
    /**
     * Passes the parcel to the base constructor; this constructor itself does not call
     * readFromParcel.
     */
    public AuthUserInformation(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // The base fields are read first because writeToParcel writes them first.
        super.readFromParcel(in);
        this.userName = in.readString();
        this.customerId = in.readString();
    }
    public void setCustomerId(String value) {
        this.customerId = value;
    }
    public void setUserName(String value) {
        this.userName = value;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.userName);
        out.writeString(this.customerId);
    }
}
