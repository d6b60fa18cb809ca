/*
 * Wraps another Resources, sharing its assets, metrics and configuration.
 */
package com.bytedance.frameworks.plugin.core.res;

import android.content.res.Resources;

/**
 * Stand-in for the plugin framework's MiraResourcesWrapper, which no registry serves: a Resources
 * built around another Resources, with only the member that PluginContextWrapper calls.
 */
public class MiraResourcesWrapper extends Resources {
    private final Resources resources;

    public MiraResourcesWrapper(Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        this.resources = resources;
    }

    /**
     * Returns the Resources this wrapper was built around.
     */
    public Resources getResources() {
        return resources;
    }
}
