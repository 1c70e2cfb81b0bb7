/*
 * Extends the base response with a single token string, parceled right after the base response
 * code and message.
 */
package com.telravio.auth.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class SecurityTokenResponse extends ServiceResponseBase implements Parcelable {
    private String token;
    /**
     * The Proxy's getSecurityToken uses this creator to rebuild the reply from the parcel.
     */
    public static final Parcelable.Creator<SecurityTokenResponse> CREATOR = new Parcelable.Creator<SecurityTokenResponse> () {
        public SecurityTokenResponse createFromParcel(Parcel in) {
            return new SecurityTokenResponse(in);
        }

        public SecurityTokenResponse[] newArray(int size) {
            return new SecurityTokenResponse[size];
        }
    };

    public SecurityTokenResponse() {
        super();
    }
    /**
     * super(in) dispatches to this class's readFromParcel, so the token is decoded before this
     * class's field initializers run. The decoded value survives only because token has no
     * initializer.
     */
    public SecurityTokenResponse(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getToken() {
        return this.token;
    }
    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.token = in.readString();
    }
    public void setToken(String value) {
        this.token = value;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The token follows the base fields, the same position readFromParcel reads it from.
        out.writeString(this.token);
    }
}
