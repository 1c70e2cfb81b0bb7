/*
 * Parcelable holding the agent and client package and service class names, a client name and an
 * int response flag. The Parcel constructor reads the six fields in exactly the order
 * writeToParcel writes them, so the two must change together. The Cursor constructor fills only
 * the agent pair.
 */
package com.mdm.android.aidl;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Registration between this app (the client) and the mail agent. The app sends it with
 * isResponse 0; the agent hands it back through IMDMClientService.doRegister with 1.
 */
public class RegisterRequest implements Parcelable {
	public String agentPackageName;
	public String agentServiceClassName;
	public String clientPackageName;
	public String clientServiceClassName;
	public String clientName;
	public int isResponse;

	/**
	 * Used by both Stubs to rebuild a request after a nonzero presence flag.
	 */
	public static final Parcelable.Creator<RegisterRequest> CREATOR = new Parcelable.Creator<RegisterRequest>() {
		public RegisterRequest createFromParcel(Parcel in) {
			return new RegisterRequest(in);
		}

		public RegisterRequest[] newArray(int size) {
			return new RegisterRequest[size];
		}
	};

	public RegisterRequest() {
	}

	/**
	 * Reads a row of the registration table (agentpackname, agentservicename).
	 */
	public RegisterRequest(Cursor cursor) {
		// Only the two agent fields come from the row; the client fields stay null and isResponse
		// stays 0.
		agentPackageName = cursor.getString(cursor.getColumnIndex("agentpackname"));
		agentServiceClassName = cursor.getString(cursor.getColumnIndex("agentservicename"));
	}

	private RegisterRequest(Parcel in) {
		agentPackageName = in.readString();
		agentServiceClassName = in.readString();
		clientPackageName = in.readString();
		clientServiceClassName = in.readString();
		clientName = in.readString();
		isResponse = in.readInt();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(agentPackageName);
		out.writeString(agentServiceClassName);
		out.writeString(clientPackageName);
		out.writeString(clientServiceClassName);
		out.writeString(clientName);
		out.writeInt(isResponse);
	}

	@Override
	public String toString() {
		return "RegisterRequest [agent=" + agentPackageName + "/" + agentServiceClassName + ", client="
				+ clientPackageName + "/" + clientServiceClassName + ", clientName=" + clientName
				+ ", isResponse=" + isResponse + "]";
	}
}
