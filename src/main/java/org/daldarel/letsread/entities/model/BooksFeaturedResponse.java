/*
 * Holds one page of featured books plus the cursor for fetching the next page. Gson fills the
 * cursor from the JSON key cursorWebSafeString. @Expose only takes effect when Gson is built with
 * excludeFieldsWithoutExposeAnnotation, and in that mode the featured list, which lacks it, is
 * skipped.
 */
package org.daldarel.letsread.entities.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BooksFeaturedResponse {

    @Expose
    @SerializedName("cursorWebSafeString")
    private String cursor;

    private List<Book> featured;

    public BooksFeaturedResponse(List<Book> featured){
        this.featured = featured;
    }

    public String getCursor() {
        return cursor;
    }

    public List<Book> getFeatured() {
        return featured;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setFeatured(List<Book> featured) {
        this.featured = featured;
    }
}
