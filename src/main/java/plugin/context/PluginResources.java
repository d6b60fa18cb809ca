/*
 * Declares a Resources subclass that only passes its arguments on to Resources, so that its type
 * alone marks a context as backed by plugin resources.
 */
package plugin.context;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The Resources type of a plugin. PluginContextWrapper.wrapContext() takes a context backed by it as
 * already prepared.
 */
public class PluginResources extends Resources {
    public PluginResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }
}
