/*
 * Holds one review tied to a fixed placemark; the placemark is set once at construction, while the
 * other parts start null and are filled through setters, so readers must handle any part still
 * unset.
 */
package com.valtarel.remote.ui.common.map;

import java.io.Serializable;
import java.util.Date;

/**
 * A user review of a placemark: rating, author, date, title and text.
 */
public class PlacemarkReview implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes reviews serialized before
     * unreadable.
     */
    private static final long serialVersionUID = -1948730513642271154L;

    /**
     * The placemark the review is about.
     */
    private final Placemark placemark;

    /**
     * A boxed Float, so a review without a rating holds null rather than 0.
     */
    private Float rating;
    private String author;
    private Date date;
    private String title;
    private String reviewText;

    public PlacemarkReview(Placemark placemark) {
        this.placemark = placemark;
    }

    public Placemark getPlacemark() {
        return placemark;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReviewText() {
        return reviewText;
    }

    public void setReviewText(String reviewText) {
        this.reviewText = reviewText;
    }
}
