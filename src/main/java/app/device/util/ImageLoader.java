/*
 * Loads images into views or bitmaps through Glide by wrapping a URL, byte array or other model
 * with preset placeholder, error and fallback drawables. Most public methods are aliases that lead
 * into two core loaders. loadWithOptions caches everything on disk and skips the memory cache,
 * while loadWithCacheStrategy uses Glide's automatic disk strategy and keeps the memory cache.
 * Other paths hand back a Bitmap through a callback, or save a download into the pictures folder
 * and report 0 or -1 through an IntCallback. Results arrive asynchronously in Glide callbacks.
 */
package app.device.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnetra.common.R;

import app.device.util.FileUtil;
import app.frame.core.util.Logger;
import app.device.listener.IntCallback;
import app.task.ThreadPool;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoader {

    public static void loadAvatar(ImageView imageView, Object object) {
        // Shows the head-portrait drawable while loading, on error and for a null model, scaled
        // with centerInside.
        RequestOptions options = new RequestOptions().placeholder(com.welnetra.common.R.drawable.me_icon_headportrait).error(com.welnetra.common.R.drawable.me_icon_headportrait).fallback(com.welnetra.common.R.drawable.me_icon_headportrait).centerInside();
        Glide.with(imageView.getContext()).load(object).apply(options).into(imageView);
    }

    public static Bitmap loadAvatarBitmap(final ImageView imageView, Object object) {
        // A one-element array lets the anonymous target write the value that the method returns.
        final Bitmap[] tempBitmap = new Bitmap[1];
        RequestOptions options = new RequestOptions().placeholder(com.welnetra.common.R.drawable.me_icon_headportrait).error(com.welnetra.common.R.drawable.me_icon_headportrait).fallback(com.welnetra.common.R.drawable.me_icon_headportrait).centerInside();
        Glide.with(imageView.getContext()).load(object).apply(options).into(new DrawableImageViewTarget(imageView) {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
                tempBitmap[0] = drawableToBitmap(placeholder);
            }

            // A memory-cache hit arrives here at once, before the method returns, with no load start.
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
                tempBitmap[0] = drawableToBitmap(resource);
            }
        });
        // Returns whatever the target stored before into() returned. That is the placeholder
        // bitmap once loading starts, the loaded image on a synchronous hit, or null if neither
        // callback has run. Later results only update the local array.
        return tempBitmap[0];
    }

    /**
     * Renders the drawable at its intrinsic size. Width and height must be positive, since
     * Bitmap.createBitmap rejects sizes of zero or less.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, height);
        // Opaque drawables use RGB_565 at 2 bytes per pixel, and anything with transparency uses
        // ARGB_8888 at 4.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    public static void loadWithOptions(Context context, ImageView imageView, Object object, int holder, int error, int fallback) {
        // Caches both source and transformed data on disk and bypasses the memory cache, so each
        // display decodes again from disk. dontAnimate removes the crossfade.
        RequestOptions requestOptions = new RequestOptions().placeholder(holder).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).error(error).fallback(fallback);
        Glide.with(context).load(object).dontAnimate().apply(requestOptions).into(imageView);
    }

    /**
     * The first drawable id is used only as the placeholder, whatever the parameter name says.
     * Error and fallback come from their own ids.
     */
    public static void loadWithPlaceholders(ImageView imageView, Object object, int holderError, int error, int fallback) {
        loadWithOptions(imageView.getContext(), imageView, object, holderError, error, fallback);
    }

    public static void loadListPic(ImageView imageView, String url) {
        int dft = R.drawable.big_list_pic_default;
        loadWithPlaceholders(imageView, url, dft, dft, dft);
    }

    public static void loadWithPlaceholder(ImageView imageView, String url, int holder, int error) {
        // Reuses the error drawable as the fallback, which Glide shows when the URL is null.
        loadWithPlaceholders(imageView, url, holder, error, error);
    }

    public static void loadBitmapCallback(final Context context, String url, final BitmapCallback callback) {
        RequestOptions options = new RequestOptions().placeholder(com.welnetra.common.R.drawable.me_icon_headportrait).error(com.welnetra.common.R.drawable.me_icon_headportrait).fallback(com.welnetra.common.R.drawable.me_icon_headportrait).fitCenter();
        // A CustomTarget built without a size makes Glide decode at original size. The callback
        // runs only on success, because failures and clears never reach it.
        Glide.with(context).asBitmap().load(url).apply(options).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {}

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                if (callback!=null){
                    callback.onBitmap(resource);
                }
            }
        });
    }

    public static void loadWithCacheStrategy(Context context, ImageView imageView, Object object, int holder, int error, int fallback) {
        // Unlike loadWithOptions, this lets Glide pick the disk strategy and keeps the memory
        // cache, so repeat loads can be served from memory.
        RequestOptions requestOptions = new RequestOptions().placeholder(holder).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(false).error(error).fallback(fallback);
        Glide.with(context).load(object).dontAnimate().apply(requestOptions).into(imageView);
    }

    public static void loadWithDefault(ImageView imageView, String url) {
        int dft = R.drawable.big_list_pic_default;
        loadWithCacheStrategy(imageView.getContext(), imageView, url, dft, dft, dft);
    }

    public static void saveImageToFile(final Context context, final String url, final IntCallback callback) {
        Glide.with(context)
                .asBitmap().load(url)
                .into(new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    Logger.i("ImageLoader","onLoadCleared");
                    if (callback != null) {
                        callback.onResult(-1);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    Logger.e("ImageLoader","onLoadFailed");
                    if (callback != null) {
                        callback.onResult(-1);
                    }
                }

                @Override
                public void onResourceReady(@NonNull final Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                    // Moves JPEG compression and disk writing onto the thread pool, off the thread
                    // where Glide delivers the bitmap.
                    ThreadPool.execute(()->{
                        String[] segments = url.split("/");
                        // Names the file after the text following the last slash, so a URL ending
                        // in /x/cat.jpg saves as cat.jpg. A query string stays part of the name.
                        String path = FileUtil.getDir(Environment.DIRECTORY_PICTURES) + File.separator + segments[segments.length - 1];
                        saveBitmap(context, resource, path, callback);
                    });
                }
        });
    }

    public static void loadLiveIcon(ImageView imageView, String url) {
        int liveDefaultPic = R.drawable.live_icon_default;
        loadWithPlaceholders(imageView, url, liveDefaultPic, liveDefaultPic, liveDefaultPic);
    }

    public static void loadPlain(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    public static void loadNewsPic(ImageView imageView, String imageUrl) {
        int dft = R.drawable.news_pic_default;
        loadWithPlaceholders(imageView, imageUrl, dft, dft, dft);
    }

    public static void loadRgb565Object(ImageView imageView, Object imageUrl) {
        // Prefers RGB_565 decoding, half the memory per pixel of ARGB_8888, and crops to fill the
        // view. loadRgb565 does the same for a String URL.
        RequestOptions baseOptions = new RequestOptions().format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565).centerCrop();
        int dft = R.drawable.news_pic_default;
        RequestOptions requestOptions = baseOptions.placeholder(dft).error(dft).fallback(dft);
        Glide.with(imageView.getContext()).load(imageUrl).apply(requestOptions).into(imageView);
    }

    public static void loadRgb565(ImageView imageView, String imageUrl) {
        RequestOptions baseOptions = new RequestOptions().format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565).centerCrop();
        int dft = R.drawable.news_pic_default;
        RequestOptions requestOptions = baseOptions.placeholder(dft).error(dft).fallback(dft);
        Glide.with(imageView.getContext()).load(imageUrl).apply(requestOptions).into(imageView);
    }

    public static void saveBitmap(Context context, Bitmap resource, String path, IntCallback callback) {
        // A null bitmap returns at once, without calling the callback or ThreadPool.release.
        if (resource == null) {
            Logger.e("ImageLoader","bitmap is null");
            return;
        }
        File file = new File(path);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // Writes JPEG at quality 100 and flushes before the scan broadcast, so the scanner
            // sees the whole file.
            resource.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            Uri uri = Uri.fromFile(file);
            // The media-scan broadcast asks the system to index the new file so galleries can list
            // it. Only after that does the callback get 0.
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
            if (callback != null) {
                callback.onResult(0);
            }
        } catch (IOException e) {
            // Only IOException is caught here, and it sends -1 to the callback.
            Logger.e("ImageLoader","bitmap save fail");
            if (callback != null) {
                callback.onResult(-1);
            }
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every path past the null check, after the stream is closed.
            ThreadPool.release();
        }
    }

    public static void loadImage(ImageView imageView, String url) {
        loadWithDefault(imageView, url);
    }

    public static void load(ImageView imageView, String url) {
        loadWithDefault(imageView, url);
    }

    public static void loadIcon(ImageView imageView, String url) {
        loadListPic(imageView, url);
    }

    public static void loadPhoto(ImageView imageView, String url) {
        loadWithDefault(imageView, url);
    }

    public static void loadAvatarBytes(ImageView imageView, byte[] bytes) {
        // Byte arrays go through the avatar options here, while loadBytes uses the list default
        // and the disk-only caching of loadWithOptions.
        loadAvatar(imageView, bytes);
    }

    public static void loadBytes(ImageView imageView, byte[] bytes) {
        int dft = R.drawable.big_list_pic_default;
        loadWithOptions(imageView.getContext(), imageView, bytes, dft, dft, dft);
    }

    public static void loadBitmap(Context context, String url, BitmapCallback callback) {
        loadBitmapCallback(context, url, callback);
    }
}
