/*
 * Gson fills these fields by name; only Language and Tags have setters. A few getters derive
 * values instead of returning fields as they are. isMasterBook compares the numeric id with the
 * master id as text, and the author getters fall back from the credit line to the author
 * collaborators. Absent lists and maps are replaced by empty ones for contributors, tag
 * localizations and each collaborator role. Language and Tags compare by id alone, so copies from
 * different responses match in sets and equality checks.
 */
package org.daldarel.letsread.entities.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Gson model of one book in one language; Serializable, with all nested types, so it travels in
 * Intents and Bundles. pages is null when the book was sent without its pages.
 */
public class Book implements Serializable {

    /**
     * The id of this language version, compared as text with masterBookId in isMasterBook.
     */
    private long id;
    /**
     * The key used by the application's download-state sets and its storage paths.
     */
    private String masterBookId;
    private String name;
    private String languageId;
    private Language language;
    /**
     * findUpdatedBooks iterates this without a null check, so downloaded books must carry it.
     */
    private ArrayList<Language> availableLanguages;
    private ArrayList<Language> featuredLanguages;
    private List<NonMasterMetaDatas> nonMasterMetaDatas;
    private MasterBookMetaData masterBookMetaData;
    /**
     * May be absent in the JSON; getCollaboratorsByRole stands in an empty object for it.
     */
    private CollaboratorsByRole collaboratorsByRole;
    /**
     * Preferred over the author collaborators when it is not null and not empty.
     */
    private String authors;
    private String illustrator;
    private String publisher;
    private String description;
    private String notes;
    private String originalUrl;
    private String license;
    /**
     * Creation time in milliseconds since the epoch.
     */
    private long createdDate;
    /**
     * The level as a digit string: "0" is My First Book, "1" to "5" the numbered levels.
     */
    private String readingLevel;
    private List<Tags> tags;
    private List<String> contributingUsers;
    private String coverImageUrl;
    private String coverImageServingUrl;
    private String thumborCoverImageUrl;
    private List<Pages> pages;

    public long getId() {
        return id;
    }

    public String getMasterBookId() {
        return masterBookId;
    }

    /**
     * The master book is the version whose own id is the master id.
     */
    public boolean isMasterBook() {
        // Example: id 5001 with masterBookId "5001" gives true, and id 6001 with the same master
        // id gives false. Because the comparison is on text, "05001" would not match 5001.
        return String.valueOf(id).equals(masterBookId);
    }

    public String getName() {
        return name;
    }

    public String getLanguageId() {
        return languageId;
    }

    public Language getLanguage() {
        return language;
    }

    public ArrayList<Language> getAvailableLanguages() {
        return availableLanguages;
    }

    public ArrayList<Language> getFeaturedLanguages() {
        return featuredLanguages;
    }

    public List<NonMasterMetaDatas> getNonMasterMetaDatas() {
        return nonMasterMetaDatas;
    }

    public MasterBookMetaData getMasterBookMetaData() {
        return masterBookMetaData;
    }

    /**
     * Never null, so callers can ask for a role's list directly.
     */
    public CollaboratorsByRole getCollaboratorsByRole() {
        // A new empty object on each call when the field is absent; nothing is stored back into
        // the field.
        return collaboratorsByRole != null ? collaboratorsByRole : new CollaboratorsByRole();
    }

    /**
     * The collaborators' names joined by ", ".
     */
    public String getCollaboratorFullName(List<Collaborator> collaborators) {
        // Example: Ana, Ben and Cy give "Ana, Ben, Cy", and an empty list gives "". A null name is
        // appended as the text "null".
        StringBuilder names = new StringBuilder();
        for (Iterator<Collaborator> iterator = collaborators.iterator(); iterator.hasNext(); ) {
            names.append(iterator.next().getName());
            if (iterator.hasNext()) {
                names.append(", ");
            }
        }
        return names.toString();
    }

    public String getAuthors() {
        return authors;
    }

    /**
     * Every author: the authors credit line, else the author collaborators' names.
     */
    public String getFullAuthors() {
        // A null or empty credit line falls back to the collaborators, and with no author
        // collaborators either the result is "".
        return authors != null && !authors.isEmpty() ? authors : getCollaboratorFullName(getCollaboratorsByRole().getAuthor());
    }

    /**
     * For a book card: the first author, with " …" when more follow.
     */
    public String getShortAuthors() {
        String full = getFullAuthors();
        // Example: "Ana Silva, Ben Cho" gives "Ana Silva …", and "Ana Silva" comes back unchanged.
        // The cut is at the first comma, so a single credit that contains a comma is shortened
        // too.
        int comma = full.indexOf(',');
        return comma < 0 ? full : full.substring(0, comma) + " …";
    }

    public String getIllustrator() {
        return illustrator;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getDescription() {
        return description;
    }

    public String getNotes() {
        return notes;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getLicense() {
        return license;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public int getReadingLevelInteger() {
        // "0" gives 0 and "3" gives 3; a null or non-numeric level throws NumberFormatException.
        return Integer.parseInt(readingLevel);
    }

    public List<Tags> getTags() {
        return tags;
    }

    /**
     * Names of the users who contributed a translation; never null.
     */
    public List<String> getContributingUsers() {
        // The empty list given in place of null is immutable, so callers cannot add to it.
        return contributingUsers != null ? contributingUsers : Collections.<String>emptyList();
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    /**
     * An image-serving URL that takes a size suffix such as "=s600"; may be absent.
     */
    public String getCoverImageServingUrl() {
        return coverImageServingUrl;
    }

    public String getThumborCoverImageUrl() {
        return thumborCoverImageUrl;
    }

    public List<Pages> getPages() {
        return pages;
    }

    /**
     * Equal by id; the name is what an ArrayAdapter shows.
     */
    public static class Language implements Serializable {
        private long id;
        private String name;
        private String country;
        /**
         * "RTL" or "LTR".
         */
        private String direction = "LTR";

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCountry() {
            return country;
        }

        public String getDirection() {
            return direction;
        }

        @Override
        public boolean equals(Object o) {
            // Two languages with the same id are equal even when their names differ; hashCode uses
            // the same id, which keeps hash sets consistent.
            return o instanceof Language && ((Language) o).id == id;
        }

        @Override
        public int hashCode() {
            return Long.valueOf(id).hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Equal by id. localizations maps a language id, as a string, to the tag's name in it.
     */
    public static class Tags implements Serializable {
        private long id;
        private String name;
        private Map<String, String> localizations;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public Map<String, String> getLocalizations() {
            // When absent, an immutable empty map is returned, so any lookup gives null.
            return localizations != null ? localizations : Collections.<String, String>emptyMap();
        }

        @Override
        public boolean equals(Object o) {
            // Same rule as Language: the id alone decides equality, and hashCode follows it.
            return o instanceof Tags && ((Tags) o).id == id;
        }

        @Override
        public int hashCode() {
            return Long.valueOf(id).hashCode();
        }
    }

    public static class Pages implements Serializable {
        private String imageUrl;
        private String imageName;
        private String imageServingUrl;
        /**
         * The thumbor URL of the image at its own size.
         */
        private String thumborImageUrl;
        /**
         * The page text as HTML.
         */
        private String extractedLongContentValue;
        /**
         * Image size in pixels; 0 when the JSON omits it.
         */
        private int imageWidth;
        private int imageHeight;
        private boolean deleted;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getImageName() {
            return imageName;
        }

        public String getImageServingUrl() {
            return imageServingUrl;
        }

        public String getThumborImageUrlWithourResizing() {
            return thumborImageUrl;
        }

        public String getExtractedLongContentValue() {
            return extractedLongContentValue;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public boolean isDeleted() {
            return deleted;
        }
    }

    public static class Collaborator implements Serializable {
        private long id;
        private String name;
        private String localizedName;
        private String country;
        private String bio;
        private String photoUrl;
        private List<String> roles;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLocalizedName() {
            return localizedName;
        }

        public String getCountry() {
            return country;
        }

        public String getBio() {
            return bio;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public List<String> getRoles() {
            return roles;
        }
    }

    /**
     * Each role's list is never null.
     */
    public static class CollaboratorsByRole implements Serializable {
        private List<Collaborator> author;
        private List<Collaborator> illustrator;
        private List<Collaborator> publisher;
        private List<Collaborator> designer;
        private List<Collaborator> editor;
        private List<Collaborator> organization;

        private static List<Collaborator> orEmpty(List<Collaborator> collaborators) {
            // Each role getter shares one immutable empty list when that role is absent; adding to
            // it throws UnsupportedOperationException.
            return collaborators != null ? collaborators : Collections.<Collaborator>emptyList();
        }

        public List<Collaborator> getAuthor() {
            return orEmpty(author);
        }

        public List<Collaborator> getIllustrator() {
            return orEmpty(illustrator);
        }

        public List<Collaborator> getPublisher() {
            return orEmpty(publisher);
        }

        public List<Collaborator> getDesigner() {
            return orEmpty(designer);
        }

        public List<Collaborator> getEditor() {
            return orEmpty(editor);
        }

        public List<Collaborator> getOrganization() {
            return orEmpty(organization);
        }
    }

    /**
     * The title of the master book.
     */
    public static class MasterBookMetaData implements Serializable {
        private String title;

        public String getTitle() {
            return title;
        }
    }

    /**
     * The name of this book in another language.
     */
    public static class NonMasterMetaDatas implements Serializable {
        private String languageId;
        private String name;

        public String getLanguageId() {
            return languageId;
        }

        public String getName() {
            return name;
        }
    }
}
