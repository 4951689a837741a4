/*
 * Final subclass of Glide's RequestOptions whose option methods, together with lock and autoClone,
 * re-declare their return type as GlideRequestOptions. Configured options can then be chained and
 * kept in a field without casting. Every method forwards to RequestOptions, and the class holds no
 * state of its own. applyOptions gives callers a second way to merge options, beside the apply
 * override.
 */
package app.print.ui;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each override calls the superclass and casts the result to this class, so chained calls keep
 * this subclass; a superclass result of any other type throws ClassCastException.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * After lock, Glide throws IllegalStateException on any later change to this object, which
     * lets a shared set of options be guarded against edits.
     */
    @Override
    public GlideRequestOptions lock() {
        return (GlideRequestOptions) super.lock();
    }

    @Override
    public GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @Override
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @Override
    public GlideRequestOptions apply(BaseRequestOptions options) {
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    /**
     * Marks these options so that each later change in Glide returns a modified copy and leaves
     * this object untouched. Callers must therefore chain on the returned value; calling
     * centerCrop() on its own and ignoring the result changes nothing here.
     */
    @Override
    public GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    @Override
    public GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    /**
     * Unlike optionalCenterCrop, the non-optional transformations make a load fail when Glide has
     * no transformation for the resource type.
     */
    @Override
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    /**
     * A copy of these options, as a GlideRequestOptions.
     */
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    /**
     * The priority orders this load against other pending loads; it does not cancel anything.
     */
    @Override
    public GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @Override
    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.circleCrop();
    }

    /**
     * The class restricts the decoded resource to that type, for example Bitmap, before any
     * transcoding.
     */
    @Override
    public GlideRequestOptions decode(Class resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    /**
     * The strategy decides whether source data, transformed results, both or neither are written
     * to Glide's disk cache.
     */
    @Override
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestOptions downsample(DownsampleStrategy transformation) {
        return (GlideRequestOptions) super.downsample(transformation);
    }

    /**
     * The value is typed as Object, so nothing here checks it against the Option's type parameter.
     */
    @Override
    public GlideRequestOptions set(Option option, Object value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @Override
    public GlideRequestOptions error(int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    @Override
    public GlideRequestOptions signature(Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    @Override
    public GlideRequestOptions fallback(int errorId) {
        return (GlideRequestOptions) super.fallback(errorId);
    }

    @Override
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @Override
    public GlideRequestOptions skipMemoryCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.skipMemoryCache(onlyRetrieveFromCache);
    }

    /**
     * The format is the preferred bitmap configuration for decoding; Glide treats it as a request,
     * not a guarantee.
     */
    @Override
    public GlideRequestOptions format(DecodeFormat format) {
        return (GlideRequestOptions) super.format(format);
    }

    /**
     * The transformation replaces any transformation set earlier for the same resource type.
     */
    @Override
    public GlideRequestOptions transform(Transformation transform) {
        return (GlideRequestOptions) super.transform(transform);
    }

    @Override
    public GlideRequestOptions useAnimationPool(boolean isTransformationAllowed) {
        return (GlideRequestOptions) super.useAnimationPool(isTransformationAllowed);
    }

    /**
     * Same call as apply(options), but the return type is GlideRequestOptions, so callers can chain
     * without casting.
     */
    public GlideRequestOptions applyOptions(BaseRequestOptions<?> options) {
        return (GlideRequestOptions) super.apply(options);
    }
}
