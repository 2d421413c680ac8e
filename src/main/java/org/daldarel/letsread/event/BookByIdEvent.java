/*
 * Carries one Book, set at construction and read back through getBook, with no setter.
 */
package org.daldarel.letsread.event;

import org.daldarel.letsread.entities.model.Book;

public class BookByIdEvent {

    private Book book;

    public BookByIdEvent(Book book) {
        this.book = book;
    }

    public Book getBook() {
        return book;
    }
}
