/*
 * Immutable address made only through the nested Builder: each builder setter stores one part and
 * returns the builder for chaining, and build copies the parts as they stand into a new address.
 */
package com.torvatec.b2v.cdalib.common;

/**
 * A postal address, e.g. of a point of interest
 */
public final class PostalAddress {

    private final String street;

    private final String houseNumber;

    private final String postalCode;

    private final String city;

    private final String region;

    private final String country;

    /**
     * Private, so Builder.build is the one way to create an address; the parts are copied here, so
     * later builder calls leave this address unchanged.
     */
    private PostalAddress(Builder builder) {
        street = builder.street;
        houseNumber = builder.houseNumber;
        postalCode = builder.postalCode;
        city = builder.city;
        region = builder.region;
        country = builder.country;
    }

    @Override
    public String toString() {
        return String.format(
                "PostalAddress {street = %s, houseNumber = %s, postalCode = %s, city = %s, region = %s, country = %s}",
                street, houseNumber, postalCode, city, region, country);
    }

    /**
     * As in PersonName, all parts default to the empty string.
     */
    public static class Builder {
        /**
         * Parts never set stay empty strings, so toString shows "street = " instead of "street =
         * null"; a setter given null still stores null.
         */
        private String street = "";

        private String houseNumber = "";

        private String postalCode = "";

        private String city = "";

        private String region = "";

        private String country = "";

        public Builder street(String val) {
            street = val;
            return this;
        }

        public Builder houseNumber(String val) {
            houseNumber = val;
            return this;
        }

        public Builder postalCode(String val) {
            postalCode = val;
            return this;
        }

        public Builder city(String val) {
            city = val;
            return this;
        }

        public Builder region(String val) {
            region = val;
            return this;
        }

        public Builder country(String val) {
            country = val;
            return this;
        }

        /**
         * Each call makes a new address, so one builder can yield several addresses that differ in
         * the parts set between calls.
         */
        public PostalAddress build() {
            return new PostalAddress(this);
        }
    }
}
