/*
 * Carries the claims of a parsed security token together with the response code and message
 * inherited from ServiceResponseBase. The claims are issuer, subject, audience, expiry, version
 * and a string attribute map. writeToParcel and readFromParcel encode the base fields first and
 * then this class's fields in one fixed order. CREATOR builds instances on the receiving side
 * through the Parcel constructor. Both methods must change together, since reading one field out
 * of order shifts every field after it.
 */
package com.telravio.auth.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SecurityTokenDetailsResponse extends ServiceResponseBase implements Parcelable {
    private String issuer;
    private String signatureType;
    private String subjectName;
    private String nameFormat;
    private String recipient;
    private String subjectConfirmationMethod;
    private Date expiredTime;
    private String audience;
    private String authenticationMethod;
    private int version;
    /**
     * Starts empty so a fresh response writes an empty Bundle; setAttributes can replace it with
     * null, which writeToParcel tolerates.
     */
    private Map<String, String> attributes = new HashMap<String, String>();

    public static final Parcelable.Creator<SecurityTokenDetailsResponse> CREATOR = new Parcelable.Creator<SecurityTokenDetailsResponse> () {
        public SecurityTokenDetailsResponse createFromParcel(Parcel in) {
            return new SecurityTokenDetailsResponse(in);
        }

        public SecurityTokenDetailsResponse[] newArray(int size) {
            return new SecurityTokenDetailsResponse[size];
        }
    };

    public SecurityTokenDetailsResponse() {
        super();
    }
    /**
     * Calls readFromParcel after the implicit super(), once the attributes initializer has run.
     * Going through super(in) would run readFromParcel before field initializers, and the
     * initializer would then overwrite the decoded map with an empty one.
     */
    public SecurityTokenDetailsResponse(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Map<String, String> getAttributes() {
        return this.attributes;
    }
    public String getAudience() {
        return this.audience;
    }
    public String getAuthenticationMethod() {
        return this.authenticationMethod;
    }
    public Date getExpiredTime() {
        return this.expiredTime;
    }
    public String getIssuer() {
        return this.issuer;
    }
    public String getNameFormat() {
        return this.nameFormat;
    }
    public String getRecipient() {
        return this.recipient;
    }
    public String getSignatureType() {
        return this.signatureType;
    }
    public String getSubjectConfirmationMethod() {
        return this.subjectConfirmationMethod;
    }
    public String getSubjectName() {
        return this.subjectName;
    }
    public int getVersion() {
        return this.version;
    }
    @Override
    protected void readFromParcel(Parcel in) {
        // Base fields (response code, then message) come first, matching the super call in
        // writeToParcel.
        super.readFromParcel(in);
        this.version = in.readInt();
        this.issuer = in.readString();
        this.signatureType = in.readString();
        this.subjectName = in.readString();
        this.nameFormat = in.readString();
        this.recipient = in.readString();
        this.subjectConfirmationMethod = in.readString();
        // The expiry travels as milliseconds since the epoch. A null expiry was written as 0, so
        // it comes back as new Date(0), the epoch, not null.
        this.expiredTime = new Date(in.readLong());
        this.audience = in.readString();
        this.authenticationMethod = in.readString();
        // A fresh map replaces any earlier contents, so the object holds only the decoded
        // attributes.
        this.attributes = new HashMap<String, String>();
        // The writer always sends a Bundle, empty when attributes was null, so a null map
        // round-trips as an empty one; each value is read back with getString.
        Bundle attributes = in.readBundle();
        for (String key : attributes.keySet()) {
            this.attributes.put(key, attributes.getString(key));
        }
    }
    public void setAttributes(Map<String, String> value) {
        this.attributes = value;
    }
    public void setAudience(String value) {
        this.audience = value;
    }
    public void setAuthenticationMethod(String value) {
        this.authenticationMethod = value;
    }
    public void setExpiredTime(Date value) {
        this.expiredTime = value;
    }
    public void setIssuer(String value) {
        this.issuer = value;
    }
    public void setNameFormat(String value) {
        this.nameFormat = value;
    }
    public void setRecipient(String value) {
        this.recipient = value;
    }
    public void setSignatureType(String value) {
        this.signatureType = value;
    }
    public void setSubjectConfirmationMethod(String value) {
        this.subjectConfirmationMethod = value;
    }
    public void setSubjectName(String value) {
        this.subjectName = value;
    }
    public void setVersion(int value) {
        this.version = value;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.version);
        out.writeString(this.issuer);
        out.writeString(this.signatureType);
        out.writeString(this.subjectName);
        out.writeString(this.nameFormat);
        out.writeString(this.recipient);
        out.writeString(this.subjectConfirmationMethod);
        // 0 stands in the parcel for a missing expiry.
        long date = 0;
        if (this.expiredTime != null) {
            date = this.expiredTime.getTime();
        }
        out.writeLong(date);
        out.writeString(this.audience);
        out.writeString(this.authenticationMethod);
        // The map is copied into a Bundle of string entries so it can be parceled; for example
        // {"role" -> "admin"} becomes one putString entry that readFromParcel turns back into a
        // HashMap entry.
        Bundle attributes = new Bundle();
        if (this.attributes != null) {
            for (String key : this.attributes.keySet()) {
                attributes.putString(key, this.attributes.get(key));
            }
        }
        out.writeBundle(attributes);
    }
}
