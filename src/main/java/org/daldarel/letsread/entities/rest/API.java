package org.daldarel.letsread.entities.rest;

import java.util.List;
import java.util.Set;

import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.BooksFeaturedResponse;
import org.daldarel.letsread.entities.model.BooksResponse;
import org.daldarel.letsread.entities.model.CollaboratorBookResponse;
import org.daldarel.letsread.entities.model.IpGeoLocationResponse;
import org.daldarel.letsread.entities.model.localisation.LocalisationText;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The book server's endpoints, relative to the base URL. A cursor of "" asks for the first page;
 * each page answers with the next page's cursor, "" on the last one.
 */
public interface API {

    @GET("books")
    Call<BooksResponse> getBookList(@Query("cursor") String cursor, @Query("languageId") Set<Long> languageIds);

    @GET("books/featured")
    Call<BooksFeaturedResponse> getBookFeaturedList(@Query("cursor") String cursor, @Query("languageId") Set<Long> languageIds);

    @GET("books/search")
    Call<BooksResponse> getSearchBookList(@Query("cursor") String cursor, @Query("lId") String languageId, @Query("q") String query, @Query("level") String level, @Query("tId") Set<Long> tagIds);

    @GET("books/featured/search")
    Call<BooksFeaturedResponse> getSearchFeaturedBookList(@Query("cursor") String cursor, @Query("lId") String languageId, @Query("q") String query, @Query("level") String level, @Query("tId") Set<Long> tagIds);

    @GET("collaborators/{collaboratorId}/books")
    Call<CollaboratorBookResponse> getCollaboratorBooks(@Path("collaboratorId") String collaboratorId, @Query("cursor") String cursor);

    /**
     * The full book with its pages; the body is the Book JSON itself.
     */
    @GET("books/{masterBookId}/{languageId}")
    Call<Book> getBookByLanguage(@Path("masterBookId") String masterBookId, @Path("languageId") String languageId);

    @GET("languages")
    Call<List<Book.Language>> getLanguage();

    @GET("languages/ui")
    Call<List<Book.Language>> getUILanguages();

    @GET("tags")
    Call<List<Book.Tags>> getTags();

    /**
     * key is like "localization_android_<id>::-1".
     */
    @GET("localisation/{key}")
    Call<LocalisationText> getLocalisationTextForLanguage(@Path("key") String key);

    @GET
    Call<IpGeoLocationResponse> getGeoIpLocation(@Url String url);
}
