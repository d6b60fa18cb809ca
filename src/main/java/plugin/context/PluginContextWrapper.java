/*
 * Gives plugin code a Context whose resources, assets and theme come from fields set on the object
 * rather than from a base context, and decides whether a given Context needs plugin resource
 * setup. The getters read the public resources and theme fields, so those must be assigned before
 * use. getAssets always goes through resources, and getTheme and setTheme use the theme field when
 * it is set and fall back to ContextWrapper otherwise. wrapContext always returns the Context it
 * was given. It only calls PluginResourceHelper.ensureInitialized when the Context is not a
 * PluginContextWrapper and its resources are not a plugin type, either directly or inside a
 * MiraResourcesWrapper.
 */
package plugin.context;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.bytedance.frameworks.plugin.core.res.MiraResourcesWrapper;

/**
 * Built with no base context, so any ContextWrapper method not overridden here delegates to a null
 * base and throws until a subclass attaches one through attachBaseContext.
 */
public class PluginContextWrapper extends ContextWrapper {
    /**
     * One instance shared by every wrapper and every thread, because the field is static and
     * final; as a plain Object it holds no state beyond its monitor.
     */
    public static final Object LOCK = new Object();

    /**
     * Backs both getResources and getAssets. While it is null, getAssets throws a
     * NullPointerException and getResources returns null, which makes the type tests in
     * wrapContext fail for this object.
     */
    public Resources resources;
    /**
     * When null, theme handling falls back to the ContextWrapper base, which needs an attached
     * base context. When set, it is returned directly and styles are applied onto it.
     */
    public Resources.Theme theme;

    /**
     * Protected, so only subclasses or code in this package can create one. Passing null leaves
     * the base unset, so a later attachBaseContext call can still supply one exactly once.
     */
    protected PluginContextWrapper() {
        super(null);
    }

    @Override
    public AssetManager getAssets() {
        // Assets come from the same Resources object that getResources returns, so asset and
        // resource lookups stay consistent. The resources field must be set first.
        return resources.getAssets();
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    @Override
    public Resources.Theme getTheme() {
        // Example: with theme assigned, every call returns that same Theme object. With theme
        // null, the result is whatever the base context gives, which needs a base to be attached.
        return theme == null ? super.getTheme() : theme;
    }

    @Override
    public void setTheme(int style) {
        // Chooses the target by the same null test as getTheme, so a style set here is always
        // visible through the next getTheme call.
        if (theme == null) {
            super.setTheme(style);
        } else {
            // The true flag forces the style's values to replace attributes already in the theme.
            // For example, if the theme holds one color for an attribute and the style sets
            // another, the style's color wins. Styles applied in sequence stack, with later ones
            // overriding earlier ones.
            theme.applyStyle(style, true);
        }
    }

    public static Context wrapContext(@NonNull Context base) {

        // Each block applies one rule. If base is a PluginContextWrapper or its
        // MiraResourcesWrapper wraps a PluginResources or PluginResourceHelper, the method returns
        // at once. Otherwise control falls through to the next block.
        if (base.getResources() instanceof MiraResourcesWrapper) {
            // For a PluginContextWrapper, getResources is the override that returns the resources
            // field, so reaching here means that field holds a MiraResourcesWrapper.
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                // The cast makes a fresh getResources call and relies on it returning the object
                // just tested. That holds for the field-backed override in this class.
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                // Both operands call the inner getResources separately. A null inner result fails
                // both tests and falls through without an exception.
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                // Example: an Activity whose getResources returns a
                                // MiraResourcesWrapper around a PluginResources stops here in the
                                // first block, and ensureInitialized is never called.
                                return base;
                            }
            }

        }

        // Reached only when the block above did not return. It repeats the same test on a new
        // getResources call.
        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        // Example: a Context backed by ordinary Resources fails the outer instanceof in every
        // block, so it never reaches the cast and goes straight down to the final check.
        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        // Example: a MiraResourcesWrapper around some other Resources class enters the else
        // branch, fails both inner tests and continues down.
        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        // None of these blocks changes any state. Each one either returns base or lets control
        // pass on unchanged.
        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        // The inner tests use instanceof, so subclasses of PluginResources or PluginResourceHelper
        // match as well as the exact types.
        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        // Example: a PluginContextWrapper whose resources field is still null gets null from
        // getResources, fails here in every block, and is returned later by the first operand of
        // the final check.
        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        // The PluginContextWrapper test comes before the cast, so a PluginContextWrapper never has
        // its wrapped resources examined.
        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        // Each block calls base.getResources at least once, and up to four times when the outer
        // test matches but the inner tests fail.
        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        // A match here needs the MiraResourcesWrapper layer. Plugin resources that are not wrapped
        // are handled only by the direct check after the chain.
        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        // Example: a plain Resources inside a MiraResourcesWrapper, on a context that is not a
        // PluginContextWrapper, fails every inner test down the whole chain.
        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        // As with the blocks above, a match returns base unchanged, so a match and a fall-through
        // differ only in whether ensureInitialized runs later.
        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        // Last of the wrapped-resources tests. After it, only the direct type check decides
        // whether initialization is skipped.
        if (base.getResources() instanceof MiraResourcesWrapper) {
            if (base instanceof PluginContextWrapper) {
                return base;
            } else {
                MiraResourcesWrapper resWrapper = (MiraResourcesWrapper) base.getResources();
                if (resWrapper.getResources() instanceof PluginResources || resWrapper.getResources() instanceof PluginResourceHelper) {
                                return base;
                            }
            }

        }

        // Tests the resources without the MiraResourcesWrapper layer. Example: a
        // PluginContextWrapper with any resources, or a context whose getResources returns a
        // PluginResources directly, returns here without initialization.
        if (base instanceof PluginContextWrapper || base.getResources() instanceof PluginResources || base.getResources() instanceof PluginResourceHelper) {
            return base;
        }
        // Reached only when no test above matched, such as a context backed by ordinary Resources.
        // This is the method's only side effect, and what it does is defined in
        // PluginResourceHelper.
        PluginResourceHelper.ensureInitialized();
        // The same object comes back whether or not initialization ran, so callers cannot tell the
        // two paths apart from the return value.
        return base;
    }

}
