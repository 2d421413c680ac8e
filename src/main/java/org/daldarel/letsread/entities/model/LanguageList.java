/*
 * Wraps a list of Book.Language so it can be passed as one Serializable object. The list is stored
 * as given, and Java serialization of it succeeds only if the list and its elements are
 * serializable.
 */
package org.daldarel.letsread.entities.model;

import java.io.Serializable;
import java.util.List;

public class LanguageList implements Serializable {

    private List<Book.Language> list;

    public LanguageList(List<Book.Language> list){
        this.list = list;
    }

    public List<Book.Language> getList() {
        return list;
    }

    public void setList(List<Book.Language> list) {
        this.list = list;
    }
}
