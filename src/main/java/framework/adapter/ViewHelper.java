/*
 * Wraps one root view, such as a list row, dialog content or custom view, and changes its child
 * views by id. getView finds each child with findViewById once and caches it. Every setter looks
 * its view up that way, casts it to the widget type it needs, applies one change and returns this
 * so calls chain. Most methods are further names that only forward to another method here. The
 * start-screen methods build an explicit Intent from a context and can finish the calling
 * activity.
 */
package framework.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Finds the views under one root (a list row or a screen) by id, caches them and sets their text,
 * images, visibility, state and listeners; it also starts screens.
 */
public class ViewHelper extends RecyclerView.ViewHolder {
    /**
     * Only found views are cached, so a missing id is searched again on each call; the cache is
     * never cleared.
     */
    private final SparseArray<View> views = new SparseArray<>();
    /**
     * The root's context; it resolves colour and drawable resources and is where
     * openActivity(Class) starts from.
     */
    private final Context context;

    public ViewHelper(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    /** A helper over the layout inflated on its own (a dialog's content). */
    public static ViewHelper create(Context context, int layoutId) {
        // Inflated without a parent, so the layout's root loses the layout params it declared;
        // that root becomes the helper's item view.
        return new ViewHelper(LayoutInflater.from(context).inflate(layoutId, null));
    }

    /** A helper over the parent once the layout is inflated into it (a custom view's content). */
    public static ViewHelper create(Context context, int layoutId, ViewGroup parent) {
        // Attaching to the parent returns the parent itself, so lookups search everything under
        // it, not only the inflated layout.
        return new ViewHelper(LayoutInflater.from(context).inflate(layoutId, parent, true));
    }

    public static ViewHelper inflate(Context context, int layoutId, ViewGroup parent) { return create(context, layoutId, parent); }

    /**
     * V is unchecked, so a wrong type fails with ClassCastException where the result is used; an
     * unknown id yields null, which the setters below dereference with NullPointerException.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            if (view != null) views.put(id, view);
        }
        return (V) view;
    }

    /**
     * getItemView, getConvertView and getRootView all return the same root.
     */
    public View getItemView() { return itemView; }

    public View getConvertView() { return itemView; }

    public View getRootView() { return itemView; }

    /**
     * Each TextView setter casts, so it throws ClassCastException on any other view type.
     */
    public ViewHelper setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    /** Sets the text of a string resource. */
    public ViewHelper setText(int id, int res) { return setTextRes(id, res); }

    /**
     * An int is always taken as a string resource id, never as text to show; setText(int, int)
     * lands here too.
     */
    public ViewHelper setTextRes(int id, int res) {
        ((TextView) getView(id)).setText(res);
        return this;
    }

    public String getText(int id) { return ((TextView) getView(id)).getText().toString(); }

    public ViewHelper setHint(int id, CharSequence hint) {
        ((TextView) getView(id)).setHint(hint);
        return this;
    }

    public ViewHelper setTextColor(int id, int color) {
        ((TextView) getView(id)).setTextColor(color);
        return this;
    }

    public ViewHelper setTextColor(int id, ColorStateList colors) { return setTextColors(id, colors); }

    /**
     * The colour resource is resolved against the root's context into one colour value.
     */
    public ViewHelper setTextColorRes(int id, int res) { return setTextColor(id, ContextCompat.getColor(context, res)); }

    public ViewHelper setTextColors(int id, ColorStateList colors) {
        ((TextView) getView(id)).setTextColor(colors);
        return this;
    }

    /**
     * TextView.setTextSize(float) takes the size in sp.
     */
    public ViewHelper setTextSize(int id, float size) {
        ((TextView) getView(id)).setTextSize(size);
        return this;
    }

    public ViewHelper setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
        return this;
    }

    /** Shows the view, or hides it (GONE). */
    public ViewHelper setVisible(int id, boolean visible) { return setVisibility(id, visible ? View.VISIBLE : View.GONE); }

    /**
     * setVisibility(int, boolean), setViewVisible and setShow all forward to setVisible, so false
     * means GONE, not INVISIBLE.
     */
    public ViewHelper setVisibility(int id, boolean visible) { return setVisible(id, visible); }

    public ViewHelper setViewVisible(int id, boolean visible) { return setVisible(id, visible); }

    public ViewHelper setShow(int id, boolean visible) { return setVisible(id, visible); }

    /**
     * Always GONE; the two-argument form below shows the view when gone is false.
     */
    public ViewHelper setGone(int id) { return setVisibility(id, View.GONE); }

    /** Hides the view (GONE) when gone is true, else shows it. */
    public ViewHelper setGone(int id, boolean gone) { return setVisible(id, !gone); }

    /** Makes the view INVISIBLE when invisible is true, else shows it. */
    public ViewHelper setInvisible(int id, boolean invisible) {
        return setVisibility(id, invisible ? View.INVISIBLE : View.VISIBLE);
    }

    public ViewHelper setImageResource(int id, int res) {
        ((ImageView) getView(id)).setImageResource(res);
        return this;
    }

    public ViewHelper setImageRes(int id, int res) { return setImageResource(id, res); }

    /**
     * Sets the resource exactly as setImageResource does.
     */
    public ViewHelper setGif(int id, int res) { return setImageResource(id, res); }

    /** On an ImageView its picture; on a text button (NavView's CheckBoxes) the icon above the text. */
    public ViewHelper setImageDrawable(int id, Drawable drawable) {
        View view = getView(id);
        // Anything that is not an ImageView is cast to TextView, so other views throw
        // ClassCastException.
        if (view instanceof ImageView) ((ImageView) view).setImageDrawable(drawable);
        else ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        return this;
    }

    public ViewHelper setImageBitmap(int id, Bitmap bitmap) {
        ((ImageView) getView(id)).setImageBitmap(bitmap);
        return this;
    }

    public ViewHelper setBackgroundRes(int id, int res) {
        getView(id).setBackgroundResource(res);
        return this;
    }

    /**
     * setBackgroundResource and the int form of setBackground forward to setBackgroundRes.
     */
    public ViewHelper setBackgroundResource(int id, int res) { return setBackgroundRes(id, res); }

    public ViewHelper setBackground(int id, int res) { return setBackgroundRes(id, res); }

    public ViewHelper setBackground(int id, Drawable drawable) {
        getView(id).setBackground(drawable);
        return this;
    }

    public ViewHelper setBackgroundColor(int id, int color) {
        getView(id).setBackgroundColor(color);
        return this;
    }

    /**
     * The resource is resolved like setTextColorRes before being set.
     */
    public ViewHelper setBackgroundColorRes(int id, int res) { return setBackgroundColor(id, ContextCompat.getColor(context, res)); }

    /** Sets an image view's drawable or a text view's background. */
    public ViewHelper setDrawable(int id, Drawable drawable) {
        View view = getView(id);
        // Every view other than an ImageView, not just text views, gets the drawable as its
        // background.
        if (view instanceof ImageView) ((ImageView) view).setImageDrawable(drawable);
        else view.setBackground(drawable);
        return this;
    }

    /**
     * Loaded with ContextCompat against the root's context, then placed as setDrawable(int,
     * Drawable) does.
     */
    public ViewHelper setDrawable(int id, int res) { return setDrawable(id, ContextCompat.getDrawable(context, res)); }

    /**
     * The four ints are drawable resource ids for left, top, right and bottom, with 0 for none.
     */
    public ViewHelper setDrawable(int id, int left, int top, int right, int bottom) { return setDrawableLeft(id, left, top, right, bottom); }

    /**
     * Despite the name, sets all four sides.
     */
    public ViewHelper setDrawableLeft(int id, int left, int top, int right, int bottom) {
        ((TextView) getView(id)).setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        return this;
    }

    /** Puts the drawable at the right of a text view (null clears it). */
    public ViewHelper setCompoundDrawable(int id, Drawable drawable) {
        ((TextView) getView(id)).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        return this;
    }

    public ViewHelper setTextDrawable(int id, Drawable drawable) { return setCompoundDrawable(id, drawable); }

    /**
     * Removes the drawables on all four sides.
     */
    public ViewHelper clearDrawable(int id) {
        ((TextView) getView(id)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        return this;
    }

    public ViewHelper clearCompoundDrawable(int id) { return clearDrawable(id); }

    /** Puts the icon above a text view's text. */
    public ViewHelper setIcon(int id, Drawable drawable) {
        ((TextView) getView(id)).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        return this;
    }

    public ViewHelper setChecked(int id, boolean checked) {
        View view = getView(id);
        // Views that are not CompoundButtons get the selected state instead, which state_selected
        // selectors react to.
        if (view instanceof CompoundButton) ((CompoundButton) view).setChecked(checked);
        else view.setSelected(checked);
        return this;
    }

    public ViewHelper setSelected(int id, boolean selected) {
        getView(id).setSelected(selected);
        return this;
    }

    public ViewHelper setEnabled(int id, boolean enabled) {
        getView(id).setEnabled(enabled);
        return this;
    }

    public ViewHelper setProgress(int id, int progress) {
        ((ProgressBar) getView(id)).setProgress(progress);
        return this;
    }

    /**
     * Max goes first because setProgress clamps to the current max: with max 100, progress 150
     * under a new max of 200 would otherwise end at 100.
     */
    public ViewHelper setProgress(int id, int progress, int max) {
        ((ProgressBar) getView(id)).setMax(max);
        return setProgress(id, progress);
    }

    public ViewHelper updateProgress(int id, int progress, int max) { return setProgress(id, progress, max); }

    /**
     * Same as two-argument setProgress; the max is unchanged.
     */
    public ViewHelper resetProgress(int id, int progress) { return setProgress(id, progress); }

    public ViewHelper setMax(int id, int max) {
        ((ProgressBar) getView(id)).setMax(max);
        return this;
    }

    /**
     * A null listener clears the click handler; a non-null one also makes the view clickable.
     */
    public ViewHelper setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }

    /**
     * setClickListener, setOnClick and setClick only forward to setOnClickListener.
     */
    public ViewHelper setClickListener(int id, View.OnClickListener listener) { return setOnClickListener(id, listener); }

    public ViewHelper setOnClick(int id, View.OnClickListener listener) { return setOnClickListener(id, listener); }

    public ViewHelper setClick(int id, View.OnClickListener listener) { return setOnClickListener(id, listener); }

    public ViewHelper setOnLongClickListener(int id, View.OnLongClickListener listener) {
        getView(id).setOnLongClickListener(listener);
        return this;
    }

    public ViewHelper setOnLongClick(int id, View.OnLongClickListener listener) { return setOnLongClickListener(id, listener); }

    public ViewHelper setOnTouchListener(int id, View.OnTouchListener listener) {
        getView(id).setOnTouchListener(listener);
        return this;
    }

    public ViewHelper setOnCheckedChangeListener(int id, CompoundButton.OnCheckedChangeListener listener) {
        ((CompoundButton) getView(id)).setOnCheckedChangeListener(listener);
        return this;
    }

    /** For a RadioGroup (varargs, so that a lambda picks the CompoundButton form). */
    public ViewHelper setOnCheckedChangeListener(int id, android.widget.RadioGroup.OnCheckedChangeListener... listener) {
        ((android.widget.RadioGroup) getView(id)).setOnCheckedChangeListener(listener[0]);
        return this;
    }

    /** Starts the screen; finishes the calling activity when finish is true. */
    public void startActivity(Context from, Class<?> target, boolean finish) {
        from.startActivity(new Intent(from, target));
        // finish has effect only when from is an Activity; for other contexts the screen just
        // starts.
        if (finish && from instanceof Activity) ((Activity) from).finish();
    }

    public void startActivity(Context from, Class<?> target) { startActivity(from, target, false); }

    /**
     * Starts from the root's context and never finishes it.
     */
    public void openActivity(Class<?> target) { startActivity(context, target, false); }

    /**
     * openActivity, jumpTo, jump, launchActivity and startPage all forward to startActivity with
     * the same arguments, finish defaulting to false.
     */
    public void openActivity(Context from, Class<?> target) { startActivity(from, target, false); }

    public void openActivity(Context from, Class<?> target, boolean finish) { startActivity(from, target, finish); }

    public void jumpTo(Context from, Class<?> target, boolean finish) { startActivity(from, target, finish); }

    public void jump(Context from, Class<?> target, boolean finish) { startActivity(from, target, finish); }

    public void launchActivity(Context from, Class<?> target) { startActivity(from, target, false); }

    public void launchActivity(Context from, Class<?> target, boolean finish) { startActivity(from, target, finish); }

    public void startPage(Context from, Class<?> target) { startActivity(from, target, false); }

    public void startPage(Context from, Class<?> target, boolean finish) { startActivity(from, target, finish); }
}
