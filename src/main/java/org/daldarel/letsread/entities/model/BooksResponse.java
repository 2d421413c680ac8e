/*
 * Holds one page of books in the other list plus the cursor for the next page, which Gson reads
 * from the JSON key cursorWebSafeString. The constructor sets only the list, so the cursor stays
 * null until it is parsed or set.
 */
package org.daldarel.letsread.entities.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BooksResponse {

    @Expose
    @SerializedName("cursorWebSafeString")
    private String cursor;

    private List<Book> other;

    public BooksResponse(List<Book> other){
        this.other = other;
    }

    public String getCursor() {
        return cursor;
    }

    public List<Book> getOther() {
        return other;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setOther(List<Book> other) {
        this.other = other;
    }
}
