/*
 * Wraps one BooksResponse; AllBooksFragment receives it in onBookList and also builds one from its
 * cached response to replay the list.
 */
package org.daldarel.letsread.event;

import org.daldarel.letsread.entities.model.BooksResponse;

public class BooksEvent {
    private BooksResponse booksResponse;

    public BooksEvent(BooksResponse result) {
        this.booksResponse = result;
    }

    public BooksResponse getBooksResponse() {
        return booksResponse;
    }

}
