package org.daldarel.letsread.entities.rest;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.daldarel.letsread.LetsReadApplication;

public class CacheControlInterceptor implements Interceptor {

    /**
     * Response cache under the app cache directory, shared by the client built in RestAPI; 10 MiB
     * is 10 * 1024 * 1024 = 10485760 bytes.
     */
    public static Cache createCache() {
        File httpCacheDirectory = new File(LetsReadApplication.getInstance().getCacheDir(), "responses");
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        return new Cache(httpCacheDirectory, cacheSize);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // 60 * 60 * 24 * 28 = 2419200 seconds, so cached copies up to four weeks old are accepted
        // when offline; the request itself must say so, as the cache answers it before the network.
        int maxStale = 60 * 60 * 24 * 28; // tolerate 4-weeks stale
        boolean online = LetsReadApplication.getInstance().isNetworkAvailable();
        Request request = chain.request();
        if (!online) {
            request = request.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale).build();
        }
        // Headers are rewritten on the response after it returns, so they shape how the cache
        // stores it.
        Response response = chain.proceed(request);

        int maxAge = 60; // read from cache for 1 minute
        if (online) {
            return response.newBuilder()
                    .header("Cache-Control", "public, max-age=" + maxAge)
                    .build();
        }

        return response.newBuilder()
                .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                .build();
    }
}
