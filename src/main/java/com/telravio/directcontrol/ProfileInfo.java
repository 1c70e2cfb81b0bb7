/*
 * Value object describing a profile by display name, identifier, version and removal-disallowed
 * flag. It is filled either through setters or from a property-list dictionary. equals and
 * hashCode use the same four fields, so equal instances hash alike in hash-based collections.
 */
package com.telravio.directcontrol;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.Objects;

public class ProfileInfo {

	private String displayName = "";
	private String identifier = "";
	private int version;
	private boolean removalDisallowed;
	
	public ProfileInfo() {
	}
	
	/**
	 * Casts the name, id and version entries directly, so an entry of another type throws
	 * ClassCastException. A missing removalDisallowed entry throws NullPointerException, because
	 * its value is re-parsed from its toString() text through NSNumber.
	 */
	public ProfileInfo(NSDictionary dict) {
		setDisplayName(((NSString) dict.objectForKey("name")).toString());
		setIdentifier(((NSString) dict.objectForKey("id")).toString());
		setVersion(((NSNumber) dict.objectForKey("version")).intValue());
		setRemovalDisallowed(new NSNumber(dict.objectForKey("removalDisallowed").toString()).boolValue());	
	}
	
	@Override
	public boolean equals(Object object) {
		boolean result = false;

		// A null or non-ProfileInfo argument gives false. Strings default to "", so objects from
		// the no-argument constructor compare without setters being called.
		if (object instanceof ProfileInfo) {
			ProfileInfo profileinfo = (ProfileInfo) object;
			if (profileinfo.getDisplayName().equals(this.displayName)
					&& profileinfo.getIdentifier().equals(this.identifier)
					&& profileinfo.getVersion() == this.version
					&& profileinfo.isRemovalDisallowed() == this.removalDisallowed) {
				result = true;
			}
		}

		return result;
	}

	public String getDisplayName() {
		return displayName;
	}
	
	public String getIdentifier() {
		return identifier;
	}

	public int getVersion() {
		return version;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(displayName, identifier, version, removalDisallowed);
	}
	
	public boolean isRemovalDisallowed() {
		return removalDisallowed;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	public void setRemovalDisallowed(boolean removalDisallowed) {
		this.removalDisallowed = removalDisallowed;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
