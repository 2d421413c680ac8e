package org.daldarel.letsread.entities.model;

import java.util.List;

/**
 * A list of books posted on the bus as one event.
 */
public class BookList {

    private List<Book> books;

    public BookList(List<Book> books) {
        this.books = books;
    }

    public List<Book> getBooks() {
        return books;
    }
}
