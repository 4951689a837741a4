/*
 * Subclass of Glide's RequestBuilder whose option and load methods re-declare their return type as
 * GlideRequestBuilder<TranscodeType>. A chain such as load(url).placeholder(id).override(w, h)
 * therefore stays typed to this class. Every method only forwards to RequestBuilder, so loading,
 * caching and transformation behaviour all come from Glide, and the class adds no fields. It is
 * not final, so a subclass still passes every cast.
 */
package app.print.ui;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import android.content.Context;

/**
 * Each override calls the superclass and casts the result to this class, so chained calls keep
 * this subclass; a superclass result of any other type throws ClassCastException.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {
    /**
     * The four arguments are passed unchanged to RequestBuilder: the Glide instance, the
     * RequestManager that owns the request, the class the resource is transcoded to, and the
     * Context.
     */
    public GlideRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The model and string overloads return this class, so chained builder calls keep this subclass.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder) super.load(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(String value) {
        return (GlideRequestBuilder) super.load(value);
    }

    /**
     * The optional transformations are skipped for resource types Glide has no transformation for,
     * instead of failing the load; the same holds for the two optional methods below.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (GlideRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
        return (GlideRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
        return (GlideRequestBuilder) super.optionalFitCenter();
    }

    /**
     * Settings present in options replace matching settings already on this builder. Settings it
     * leaves unset keep their current values.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions options) {
        return (GlideRequestBuilder) super.apply(options);
    }

    /**
     * Width and height are a target size in pixels and go to Glide unchanged.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        return (GlideRequestBuilder) super.override(width, height);
    }

    /**
     * The resource id is drawn while the load is in progress.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (GlideRequestBuilder) super.placeholder(resourceId);
    }

    /**
     * Returns a separate builder, so one configured base can be branched into several requests
     * without later calls on one branch changing the other.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        return (GlideRequestBuilder) super.priority(priority);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> circleCrop() {
        return (GlideRequestBuilder) super.circleCrop();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> decode(Class resourceClass) {
        return (GlideRequestBuilder) super.decode(resourceClass);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestBuilder) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> dontAnimate() {
        return (GlideRequestBuilder) super.dontAnimate();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (GlideRequestBuilder) super.downsample(strategy);
    }

    /**
     * The value is typed as Object, so nothing here checks it against the Option's own type
     * parameter.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> set(Option option, Object value) {
        return (GlideRequestBuilder) super.set(option, value);
    }

    /**
     * The resource id is shown when the load fails.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> error(int resourceId) {
        return (GlideRequestBuilder) super.error(resourceId);
    }

    /**
     * The key becomes part of the cache key, so changing it makes Glide treat a request for the
     * same model as new.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> signature(Key key) {
        return (GlideRequestBuilder) super.signature(key);
    }

    /**
     * The resource id is shown when the model given to load is null.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> fallback(int errorId) {
        return (GlideRequestBuilder) super.fallback(errorId);
    }

    /**
     * Glide accepts only a factor between 0 and 1 and throws IllegalArgumentException otherwise.
     * For example, 0.5 with a 200-pixel target loads at 100 pixels.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestBuilder) super.skipMemoryCache(onlyRetrieveFromCache);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> transform(Transformation transformation) {
        return (GlideRequestBuilder) super.transform(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean isTransformationAllowed) {
        return (GlideRequestBuilder) super.useAnimationPool(isTransformationAllowed);
    }

    /**
     * In Glide, listener replaces any listeners added earlier on this builder, whereas addListener
     * keeps them.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> listener(RequestListener listener) {
        return (GlideRequestBuilder) super.listener(listener);
    }
}
