/*
 * Immutable record of a user-entered point of information, assembled through the nested Builder.
 * The Builder constructor takes the two mandatory values, and chained setters fill the optional
 * ones. build() then hands the Builder to the private constructor, which copies every field.
 * Optional fields stay null, and the destination flag stays false, when their setters are never
 * called. toString renders all fields for logging.
 */
package com.torvatec.b2v.cdalib.common;

import com.torvatec.b2v.cdalib.exception.TechnicalException;
import com.google.gson.annotations.SerializedName;

/**
 * Points of Information own locations (points of interest) entered by the user
 */
public final class MyInfoMessage {

    private final String subject;

    private final BasicPosition geoCoordinates;

    private final String category;

    private final String freetext;

    private final PersonName name;

    private final String organization;

    private final PostalAddress address;

    private final Phone phone1;

    private final Phone phone2;

    private final Phone phone3;

    private final Phone phone4;

    private final String url;

    private final String email;

    private final boolean useAsDestination;

    /**
     * The JSON key is enhPOIurl, with a lower-case url, while the Java field and getter use
     * enhPOIUrl; Gson uses the annotation name when reading or writing this field.
     */
    @SerializedName("enhPOIurl")
    private final String enhPOIUrl;

    /**
     * Constructor
     * @param builder to set member variables
     */
    private MyInfoMessage(Builder builder) {
        // Values are copied from the Builder by reference, so objects such as PersonName or Phone
        // are shared with whatever the Builder was given; building twice from one Builder yields
        // two messages with the same contents.
        subject = builder.subject;
        geoCoordinates = builder.geoCoordinates;
        category = builder.category;
        freetext = builder.freetext;
        name = builder.name;
        organization = builder.organization;
        address = builder.address;
        phone1 = builder.phone1;
        phone2 = builder.phone2;
        phone3 = builder.phone3;
        phone4 = builder.phone4;
        url = builder.url;
        email = builder.email;
        useAsDestination = builder.useAsDestination;
        enhPOIUrl = builder.enhPOIurl;
    }

    public String getSubject() {
        return subject;
    }

    public String getCategory() {
        return category;
    }

    public String getFreetext() {
        return freetext;
    }

    public PersonName getName() {
        return name;
    }

    public String getOrganization() {
        return organization;
    }

    public PostalAddress getAddress() {
        return address;
    }

    public Phone getPhone1() {
        return phone1;
    }

    public Phone getPhone2() {
        return phone2;
    }

    public Phone getPhone3() {
        return phone3;
    }

    public Phone getPhone4() {
        return phone4;
    }

    public String getUrl() {
        return url;
    }

    public String getEmail() {
        return email;
    }

    public BasicPosition getGeoCoordinates() {
        return geoCoordinates;
    }

    public boolean isUseAsDestination() {
        return useAsDestination;
    }

    public String getEnhPOIUrl() {
        return enhPOIUrl;
    }

    @Override
    public String toString() {
        // Uses %b for the boolean flag and %s for the rest, so null fields print as the text null.
        return String
                .format("MyInfoMessage {subject = %s, category = %s, freetext = %s, name = %s, organization = %s, "
                                + "address = %s, phone1 = %s, phone2 = %s, phone3 = %s, phone4 = %s, url = %s, "
                                + "email = %s, geoCoordinates = %s,  useAsDestination = %b, enhPOIurl = %s}", subject,
                        category, freetext, name, organization, address, phone1, phone2, phone3, phone4, url, email,
                        geoCoordinates, useAsDestination, enhPOIUrl);
    }

    /**
     * The Builder is mutable and every setter returns it, so calls can be chained; each setter
     * overwrites any earlier value for its field, and passing null to an object setter clears that
     * field back to null.
     */
    public static class Builder {
        private final String subject;

        private final BasicPosition geoCoordinates;

        private String category = null;

        private String freetext = null;

        private PersonName name = null;

        private String organization = null;

        private PostalAddress address = null;

        private Phone phone1 = null;

        private Phone phone2 = null;

        private Phone phone3 = null;

        private Phone phone4 = null;

        private String url = null;

        private String email = null;

        /**
         * Defaults to false, so a message is not marked for use as a destination unless
         * useAsDestination(true) is called.
         */
        private boolean useAsDestination = false;

        private String enhPOIurl = null;

        public Builder(String subject, BasicPosition geoCoordinates) {
            // Subject and coordinates are the only checked values; a null for either throws
            // TechnicalException with MANDATORY_PARAMETER_MISSING, so no Builder and therefore no
            // message can exist without them. Empty strings are not rejected.
            if (subject == null || geoCoordinates == null) {
                throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
            }
            this.subject = subject;
            this.geoCoordinates = geoCoordinates;
        }

        public Builder category(String val) {
            category = val;
            return this;
        }

        public Builder freetext(String val) {
            freetext = val;
            return this;
        }

        public Builder name(PersonName val) {
            name = val;
            return this;
        }

        public Builder organization(String val) {
            organization = val;
            return this;
        }

        public Builder address(PostalAddress val) {
            address = val;
            return this;
        }

        public Builder phone1(Phone val) {
            phone1 = val;
            return this;
        }

        public Builder phone2(Phone val) {
            phone2 = val;
            return this;
        }

        public Builder phone3(Phone val) {
            phone3 = val;
            return this;
        }

        public Builder phone4(Phone val) {
            phone4 = val;
            return this;
        }

        public Builder url(String val) {
            url = val;
            return this;
        }

        public Builder email(String val) {
            email = val;
            return this;
        }

        public Builder useAsDestination(boolean val) {
            useAsDestination = val;
            return this;
        }

        public Builder enhPOIurl(String val) {
            enhPOIurl = val;
            return this;
        }

        /**
         * Can be called repeatedly; the Builder keeps its state, so later setter calls followed by
         * build produce a separate message without affecting earlier ones.
         */
        public MyInfoMessage build() {
            return new MyInfoMessage(this);
        }
    }
}
