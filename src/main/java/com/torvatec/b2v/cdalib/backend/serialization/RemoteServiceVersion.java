package com.torvatec.b2v.cdalib.backend.serialization;

/**
 * The version number of the {@link RemoteService} object. (
 * major number, minor number )
 *
 */
public class RemoteServiceVersion {
	private final String major;
	private final String minor;

	@SuppressWarnings("javadoc")
	public RemoteServiceVersion(int major, int minor) {
		// The numbers are stored as strings, so 1 and 3 serialize as "1" and "3".
		this.major = String.valueOf(major);
		this.minor = String.valueOf(minor);
	}

	@SuppressWarnings("javadoc")
	public String getMajor() {
		return major;
	}

	@SuppressWarnings("javadoc")
	public String getMinor() {
		return minor;
	}

}
