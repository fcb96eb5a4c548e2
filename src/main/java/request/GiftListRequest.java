/*
 * A Callable that fetches a wall's gift list for one version and parses it into a GiftLoadResult
 * together with that version as a number. An invalid address config returns null without a
 * request.
 */
package request;

import app.gift.WallUrlConfig;

import http.fetch.FetchRequest;
import http.fetch.HttpExecutor;

import model.GiftLoadResult;

import retry.RetryPolicy;

import java.util.concurrent.Callable;

/**
 * Fetches a wall's gift list for one version; the answer is a GiftLoadResult or null.
 */
public final class GiftListRequest implements Callable<Object> {
    private final WallUrlConfig url;
    private final String tag;
    private final String version;

    public GiftListRequest(WallUrlConfig url, Object tag, String version) {
        this.url = url;
        this.tag = tag == null ? null : tag.toString();
        this.version = version;
    }

    @Override
    public Object call() {
        if (!url.isValid()) {
            return null;
        }
        // The version string goes into the URL as given, even when it is not numeric.
        Object text = HttpExecutor.execute(new FetchRequest(url.getListUrl(tag, version), 15000, 30000, new RetryPolicy(3)));
        int listVersion;
        try {
            // A non-numeric or null version parses as 0, for example "12" gives 12 but "abc" gives
            // 0.
            listVersion = Integer.parseInt(version);
        } catch (Exception e) {
            listVersion = 0;
        }
        return GiftLoadResult.parse((String) text, listVersion);
    }
}
