/*
 * Immutable personal name made of five string parts, built through the nested Builder. Its chained
 * setters fill any subset of the parts before build() copies them into the private constructor,
 * and toString lists all five for logging.
 */
package com.torvatec.b2v.cdalib.common;

/**
 * The name of a natural person
 */
public final class PersonName {

    private final String prefix;

    private final String firstName;

    private final String middleName;

    private final String familyName;

    private final String suffix;

    private PersonName(Builder builder) {
        prefix = builder.prefix;
        firstName = builder.firstName;
        middleName = builder.middleName;
        familyName = builder.familyName;
        suffix = builder.suffix;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getSuffix() {
        return suffix;
    }

    @Override
    public String toString() {
        return String.format("PersonName {prefix = %s, firstName = %s, middleName = %s, familyName = %s, suffix = %s}",
                prefix, firstName, middleName, familyName, suffix);
    }

    public static class Builder {
        /**
         * Every part starts as an empty string rather than null, so a name built with no setters
         * has five empty parts; a setter given null still stores null, which toString then prints
         * as the text null.
         */
        private String prefix = "";

        private String firstName = "";

        private String middleName = "";

        private String familyName = "";

        private String suffix = "";

        public Builder prefix(String val) {
            prefix = val;
            return this;
        }

        public Builder firstName(String val) {
            firstName = val;
            return this;
        }

        public Builder middleName(String val) {
            middleName = val;
            return this;
        }

        public Builder familyName(String val) {
            familyName = val;
            return this;
        }

        public Builder suffix(String val) {
            suffix = val;
            return this;
        }

        /**
         * No part is required or validated, so build() always succeeds.
         */
        public PersonName build() {
            return new PersonName(this);
        }
    }
}
