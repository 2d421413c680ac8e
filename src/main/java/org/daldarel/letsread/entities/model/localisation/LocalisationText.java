/*
 * Holds the app's interface strings as a tree of LocalisationText, LocalisationValue and
 * LocalisationField, with English text in each string field's initializer so that a new instance
 * is a complete fallback. Gson uses the implicit no-argument constructors here, so parsing
 * overwrites only the keys present in a payload, and a partial translation keeps English for the
 * rest. Field names are the JSON keys themselves, with no @SerializedName, so renaming a field
 * changes what is read and written. getFields is the read path, and each toString emits its object
 * as JSON.
 */
package org.daldarel.letsread.entities.model.localisation;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.daldarel.letsread.utils.LocalisationUtils;

public class LocalisationText {

    /**
     * Default key, replaced whenever parsed JSON supplies a key.
     */
    public String key = "localization_android_4846240843956224";
    /**
     * value starts as a full default set, so a payload with no value object still yields English
     * fields.
     */
    public LocalisationValue value = new LocalisationValue();
    /**
     * lastUpdated starts at 0 and status at "MODIFIED", and JSON overwrites both when it carries
     * them.
     */
    public long lastUpdated = 0;
    public String status = "MODIFIED";

    /**
     * Returns value.fields when both links are non-null. An explicit null for value or fields in a
     * payload would otherwise reach callers, so in that case this calls
     * LocalisationUtils.getDefaultText() on each call and returns its fields.
     */
    public LocalisationField getFields() {
        if (value != null && value.fields != null) {
            return value.fields;
        }
        return LocalisationUtils.getDefaultText().value.fields;
    }

    /**
     * Serializes the whole record, including the nested value and fields, with a fresh default
     * Gson, which leaves null fields out of the output.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Wraps the field set together with a text direction. direction defaults to "LTR" and is kept
     * as a plain string that a payload can replace for the whole set.
     */
    public static class LocalisationValue {
        /**
         * fields starts as a full English set, so a value object without fields still gives
         * English text.
         */
        public LocalisationField fields = new LocalisationField();
        public String direction = "LTR";

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    /**
     * Every public field is one UI string whose JSON key is its name. Adding a field here gives
     * each existing translation that lacks the key this English default, because Gson leaves
     * unmatched fields as initialized.
     */
    public static class LocalisationField {
        public String app_name = "Let’s Read";
        public String the_asia_foundation = "© Northwind Trust, 2017. Some rights reserved.";
        public String language_ui_selection_text = "Welcome to the Let's Read! library.\nUse this app in:";
        public String search_hint = "Search books and authors";
        public String language_selection_text = "Your library can show storybooks in many different languages. What languages do you want to see in your library?";
        public String permission_text = "Save Books for Offline Reading";
        public String storage_permission_desc = "This app needs your permission to download images & books onto your phone. Please allow this permission here.";
        public String allow_permission = "Allow Permission";
        public String permission_allowed = "Permission Allowed";
        public String atleast_book_language = "At least one language needs to be selected for your library.";
        public String select = "Select";
        public String all_books = "All Books";
        public String offline_books = "Offline Books";
        public String settings = "Settings";
        public String about_this_app = "About This App";
        public String menu_action_search = "Search";
        public String menu_action_language = "Languages in My Library";
        public String no_book_available = "No Books Available";
        public String no_offline_book = "No Offline Books Available";
        public String download_title = "Download Book";
        public String download_message = "Are you sure you want to download this book? Downloading is free but your network provider may charge you.";
        public String download = "Download";
        public String cancel = "Cancel";
        public String book_delete_title = "Remove Offline Book";
        public String book_delete_message = "Removing a book is permanent! You'll need an active internet connection to read this book again later.";
        public String delete = "Remove";
        public String level = "Reading Level:";
        public String all_languages = "Languages";
        public String all_levels = "All Levels";
        public String languages_title = "Languages";
        public String apply = "Apply";
        public String close = "Close";
        public String menu_action_format = "Text Settings";
        public String size = "Size";
        /**
         * size and size2, like style and style2, are separate keys with separate translations, and
         * neither falls back to the other.
         */
        public String size2 = "Text Size";
        public String style = "Style";
        public String style2 = "Text Style";
        public String text_settings = "Text Settings";
        public String aa = "Aa";
        public String ok = "OK";
        public String version = "Version:";
        public String about_text = "Let’s Read! is an initiative of Northwind Trust’s Reading Bridges program that fosters young readers in Asia. This library gathers high-quality children’s digital stories and makes them available in national and indigenous languages. We focus on underserved languages, seek engaging, original content from within communities and support community workshops that enable individuals to collaborate together on creating culturally relevant stories.\n\nLearn more about the Let’s Read! initiative:\nwww.readingbridges.example\n\nFind us on the web:\nwww.readerslibrary.example";
        public String download_failed = "Download Failed, Please try again.";
        public String no_internet = "No internet available. Please check your connection and try again.";
        public String something_went_wrong = "Something went wrong. Please try again.";
        public String ui_language = "UI Language";
        /**
         * The one-language and many-language forms are separate strings, and nothing in this class
         * picks between them.
         */
        public String one_book_language_selected = "Book Language selected";
        public String n_books_language_selected = "Book languages selected";
        public String download_completed = "Download Completed";
        public String more = "more";
        public String my_first_book = "My First Book";
        /**
         * The five level labels are fixed fields, separate from the reading_levels list below.
         */
        public String level_1 = "Level 1";
        public String level_2 = "Level 2";
        public String level_3 = "Level 3";
        public String level_4 = "Level 4";
        public String level_5 = "Level 5";
        public String featured_books = "Featured Books";
        public String all_tags = "All Tags";
        public String tags = "Tags";
        public String read = "Read";
        /**
         * reading_levels starts empty and, unlike the string fields, has no English content. A
         * JSON array replaces it, and an explicit null in JSON leaves it null.
         */
        public ArrayList<String> reading_levels = new ArrayList<>();

        public String read_in = "Read in:";
        /**
         * original_work_title holds the heading, while the key original_work below holds the URL
         * label.
         */
        public String original_work_title = "Original Work";
        public String publisher = "Publisher:";
        public String author = "Author:";
        public String illustrator = "Illustrator:";
        public String designer = "Designer:";
        public String editor = "Editor:";
        public String organization = "Organization:";
        public String partner = "Partner:";
        public String license = "License:";
        public String original_work = "URL:";
        public String translated_works = "Translated Works";
        public String translations_supported_by = "Brought to you by";
        public String the_asia_foundation_text = "Northwind Trust";
        public String translated_work_text_cc = "";
        public String translated_work_text = "© Northwind Trust, 2017. Some rights reserved.";
        public String notes = "Notes:";
        /**
         * Each license variant has its own key, with "\n\n" producing a blank line before the
         * terms line, so supporting another variant means adding another field here.
         */
        public String translated_work_text_cc_by_4 = "© Northwind Trust, 2019. Some rights reserved. Released under CC BY 4.0 license\n\nFor full terms of use and attribution, http://creativecommons.org/licenses/by/4.0/";
        public String translated_work_text_cc_by_3 = "© Northwind Trust, 2019. Some rights reserved. Released under CC BY 3.0 license\n\nFor full terms of use and attribution, http://creativecommons.org/licenses/by/3.0/";
        public String translated_work_text_cc_by_nc_4 = "© Northwind Trust, 2019. Some rights reserved. Released under CC BY-NC 4.0 license\n\nFor full terms of use and attribution, http://creativecommons.org/licenses/by-nc/4.0/";
        public String translated_work_text_cc_by_nc_sa_4 = "© Northwind Trust, 2019. Some rights reserved. Released under CC BY-NC-SA 4.0 license\n\nFor full terms of use and attribution, http://creativecommons.org/licenses/by-nc-sa/4.0/";

        public String brought_to_you_by_content = "Let’s Read! is an initiative of Northwind Trust’s Reading Bridges program that fosters young readers in Asia.\nwww.readingbridges.example\n\nTo read more books like this and get further information, visit\\n\\nwww.readerslibrary.example";
        public String written_by = "written by";
        public String published_by = "Published by";
        public String illustrations_by = "Illustrations by";
        public String attribution_copyright = "Translations: © Northwind Trust, 2017";
        /**
         * These attribution texts also come one key per license variant, parallel to the
         * translated_work_text_cc_* keys above.
         */
        public String attribution_copyright_cc_by_nc_sa_4 = "This work is a modified version of the original story. © Northwind Trust, 2019. Some rights reserved. Released under CC BY-NC-SA 4.0 license.";
        public String attribution_copyright_cc_by_4 = "This work is a modified version of the original story. © Northwind Trust, 2019. Some rights reserved. Released under CC BY 4.0 license.";
        public String attribution_copyright_cc_by_3 = "This work is a modified version of the original story. © Northwind Trust, 2019. Some rights reserved. Released under CC BY 3.0 license.";
        public String attribution_copyright_cc_by_nc_4 = "This work is a modified version of the original story. © Northwind Trust, 2019. Some rights reserved. Released under CY BY-NC 4.0 license.";
        public String attribution_cc_notice = "For full terms of use and attribution,";
        public String released_under = "Released under";
        public String brought_to_you_by_title = "Brought to you by";
        public String original_story = "Original Story";
        public String share_books = "Share Books";
        public String device_connected = "Device connected.";
        public String sending_request = "Sending request. Please wait...";
        public String finding_devices = "Finding devices...";
        public String connecting_device = "Connecting device...";
        public String connecting_device_wait = "Connecting device. Please wait...";
        public String finding_devices_failure = "Finding devices failure.";
        /**
         * Holds a %s placeholder that the caller must fill, for example
         * String.format(found_devices, 3) gives "Found 3 devices.".
         */
        public String found_devices = "Found %s devices.";
        public String transfer_book = "Offline Book Transfer";
        public String transfer_app = "Offline App Transfer";
        public String system_permission = "Allow app to read/write System settings. Necessary to create a Wifi Hotspot for Offline App Transfers";

        public String stop_sharing = "Do you want to stop sharing app?";
        public String exit_sharing = "Do you want to exit sharing app?";
        public String close_mobile_data_message = "It is highly recommend to turn off Mobile DATA before transferring the app. Receivers may inadvertently use mobile data if they're not turned off.";
        public String thats_ok = "That's OK";
        public String dont_ask_again = "Don't ask again";
        public String initializing_hotspot = "Initializing Wifi Hotspot...";
        public String hotspot_initialized = "Hotspot Initialized!!";
        public String app_transfer_desc = "To transfer the Let's Read app offline between devices:";
        public String open_wifi_settings = "On the other device, open WiFi settings and connect to:";
        public String enter_url = "Once connected, open the other device's browser and enter the below URL into the address bar:";
        /**
         * The escaped quotes appear as literal double quotes in the displayed text.
         */
        public String tap_transfer_app = "Tap on the \"Transfer App\" button and follow the device's instruction to install";
        public String turn_on_send_apk = "Turn ON 'Send App' to start App Sharing";
        public String no_receiver_connected = "No receivers connected yet!";
        public String enable_gps = "To transfer book or app, GPS should be enable. Do you want open GPS setting?";
        public String enable_app_setting = "To transfer book or app, all the permissions should be allowed. Do you want open App setting to enable permissions?";
        public String hotspot_not_supported = "Warning: Hotspot mode not supported!";
        /**
         * This status is a UI label inside the field set and is separate from
         * LocalisationText.status, so a top-level status key and one inside fields do not collide.
         */
        public String status = "Status: ";
        /**
         * Each "\n" is a line break, so "\n\n" leaves a blank line between the two paragraphs.
         */
        public String book_transfer_desc = "To transfer books offline between devices, both devices must have the Let's Read app installed, opened and be in \"Offline Book Transfer\".\n\nBoth devices must have WiFi turned on.";
        public String transferring = "Transferring";

        public String contributing_translators = "Contributing translators";

        /**
         * Emits only this field set as JSON, in the same shape Gson reads back into
         * LocalisationField.
         */
        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

}
