/*
 * Cache key for a URL given either as a string or as a URL object, paired with Glide's default
 * headers. getCacheKey supplies the string form used for equality, hashing, toString and the
 * digest, so two keys match when their strings and headers match. toUrl builds an encoded URL on
 * first use and caches it. The digest bytes and the hash are likewise computed once.
 */
package model.loader;

import android.net.Uri;
import android.text.TextUtils;

import app.util.MediaUtils;

import app.cache.Key;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;

public final class UrlKey implements Key {
    /**
     * Cached digest bytes; volatile so another thread sees the filled array.
     */
    private volatile byte[] bytes;
    private final com.bumptech.glide.load.model.Headers headers;
    private int hash;
    private final String stringValue;
    private String stringUrl;
    private final URL urlValue;
    private URL url;

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        // The first call encodes the cache key in Key.CHARSET, and later calls reuse the bytes.
        if (this.bytes == null) {
            this.bytes = getCacheKey().getBytes(Key.CHARSET);
        }
        messageDigest.update(this.bytes);
    }

    public final URL toUrl() throws MalformedURLException {
        if (this.url == null) {
            // Prefers the string form, falling back to the URL object only when no string was
            // given.
            if (TextUtils.isEmpty(this.stringUrl)) {
                String str = this.stringValue;
                if (TextUtils.isEmpty(str)) {
                    URL uRL = this.urlValue;
                    MediaUtils.checkNotNull(uRL);
                    str = uRL.toString();
                }
                // Uri.encode keeps the listed characters, so separators and existing %-escapes
                // survive while spaces and other characters are percent-encoded; for example "a
                // b/c" becomes "a%20b/c".
                this.stringUrl = Uri.encode(str, "@#&=*+-_.,:!?()/~'%;$");
            }
            this.url = new URL(this.stringUrl);
        }
        return this.url;
    }

    public UrlKey(URL url) {
        com.bumptech.glide.load.model.Headers backClickListener = com.bumptech.glide.load.model.Headers.DEFAULT;
        MediaUtils.checkNotNull(url);
        this.urlValue = url;
        this.stringValue = null;
        MediaUtils.checkNotNull(backClickListener);
        this.headers = backClickListener;
    }

    public final String getCacheKey() {
        String str = this.stringValue;
        if (str == null) {
            URL uRL = this.urlValue;
            MediaUtils.checkNotNull(uRL);
            str = uRL.toString();
        }
        return str;
    }

    public final Map getHeaders() {
        return this.headers.getHeaders();
    }

    @Override
    public final boolean equals(Object obj) {
        // Also false for null, since instanceof fails.
        if (!(obj instanceof UrlKey)) {
            return false;
        }
        UrlKey urlKey = (UrlKey) obj;
        if (getCacheKey().equals(urlKey.getCacheKey()) && this.headers.equals(urlKey.headers)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Zero means not yet computed; a key whose real hash is 0 is simply recomputed on each
        // call, with the same result.
        if (this.hash == 0) {
            this.hash = getCacheKey().hashCode();
            // Mixes in the headers, so keys with the same URL but different headers usually hash
            // apart.
            this.hash = (this.hash * 31) + this.headers.hashCode();
        }
        return this.hash;
    }

    @Override
    public final String toString() {
        return getCacheKey();
    }

    public UrlKey(String str) {
        com.bumptech.glide.load.model.Headers backClickListener = com.bumptech.glide.load.model.Headers.DEFAULT;
        this.urlValue = null;
        // Null or empty strings are refused, so a string-built key never has an empty cache key.
        boolean isEmpty = TextUtils.isEmpty(str);
        if (isEmpty) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        this.stringValue = str;
        MediaUtils.checkNotNull(backClickListener);
        this.headers = backClickListener;
    }
}
