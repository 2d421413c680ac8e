/*
 * Holds one BooksResponse passed to the constructor, with only a getter to read it back.
 */
package org.daldarel.letsread.event;

import org.daldarel.letsread.entities.model.BooksResponse;

public class SearchBooksEvent {
    private BooksResponse booksResponse;

    public SearchBooksEvent(BooksResponse result) {
        this.booksResponse = result;
    }

    public BooksResponse getBooksResponse() {
        return booksResponse;
    }

}
