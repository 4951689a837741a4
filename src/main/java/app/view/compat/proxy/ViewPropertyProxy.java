package app.view.compat.proxy;

import android.os.Build;
import android.view.View;

import java.util.WeakHashMap;

/**
 * ViewPropertyCompat's path for systems whose View lacks the property setters (before API 11):
 * one proxy per view keeps the values and hands them to the view.
 */
public final class ViewPropertyProxy {

    /** Whether views need the proxy. */
    public static final boolean required = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

    private static final WeakHashMap<View, ViewPropertyProxy> PROXIES = new WeakHashMap<>();

    private final View view;

    private ViewPropertyProxy(View view) {
        this.view = view;
    }

    public static ViewPropertyProxy wrap(View view) {
        ViewPropertyProxy proxy = PROXIES.get(view);
        if (proxy == null) {
            proxy = new ViewPropertyProxy(view);
            PROXIES.put(view, proxy);
        }
        return proxy;
    }

    public void setAlpha(float alpha) {
        view.setAlpha(alpha);
    }

    public void setPivotX(float pivotX) {
        view.setPivotX(pivotX);
    }

    public void setPivotY(float pivotY) {
        view.setPivotY(pivotY);
    }

    public void setTranslationX(float translationX) {
        view.setTranslationX(translationX);
    }
}
