/*
 * Holds one BooksFeaturedResponse, the same payload type as BooksFeaturedEvent; being a separate
 * class, a subscriber typed on one does not receive the other.
 */
package org.daldarel.letsread.event;

import org.daldarel.letsread.entities.model.BooksFeaturedResponse;

public class SearchBooksFeaturedEvent {
    private BooksFeaturedResponse booksFeaturedResponse;

    public SearchBooksFeaturedEvent(BooksFeaturedResponse booksFeaturedResponse) {
        this.booksFeaturedResponse = booksFeaturedResponse;
    }

    public BooksFeaturedResponse getBooksFeaturedResponse() {
        return booksFeaturedResponse;
    }

}
