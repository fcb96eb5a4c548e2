/*
 * A Callable that fetches the app wall's version text over HTTP and parses it into a
 * GiftVersionInfo. An invalid address config returns null without making a request.
 */
package request;

import app.gift.WallUrlConfig;

import http.fetch.FetchRequest;
import http.fetch.HttpExecutor;

import model.GiftVersionInfo;

import retry.RetryPolicy;

import java.util.concurrent.Callable;

/**
 * Asks the app wall for its current version; the answer is a GiftVersionInfo or null.
 */
public final class AppWallRequest implements Callable<Object> {
    private final WallUrlConfig url;
    private final String tag;

    public AppWallRequest(WallUrlConfig url, Object tag) {
        this.url = url;
        // The tag is turned into a string once; a null tag stays null.
        this.tag = tag == null ? null : tag.toString();
    }

    @Override
    public Object call() {
        if (!url.isValid()) {
            return null;
        }
        // RetryPolicy(3) reads the body, and a null body after three failed reads is handed on to
        // the parser.
        Object text = HttpExecutor.execute(new FetchRequest(url.getVersionUrl(tag), 15000, 30000, new RetryPolicy(3)));
        return GiftVersionInfo.parse((String) text);
    }
}
