/*
 * Forwards each configuration change this view receives to one optional listener, after
 * FrameLayout's own handling has run. With no listener set, the change is only handled by the
 * superclass.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.configuration.ConfigurationListener;

/**
 * A FrameLayout that passes its configuration changes on to a listener.
 */
public class ConfigurationFrameLayout extends FrameLayout {
    /**
     * At most one listener is held; setting another replaces it, and null turns forwarding off.
     */
    private ConfigurationListener listener;

    public ConfigurationFrameLayout(Context context) {
        super(context);
    }

    public ConfigurationFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConfigurationListener(ConfigurationListener listener) {
        this.listener = listener;
    }

    /**
     * Has the same effect as setConfigurationListener, to which it delegates.
     */
    public void a(ConfigurationListener listener) {
        setConfigurationListener(listener);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The superclass has already handled the change by the time the listener is called.
        if (listener != null) {
            listener.onConfigurationChanged(newConfig);
        }
    }
}
