/*
 * A serializable placemark that adds a click callback, legal notice, rating and reviews to the
 * transfer object it extends, and serves the map as a PlacemarkOverlay. Title and snippet are
 * derived from the inherited name and address rather than stored, so their setters only log a
 * warning. The useAddressAsTitleAndText flag switches the title to the street and is also passed
 * to the address text so the snippet can adapt to it.
 */
package com.valtarel.remote.ui.common.map;

import com.valtarel.remote.application.Log;
import com.valtarel.remote.data.transfer.BasePlacemarkTO;
import com.valtarel.remote.utils.Utils;

import java.io.Serializable;
import java.util.List;

public class Placemark extends BasePlacemarkTO implements PlacemarkOverlay, Serializable {
    /**
     * A fixed serial version keeps serialized instances, such as those put into intents, readable
     * as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 3823377414612402972L;
    /**
     * Built per instance from the object itself and used for the warnings in the ignored setters.
     */
    private final String logTag = Utils.getTag(this);

    private String clickCallback;
    private String legalnotice;
    private Float rating;
    private List<PlacemarkReview> reviews;

    private boolean useAddressAsTitleAndText = false;

    protected String getTag() {
        return logTag;
    }

    public String getClickCallback() {
        return clickCallback;
    }

    public void setClickCallback(String clickCallback) {
        this.clickCallback = clickCallback;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public String getLegalnotice() {
        return legalnotice;
    }

    public void setLegalnotice(String legalnotice) {
        this.legalnotice = legalnotice;
    }

    public List<PlacemarkReview> getReviews() {
        return reviews;
    }

    public void setReviews(List<PlacemarkReview> reviews) {
        this.reviews = reviews;
    }

    public void setUseAddressAsTitleAndText(boolean useAddressAsTitleAndText) {
        this.useAddressAsTitleAndText = useAddressAsTitleAndText;
    }

    public boolean isUseAddressAsTitleAndText() {
        return useAddressAsTitleAndText;
    }

    @Override
    public String getTitleText() {
        // Example: with the flag set and street "Main St 1", the title is "Main St 1". With the
        // flag unset, no address, or a null street, it falls back to getName().
        if (useAddressAsTitleAndText && addr != null) {
            String street = addr.getStreet();
            if (street != null) {
                return street;
            }
            // Die Strasse ist null. Es soll also der Name genommen werden.
        }
        return getName();
    }

    @Override
    public void setTitleText(String value) {
        // The title is always derived, so a caller cannot override it and the value is dropped.
        Log.w(getTag(), "setTitleText called but ignored for Placemark");
    }

    @Override
    public String getSnippetText() {
        // The flag is passed through so the address text can leave out what is already shown as
        // the title. A place found without an address (place or address search) has no snippet.
        String retval = addr == null ? null : addr.getAddressText(useAddressAsTitleAndText);
        return retval;
    }

    @Override
    public void setSnippetText(String value) {
        Log.w(getTag(), "setSnippetText called but ignored for Placemark");
    }
}
