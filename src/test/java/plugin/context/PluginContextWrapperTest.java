/*
 * Runs under Robolectric against the real application context to check that a PluginContextWrapper
 * subclass serves resources and theme from its own fields, falling back to the base context for
 * the theme. It also checks which contexts make wrapContext() run the one-time plugin set-up, read
 * through PluginResourceHelper.initialized.
 */
package plugin.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.TypedValue;

import com.bytedance.frameworks.plugin.core.res.MiraResourcesWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginContextWrapperTest {
    /** A caller's wrapper, as a plugin host would write it. */
    static class HostContext extends PluginContextWrapper {
        HostContext(Context base) {
            // The base context set here is what getTheme() and getPackageName() fall back to.
            attachBaseContext(base);
        }
    }

    private Context app;
    private Resources appResources;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        appResources = app.getResources();
        // The flag is static and outlives each test, so without this reset an earlier
        // wrapContext() call would make later assertions about it pass or fail wrongly.
        PluginResourceHelper.initialized = false;
    }

    @Test
    public void resourcesAndAssetsComeFromItsOwnField() {
        // This base returns null assets, so matching resources.getAssets() below shows the assets
        // come from the resources field and not from the base.
        HostContext context = new HostContext(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return null;
            }
        });
        // With the resources field unset, getResources() gives null instead of falling back to the
        // base's resources.
        assertNull(context.getResources());

        PluginResources resources = newPluginResources();
        context.resources = resources;
        assertSame(resources, context.getResources());
        assertSame(resources.getAssets(), context.getAssets());
        assertEquals(app.getPackageName(), context.getPackageName());
    }

    @Test
    public void themeComesFromItsOwnFieldElseFromTheBaseContext() {
        HostContext context = new HostContext(app);
        assertSame(app.getTheme(), context.getTheme());
        // With no theme field set, setTheme changes the base application's theme, which is why the
        // check reads app.getTheme().
        context.setTheme(android.R.style.Theme_Material_Light);
        assertTrue(isLight(app.getTheme()));

        Resources.Theme theme = appResources.newTheme();
        // Once the field is set, both getTheme and setTheme use it instead of the base.
        context.theme = theme;
        assertSame(theme, context.getTheme());
        context.setTheme(android.R.style.Theme_Material_Light);
        assertTrue(isLight(theme));
        // Applying a second style to the same theme turns isLightTheme off again, so each setTheme
        // call takes effect.
        context.setTheme(android.R.style.Theme_Material);
        assertFalse(isLight(theme));
    }

    @Test
    public void wrapContextReturnsItsArgumentAndInitializesPluginSupport() {
        assertSame(app, PluginContextWrapper.wrapContext(app));
        assertTrue(PluginResourceHelper.initialized);
    }

    @Test
    public void wrapContextInitializesOnlyForContextsWithoutPluginResources() {
        HostContext host = new HostContext(app);
        HostContext hostWithMira = new HostContext(app);
        hostWithMira.resources = new MiraResourcesWrapper(appResources);
        PluginResources plugin = newPluginResources();
        PluginResourceHelper helper = new PluginResourceHelper(
                appResources.getAssets(), appResources.getDisplayMetrics(), appResources.getConfiguration());
        // Prepared means any HostContext, whatever its field holds, or a context whose resources
        // are PluginResources or PluginResourceHelper, either directly or inside one
        // MiraResourcesWrapper.
        Context[] prepared = {host, hostWithMira, withResources(plugin), withResources(helper),
                withResources(new MiraResourcesWrapper(plugin)), withResources(new MiraResourcesWrapper(helper))};
        for (Context context : prepared) {
            assertSame(context, PluginContextWrapper.wrapContext(context));
            assertFalse(PluginResourceHelper.initialized);
        }

        // A Mira wrapper around ordinary resources, and null resources, both count as unprepared.
        Context[] unprepared = {withResources(new MiraResourcesWrapper(appResources)), withResources(null)};
        for (Context context : unprepared) {
            // Reset on each pass so that each context shows on its own that it triggers the
            // set-up.
            PluginResourceHelper.initialized = false;
            assertSame(context, PluginContextWrapper.wrapContext(context));
            assertTrue(PluginResourceHelper.initialized);
        }
    }

    private PluginResources newPluginResources() {
        return new PluginResources(
                appResources.getAssets(), appResources.getDisplayMetrics(), appResources.getConfiguration());
    }

    /**
     * Overrides only getResources, so any value, including null, can be handed to wrapContext.
     */
    private Context withResources(Resources resources) {
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    private static boolean isLight(Resources.Theme theme) {
        TypedValue value = new TypedValue();
        theme.resolveAttribute(android.R.attr.isLightTheme, value, true);
        // The resolved boolean attribute is nonzero when the theme is light.
        return value.data != 0;
    }
}
