package com.torvatec.b2v.cdalib.logging;

/**
 * Message number consisting of a 3-digit number, an optional prefix of 3
 * capitals and an optional short description. The value of the message number
 * is returned by {@link MessageNo#toString()}.
 * 
 * @Immutable
 *
 */
public class MessageNo {

	final private String value;

	/**
	 * Constructs a message number
	 * 
	 * @param prefix 3 or less capitals
	 * @param msgno number
	 * @param description just a few words
	 */
	public MessageNo(String prefix, int msgno, String description) {
		// Builds "(PFX-NNN) description: ", e.g. prefix "ABC", 7, "init" gives "(ABC-007) init: ".
		StringBuffer mn = new StringBuffer();
		mn.append('(');
		if (prefix != null) {
			mn.append(prefix).append('-');
		}
		// Numbers are zero-padded to three digits; negative numbers also get "00", and 1000 or
		// more keeps all its digits.
		if (msgno < 10) {
			mn.append("00");
		} else if (msgno < 100) {
			mn.append('0');
		}
		mn.append(msgno);
		mn.append(')');
		if (description != null) {
			mn.append(' ').append(description);
		}
		// The trailing ": " lets Logger append the message text directly.
		mn.append(": ");
		this.value = mn.toString();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return value;
	}
}
