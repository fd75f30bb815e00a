/*
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula:videocache:2.7.1, jcenter only, not
 * served here), which serves videos through a loopback proxy that caches them on disk. This one caches
 * nothing: getProxyUrl returns the original URL, so players fetch it directly. The builder's settings
 * are kept for the record.
 */
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.FileNameGenerator;

public class HttpProxyCacheServer {
    private final FileNameGenerator fileNameGenerator;
    private final long maxCacheSize;

    public HttpProxyCacheServer(Context context) {
        this(new Builder(context));
    }

    private HttpProxyCacheServer(Builder builder) {
        fileNameGenerator = builder.fileNameGenerator;
        maxCacheSize = builder.maxCacheSize;
    }

    /**
     * Returns url unchanged here; AndroidVideoCache returns a loopback proxy URL that caches it.
     */
    public String getProxyUrl(String url) {
        return url;
    }

    public static final class Builder {
        private FileNameGenerator fileNameGenerator = url -> ProxyCacheUtils.computeMD5(url);
        private long maxCacheSize = 512 * 1024 * 1024;

        public Builder(Context context) {
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
