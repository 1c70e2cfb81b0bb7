/*
 * Describes one mobile app entry in the app store list and lets Android pass it between components
 * as a Parcel. writeToParcel and the Parcel constructor must write and read the same fields in the
 * same order. CREATOR is what the platform uses to rebuild instances from that stream.
 */
package com.telravio.directcontrol.appstore;

import android.os.Parcel;
import android.os.Parcelable;

public class MobileApp extends App implements Parcelable {
    /**
     * Values for status; a new instance starts at 0, which is STATUS_NOT_INSTALLED.
     */
    public static final int STATUS_INSTALLED = 1;
    public static final int STATUS_NOT_INSTALLED = 0;
    public static final int STATUS_UPDATE = 2;
    public static final int TYPE_APPSTORE = 0;
    public static final int TYPE_IN_HOUSE = 1;
    /**
     * Required by Parcelable; newArray only sizes an empty array of the requested length.
     */
    public static final Parcelable.Creator<MobileApp> CREATOR = new Parcelable.Creator<MobileApp>() {
        @Override // android.os.Parcelable.Creator
        public MobileApp createFromParcel(Parcel parcel) {
            return new MobileApp(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public MobileApp[] newArray(int size) {
            return new MobileApp[size];
        }
    };
    public boolean recommended;
    public int status;
    public int type;
    public String packageName = null;
    public String versionName = null;
    public int versionCode = 0;

    public MobileApp() {
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.rowKey);
        parcel.writeString(this.icon);
        parcel.writeString(this.name);
        parcel.writeString(this.description);
        // The flag travels as an int, 1 for true and 0 for false; the reader treats only 1 as
        // true.
        parcel.writeInt(this.recommended ? 1 : 0);
        parcel.writeInt(this.type);
        parcel.writeInt(this.status);
        parcel.writeString(this.packageName);
        parcel.writeInt(this.versionCode);
        parcel.writeString(this.versionName);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them, inherited ones first; swapping
     * two reads would, for example, put the type value into status.
     */
    MobileApp(Parcel parcel) {
        this.rowKey = parcel.readString();
        this.icon = parcel.readString();
        this.name = parcel.readString();
        this.description = parcel.readString();
        this.recommended = parcel.readInt() == 1;
        this.type = parcel.readInt();
        this.status = parcel.readInt();
        this.packageName = parcel.readString();
        this.versionCode = parcel.readInt();
        this.versionName = parcel.readString();
    }
}
