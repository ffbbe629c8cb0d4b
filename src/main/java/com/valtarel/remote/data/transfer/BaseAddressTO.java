package com.valtarel.remote.data.transfer;

import java.io.Serializable;

/**
 * Postal address of a place; getAddressText joins the parts that are set into one line.
 */
public class BaseAddressTO implements Serializable {
	private static final long serialVersionUID = -2874512096645510317L;

	private String street;
	private String streetNumber;
	private String postalCode;
	private String city;
	private String region;
	private String country;
	private String countryCode;

	/**
	 * The whole address, e.g. "Main St 1, 12345 Town, Country".
	 */
	public String getAddressText() {
		return getAddressText(false);
	}

	/**
	 * The address as one line of the parts that are set; with withoutStreet the street and its
	 * number are left out (for when the street is shown as the title).
	 */
	public String getAddressText(boolean withoutStreet) {
		// Region is never part of the text. Example: street "Main St", number "1", postal code
		// "12345", city "Town", no country and country code "DE" give "Main St 1, 12345 Town, DE".
		StringBuilder sb = new StringBuilder();
		if (!withoutStreet) {
			append(sb, join(street, streetNumber));
		}
		append(sb, join(postalCode, city));
		// The country code is shown only when there is no country name.
		append(sb, country != null ? country : countryCode);
		return sb.toString();
	}

	private static String join(String first, String second) {
		// With an empty first part the second is returned as is, even null or empty; append then
		// drops it.
		if (first == null || first.length() == 0) {
			return second;
		}
		return (second == null || second.length() == 0) ? first : first + " " + second;
	}

	private static void append(StringBuilder sb, String part) {
		// Null and whitespace-only parts are skipped, so the text never starts with ", " or
		// repeats it; each part is trimmed.
		if (part != null && part.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(part.trim());
		}
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
