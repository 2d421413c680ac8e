/*
 * Carries a list of Book.Language values, stored and returned as the same list reference, with no
 * setter.
 */
package org.daldarel.letsread.event;

import java.util.List;

import org.daldarel.letsread.entities.model.Book;

public class UILanguageEvent {
    private List<Book.Language> uiLanguages;

    public UILanguageEvent(List<Book.Language> uiLanguages) {
        this.uiLanguages = uiLanguages;
    }

    public List<Book.Language> getUiLanguages() {
        return uiLanguages;
    }

}
