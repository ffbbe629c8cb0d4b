package com.torvatec.b2v.cdalib.backend.serialization;

/**
 * Vehicle image as sent by the backend: the encoded image and its type.
 */
public class VehicleImageRaw {
    /**
     * Both fields stay null when the backend body leaves the member out.
     */
    private String image;
    private String type;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
