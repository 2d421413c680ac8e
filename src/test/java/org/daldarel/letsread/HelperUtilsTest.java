/*
 * Calls HelperUtils directly, with objects the app's Gson parses from short JSON texts. The
 * language list tests check the bundled assets when Hawk holds nothing and the cached lists when
 * it does; the name tests check lookups by id and their fallbacks; the URL tests check which of
 * three image URLs is chosen.
 */
package org.daldarel.letsread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.orhanobut.hawk.Hawk;

import org.daldarel.letsread.entities.model.Book;
import org.daldarel.letsread.entities.model.LanguageList;
import org.daldarel.letsread.utils.GsonSingleton;
import org.daldarel.letsread.utils.HelperUtils;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The language and tag name lookups, the image URL choice and the language lists' fallbacks. */
public class HelperUtilsTest extends TestSupport {

    private static final long EN = 4846240843956224L, ID = 5066549580791808L, UR = 5629499534213120L;

    /** Parses JSON written with single quotes, as the server's answers are parsed. */
    private static <T> T json(String json, Class<T> type) {
        // Every single quote becomes a double quote, so the JSON given here cannot carry an
        // apostrophe inside a value.
        return GsonSingleton.getGson().fromJson(json.replace('\'', '"'), type);
    }

    private static List<Long> ids(LanguageList list) {
        List<Long> ids = new ArrayList<>();
        for (Book.Language language : list.getList()) ids.add(language.getId());
        return ids;
    }

    @Test
    public void languageListsFallBackToTheBundledAssetsWhenNothingIsCached() {
        LanguageList books = HelperUtils.loadLanguageList(app);
        assertEquals(Arrays.asList(EN, ID, UR), ids(books));
        // The third bundled language is the one written right to left.
        assertEquals("RTL", books.getList().get(2).getDirection());
        assertEquals(Arrays.asList(EN, ID), ids(HelperUtils.loadUiLanguageList(app)));
    }

    @Test
    public void cachedLanguageListsWinOverTheAssets() {
        // As RestAPI.fetchLanguages and UILanguageRestCallBack store them.
        ArrayList<Book.Language> tetun = new ArrayList<>(Collections.singletonList(json("{'id':7,'name':'Tetun'}", Book.Language.class)));
        // The two keys hold different types, a LanguageList under one and a plain list under the
        // other.
        Hawk.put("LanguageList", new LanguageList(tetun));
        Hawk.put("UiLanguageList", tetun);
        assertEquals(Collections.singletonList(7L), ids(HelperUtils.loadLanguageList(app)));
        assertEquals("Tetun", HelperUtils.loadUiLanguageList(app).getList().get(0).getName());
    }

    @Test
    public void languageNameIsFoundByIdAndIsNullForAnUnknownId() {
        List<Book.Language> languages = HelperUtils.loadLanguageList(app).getList();
        assertEquals("Bahasa Indonesia", HelperUtils.getLanguageName(languages, ID));
        assertEquals("اردو", HelperUtils.getLanguageName(languages, UR));
        // An id absent from the list gives null, not a default name.
        assertNull(HelperUtils.getLanguageName(languages, 42L));
    }

    @Test
    public void tagNameIsLocalisedOrFallsBackToItsOwnName() {
        ArrayList<Book.Language> languages = new ArrayList<>(HelperUtils.loadLanguageList(app).getList());
        Book.Tags animals = json("{'id':301,'name':'Animals','localizations':{'" + ID + "':'Hewan','" + UR + "':''}}", Book.Tags.class);
        assertEquals("Hewan", HelperUtils.getTagName(animals, languages, ID));
        // The empty localisation for UR counts as none, so the tag's own name is returned; EN,
        // with no entry at all, gets the same.
        assertEquals("Animals", HelperUtils.getTagName(animals, languages, UR));
        assertEquals("Animals", HelperUtils.getTagName(animals, languages, EN));
        Book.Tags family = json("{'id':302,'name':'Family'}", Book.Tags.class);
        // A tag with no localizations map also falls back to its name.
        assertEquals("Family", HelperUtils.getTagName(family, languages, ID));
    }

    @Test
    public void imageUrlPrefersServingAtSize600ThenThumborThenPlain() {
        assertEquals("http://s/c=s600", HelperUtils.getCoverImageUrl(json(
                "{'coverImageServingUrl':'http://s/c','thumborCoverImageUrl':'http://t/c','coverImageUrl':'http://p/c'}", Book.class)));
        // An empty serving URL is passed over in favour of the thumbor URL.
        assertEquals("http://t/c", HelperUtils.getCoverImageUrl(json(
                "{'coverImageServingUrl':'','thumborCoverImageUrl':'http://t/c','coverImageUrl':'http://p/c'}", Book.class)));
        assertEquals("http://p/c", HelperUtils.getCoverImageUrl(json("{'coverImageUrl':'http://p/c'}", Book.class)));

        // Page images follow the same order, with =s600 added only to the serving URL.
        assertEquals("http://s/1=s600", HelperUtils.getPageImageUrl(json(
                "{'imageServingUrl':'http://s/1','thumborImageUrl':'http://t/1','imageUrl':'http://p/1'}", Book.Pages.class)));
        assertEquals("http://t/1", HelperUtils.getPageImageUrl(json(
                "{'thumborImageUrl':'http://t/1','imageUrl':'http://p/1'}", Book.Pages.class)));
        assertEquals("http://p/1", HelperUtils.getPageImageUrl(json(
                "{'imageServingUrl':'','thumborImageUrl':'','imageUrl':'http://p/1'}", Book.Pages.class)));
    }
}
