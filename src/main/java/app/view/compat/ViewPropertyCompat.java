package app.view.compat;

import android.view.View;

import app.view.compat.proxy.ViewPropertyProxy;

/**
 * View properties compat layer.
 */
public final class ViewPropertyCompat {
    /**
     * @param view  any view
     * @param alpha the opacity of the view
     */
    public static void setAlpha(View view, float alpha) {
        // ViewPropertyProxy.required is read on every call, so a change to it affects the next
        // call. When it is false, the value goes straight to the View setter.
        if (ViewPropertyProxy.required) ViewPropertyProxy.wrap(view).setAlpha(alpha);
        else LegacyViewPropertyImpl.setAlpha(view, alpha);
    }

    /**
     * Same choice between the proxy and the direct setter as setAlpha, applied to the pivot X.
     */
    public static void setPivotX(View view, float pivotX) {
        if (ViewPropertyProxy.required) ViewPropertyProxy.wrap(view).setPivotX(pivotX);
        else LegacyViewPropertyImpl.setPivotX(view, pivotX);
    }

    /**
     * Same choice between the proxy and the direct setter, applied to the pivot Y.
     */
    public static void setPivotY(View view, float pivotY) {
        if (ViewPropertyProxy.required) ViewPropertyProxy.wrap(view).setPivotY(pivotY);
        else LegacyViewPropertyImpl.setPivotY(view, pivotY);
    }

    /**
     * Same choice between the proxy and the direct setter, applied to translation X.
     */
    public static void setTranslationX(View view, float translationX) {
        if (ViewPropertyProxy.required) ViewPropertyProxy.wrap(view).setTranslationX(translationX);
        else LegacyViewPropertyImpl.setTranslationX(view, translationX);
    }

    /**
     * Each method hands the value unchanged to the matching View setter.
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
