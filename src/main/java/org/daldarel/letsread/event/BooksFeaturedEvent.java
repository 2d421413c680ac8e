/*
 * Wraps one BooksFeaturedResponse; AllBooksFragment handles it in onBookFeaturedList, both for
 * fetched pages and when replaying its cached response after download changes.
 */
package org.daldarel.letsread.event;

import org.daldarel.letsread.entities.model.BooksFeaturedResponse;

public class BooksFeaturedEvent {
    private BooksFeaturedResponse booksFeaturedResponse;

    public BooksFeaturedEvent(BooksFeaturedResponse result) {
        this.booksFeaturedResponse = result;
    }

    public BooksFeaturedResponse getBooksFeaturedResponse() {
        return booksFeaturedResponse;
    }

}
