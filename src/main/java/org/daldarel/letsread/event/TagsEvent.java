/*
 * Carries a list of Book.Tags as given; the getter returns that same list reference.
 */
package org.daldarel.letsread.event;

import java.util.List;

import org.daldarel.letsread.entities.model.Book;

public class TagsEvent {

    private List<Book.Tags> tags;

    public TagsEvent(List<Book.Tags> tags) {
        this.tags = tags;
    }

    public List<Book.Tags> getTags() {
        return tags;
    }
}
