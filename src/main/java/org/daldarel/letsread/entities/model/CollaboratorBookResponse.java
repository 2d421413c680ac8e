/*
 * Pairs a Book.Collaborator with a Books page that holds the items and a paging cursor. Either
 * part can be replaced through its setter after construction, and the constructor stores both
 * references as given.
 */
package org.daldarel.letsread.entities.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CollaboratorBookResponse {

    private Book.Collaborator collaborator;
    private Books books;

    public CollaboratorBookResponse(Book.Collaborator collaborator, Books books){
        this.collaborator = collaborator;
        this.books = books;
    }

    public Books getBooks() {
        return books;
    }

    public Book.Collaborator getCollaborator() {
        return collaborator;
    }

    public void setBooks(Books books) {
        this.books = books;
    }

    public void setCollaborator(Book.Collaborator collaborator) {
        this.collaborator = collaborator;
    }

    /**
     * Books starts with an empty list, so a new instance or a parsed JSON body without items gives
     * an empty list rather than null; setItems can still store null. Gson fills cursor from the
     * JSON key next, not cursor.
     */
    public static class Books implements Serializable {
        @SerializedName("next")
        private String cursor;

        private List<Book> items = new ArrayList<>();

        public String getCursor() {
            return cursor;
        }

        public List<Book> getItems() {
            return items;
        }

        public void setCursor(String cursor) {
            this.cursor = cursor;
        }

        public void setItems(List<Book> items) {
            this.items = items;
        }
    }
}
