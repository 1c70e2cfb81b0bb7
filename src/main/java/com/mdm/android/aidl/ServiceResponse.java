/*
 * A response code and message, set only in the constructor, that cross Binder as an int followed
 * by a string.
 */
package com.mdm.android.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer of an IMDMAgentService or IMDMClientService call: 0 means success.
 */
public class ServiceResponse implements Parcelable {
	private int mResponseCode;
	private String mResponseMessage;

	public static final Parcelable.Creator<ServiceResponse> CREATOR = new Parcelable.Creator<ServiceResponse>() {
		public ServiceResponse createFromParcel(Parcel in) {
			// Reads the code and then the message, matching writeToParcel's order; swapping either
			// side breaks decoding.
			return new ServiceResponse(in.readInt(), in.readString());
		}

		public ServiceResponse[] newArray(int size) {
			return new ServiceResponse[size];
		}
	};

	public ServiceResponse(int responseCode, String responseMessage) {
		mResponseCode = responseCode;
		mResponseMessage = responseMessage;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public String getResponseMessage() {
		return mResponseMessage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The message may be null, and writeString and readString carry null through.
		out.writeInt(mResponseCode);
		out.writeString(mResponseMessage);
	}
}
