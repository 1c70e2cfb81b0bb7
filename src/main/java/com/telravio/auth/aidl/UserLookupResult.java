/*
 * Carries a user look-up result across a binder call as a Parcelable. writeToParcel writes the
 * base response fields, then the group array and twelve strings in a fixed order, and
 * readFromParcel reads them back in that same order. CREATOR rebuilds an instance through the
 * Parcel constructor. The setters fill the fields on the sending side, and the class declares no
 * getters of its own.
 */
package com.telravio.auth.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a user look-up: the groups, of those asked for, that the user is in, and the
 * user's directory properties. Filled by TelravioSDK.userLookup and returned by
 * IEnterpriseSecurityProvider.userLookup.
 */
public class UserLookupResult extends ServiceResponseBase implements Parcelable {
    /**
     * Null when no groups were set; Parcel writes a null array as a marker that createStringArray
     * turns back into null, so null survives the round trip.
     */
    private String[] groups;
    private String displayName;
    private String firstName;
    private String initials;
    private String lastName;
    private String email;
    private String description;
    private String telephone;
    private String streetAddress;
    private String city;
    private String state;
    private String country;
    private String postalCode;

    /**
     * The platform looks up this field to rebuild instances from a Parcel, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<UserLookupResult> CREATOR = new Parcelable.Creator<UserLookupResult> () {
        public UserLookupResult createFromParcel(Parcel in) {
            return new UserLookupResult(in);
        }

        public UserLookupResult[] newArray(int size) {
            return new UserLookupResult[size];
        }
    };

    public UserLookupResult() {
        super();
    }
    public UserLookupResult(Parcel in) {
        // the fields have no initializers, so the values read by super(in) stay
        super(in);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Base fields come first, matching writeToParcel; a new field must be added at the same
        // position in both methods, or every later field is read from the wrong place.
        super.readFromParcel(in);
        this.groups = in.createStringArray();
        this.displayName = in.readString();
        this.firstName = in.readString();
        this.initials = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        this.description = in.readString();
        this.telephone = in.readString();
        this.streetAddress = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.country = in.readString();
        this.postalCode = in.readString();
    }
    public void setCity(String value) {
        this.city = value;
    }
    public void setCountry(String value) {
        this.country = value;
    }
    public void setDescription(String value) {
        this.description = value;
    }
    public void setDisplayName(String value) {
        this.displayName = value;
    }
    public void setEmail(String value) {
        this.email = value;
    }
    public void setFirstName(String value) {
        this.firstName = value;
    }
    public void setGroups(String[] value) {
        this.groups = value;
    }
    public void setInitials(String value) {
        this.initials = value;
    }
    public void setLastName(String value) {
        this.lastName = value;
    }
    public void setPostalCode(String value) {
        this.postalCode = value;
    }
    public void setState(String value) {
        this.state = value;
    }
    public void setStreetAddress(String value) {
        this.streetAddress = value;
    }
    public void setTelephone(String value) {
        this.telephone = value;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The order here is the wire format: groups, then the name fields, the contact fields and
        // the address fields, each read back in readFromParcel in this sequence.
        out.writeStringArray(this.groups);
        out.writeString(this.displayName);
        out.writeString(this.firstName);
        out.writeString(this.initials);
        out.writeString(this.lastName);
        out.writeString(this.email);
        out.writeString(this.description);
        out.writeString(this.telephone);
        out.writeString(this.streetAddress);
        out.writeString(this.city);
        out.writeString(this.state);
        out.writeString(this.country);
        out.writeString(this.postalCode);
    }
}
