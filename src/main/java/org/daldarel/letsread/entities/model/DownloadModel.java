/*
 * Collects what a book download carries: a master book id, the book name, its available languages,
 * the list of Book entries and a map of byte arrays keyed by string. The no-argument constructor
 * leaves every field null. The three-argument constructor fills only id, name and languages, so
 * books and resMap stay null until their setters run, and callers reading them must expect null.
 */
package org.daldarel.letsread.entities.model;

import java.util.List;
import java.util.Map;

public class DownloadModel {

    private String masterBookId;
    private List<Book> books;
    private Map<String, byte[]> resMap;
    private String bookName;
    private List<Book.Language> availableLanguage;

    public DownloadModel(){}

    public List<Book.Language> getAvailableLanguage() {
        return availableLanguage;
    }

    public String getBookName() {
        return bookName;
    }

    public List<Book> getBooks() {
        return books;
    }

    public String getMasterBookId() {
        return masterBookId;
    }

    public Map<String, byte[]> getResMap() {
        return resMap;
    }

    public void setAvailableLanguage(List<Book.Language> availableLanguage) {
        this.availableLanguage = availableLanguage;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBooks(List<Book> books) {
        this.books = books;
    }

    public void setMasterBookId(String masterBookId) {
        this.masterBookId = masterBookId;
    }

    public void setResMap(Map<String, byte[]> resMap) {
        this.resMap = resMap;
    }

    public DownloadModel(String masterBookId, String bookName, List<Book.Language> availableLanguage){
        this.masterBookId = masterBookId;
        this.bookName = bookName;
        this.availableLanguage = availableLanguage;
    }
}
