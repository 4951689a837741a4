/*
 * Static setters for alpha, pivot and X translation that go through the NineOldAndroids
 * AnimatorProxy wrapper when AnimatorProxy.NEEDS_PROXY is true. Otherwise they call the View's own
 * setter through LegacyViewPropertyImpl. The library sets that flag on platform versions before
 * API level 11, where View lacks these properties, so callers can use one call on every version.
 */
package app.view.compat;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * View properties compat layer.
 */
public final class ViewPropertyCompat {
    /**
     * @param view  any view
     * @param alpha the opacity of the view
     */
    public static void setAlpha(View view, float alpha) {
        // When AnimatorProxy.NEEDS_PROXY is false, the value goes straight to the View setter.
        if (AnimatorProxy.NEEDS_PROXY) AnimatorProxy.wrap(view).setAlpha(alpha);
        else LegacyViewPropertyImpl.setAlpha(view, alpha);
    }

    /**
     * The pivot is in pixels from the view's left edge and is the centre used for scaling and
     * rotation.
     */
    public static void setPivotX(View view, float pivotX) {
        if (AnimatorProxy.NEEDS_PROXY) AnimatorProxy.wrap(view).setPivotX(pivotX);
        else LegacyViewPropertyImpl.setPivotX(view, pivotX);
    }

    public static void setPivotY(View view, float pivotY) {
        if (AnimatorProxy.NEEDS_PROXY) AnimatorProxy.wrap(view).setPivotY(pivotY);
        else LegacyViewPropertyImpl.setPivotY(view, pivotY);
    }

    /**
     * The translation is a pixel offset added to the view's laid-out left position; for example,
     * left 40 and translationX 10 draw the view at 50.
     */
    public static void setTranslationX(View view, float translationX) {
        if (AnimatorProxy.NEEDS_PROXY) AnimatorProxy.wrap(view).setTranslationX(translationX);
        else LegacyViewPropertyImpl.setTranslationX(view, translationX);
    }

    /**
     * Direct calls to the View setters, which exist from API level 11; the outer methods use them
     * only when no proxy is needed.
     */
    public static final class LegacyViewPropertyImpl {
        public static void setAlpha(View view, float alpha) {
            view.setAlpha(alpha);
        }

        public static void setPivotX(View view, float pivotX) {
            view.setPivotX(pivotX);
        }

        public static void setPivotY(View view, float pivotY) {
            view.setPivotY(pivotY);
        }

        public static void setTranslationX(View view, float translationX) {
            view.setTranslationX(translationX);
        }
    }
}
