package request;

import android.app.Application;
import android.content.Context;

import app.gift.WallUrlConfig;

/**
 * What the gift loaders need: the application, the app wall and game wall addresses (from
 * pop.properties and pop_game.properties) and the tag sent with each request (the region).
 */
public final class GiftRequestContext {
    private Application application;
    private Object popProperties;
    private Object gameProperties;
    private String region;

    public final void setApplication(Application application) {
        this.application = application;
    }

    public final void setPopProperties(Object properties) {
        this.popProperties = properties;
    }

    public final void setGameProperties(Object properties) {
        this.gameProperties = properties;
    }

    public final void setRegion(String region) {
        this.region = region;
    }

    public final Context getContext() {
        return application;
    }

    public final String getTag() {
        return region;
    }

    public final WallUrlConfig getAppWallUrl() {
        return new WallUrlConfig(popProperties, region);
    }

    public final WallUrlConfig getGameWallUrl() {
        return new WallUrlConfig(gameProperties, region);
    }
}
