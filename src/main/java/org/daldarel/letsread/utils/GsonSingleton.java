/*
 * Hands out one lazily created Gson with default settings, shared by every caller in these files.
 */
package org.daldarel.letsread.utils;

import com.google.gson.Gson;

public class GsonSingleton {

    private GsonSingleton() {

    }

    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
