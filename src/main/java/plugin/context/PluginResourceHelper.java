/*
 * Supplies a Resources subclass and a once-only static flag that ensureInitialized() sets under
 * PluginContextWrapper.LOCK; the tests clear and read this flag to see whether wrapContext() ran
 * the set-up.
 */
package plugin.context;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * A Resources type that PluginContextWrapper.wrapContext() takes as already prepared, and the holder
 * of the one-time set-up of plugin resource support.
 */
public class PluginResourceHelper extends Resources {
    /**
     * Set by the first ensureInitialized() call; guarded by PluginContextWrapper.LOCK.
     */
    static boolean initialized;

    public PluginResourceHelper(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }

    /**
     * Runs the set-up once; later calls do nothing.
     */
    public static void ensureInitialized() {
        // Holding the shared lock makes the check and the set one step, so two racing callers
        // cannot both see false.
        synchronized (PluginContextWrapper.LOCK) {
            if (!initialized) {
                initialized = true;
            }
        }
    }
}
