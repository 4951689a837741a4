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

import g.e.a.b_2;
import g.e.a.h_2;
import g.e.a.n.o.j_2;
import g.e.a.r.f_2;
import g.e.a.r.j.c_2;
import g.e.a.r.j.d_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoader {

    public static void loadAvatar(ImageView imageView, Object object) {
        g.e.a.r.a_2 options = new f_2().b0(com.welnetra.common.R.drawable.me_icon_headportrait).j(com.welnetra.common.R.drawable.me_icon_headportrait).k(com.welnetra.common.R.drawable.me_icon_headportrait).d();
        b_2.t(imageView.getContext()).s(object).s0_3((f_2) options).C0(imageView);
    }

    public static Bitmap loadAvatarBitmap(final ImageView imageView, Object object) {
        final Bitmap[] tempBitmap = new Bitmap[1];
        f_2 options = new f_2().b0(com.welnetra.common.R.drawable.me_icon_headportrait).j(com.welnetra.common.R.drawable.me_icon_headportrait).k(com.welnetra.common.R.drawable.me_icon_headportrait).d();
        b_2.t(imageView.getContext()).s(object).s0_3(options).z0(new d_2(imageView) {
            @Override
            public void r(@Nullable Drawable placeholder) {
                super.r(placeholder);
                tempBitmap[0] = drawableToBitmap(placeholder);
            }
        });
        return tempBitmap[0];
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    public static void loadWithOptions(Context context, ImageView imageView, Object object, int holder, int error, int fallback) {
        f_2 requestOptions = (f_2) new f_2().b0(holder).g(j_2.a).l0(true).j(error).k(fallback);
        h_2 requestBuilder = (h_2) b_2.t(context).s(object).h();
        requestBuilder.s0_3(requestOptions).C0(imageView);
    }

    public static void loadWithPlaceholders(ImageView imageView, Object object, int holderError, int error, int fallback) {
        loadWithOptions(imageView.getContext(), imageView, object, holderError, error, fallback);
    }

    public static void loadListPic(ImageView imageView, String str) {
        int dft = R.drawable.big_list_pic_default;
        loadWithPlaceholders(imageView, str, dft, dft, dft);
    }

    public static void loadWithPlaceholder(ImageView imageView, String str, int holder, int error) {
        loadWithPlaceholders(imageView, str, holder, error, error);
    }

    public static void loadBitmapCallback(final Context context, String str, final BitmapCallback callback) {
        g.e.a.r.a_2 options = new f_2().b0(com.welnetra.common.R.drawable.me_icon_headportrait).j(com.welnetra.common.R.drawable.me_icon_headportrait).k(com.welnetra.common.R.drawable.me_icon_headportrait).l();
        b_2.t(context).m().F0(str).s0_3((f_2) options).z0(new c_2<Bitmap>() {
            @Override
            public void h(@Nullable Drawable placeholder) {}

            @Override
            public void d(@NonNull Bitmap resourcexx, @Nullable g.e.a.r.k.b_2<? super Bitmap> glideAnimation) {
                if (callback!=null){
                    callback.onBitmap(resourcexx);
                }
            }
        });
    }

    public static void loadWithCacheStrategy(Context context, ImageView imageView, Object object, int holder, int error, int fallback) {
        f_2 requestOptions = (f_2) new f_2().b0(holder).g(j_2.e).l0(false).j(error).k(fallback);
        h_2 requestBuilder = (h_2) b_2.t(context).s(object).h();
        requestBuilder.s0_3(requestOptions).C0(imageView);
    }

    public static void loadWithDefault(ImageView imageView, String str) {
        int dft = R.drawable.big_list_pic_default;
        loadWithCacheStrategy(imageView.getContext(), imageView, str, dft, dft, dft);
    }

    public static void saveImageToFile(final Context context, final String url, final IntCallback callback) {
        b_2.t(context)
                .m().F0(url)
                .z0(new c_2<Bitmap>() {
                @Override
                public void h(@Nullable Drawable placeholder) {
                    Logger.i("ImageLoader","onLoadCleared");
                    if (callback != null) {
                        callback.onResult(-1);
                    }
                }

                @Override
                public void d(@NonNull final Bitmap resource, @Nullable g.e.a.r.k.b_2<? super Bitmap> glideAnimation) {
                    ThreadPool.execute(()->{
                        String[] splitX = url.split("/");
                        String format = FileUtil.getDir(Environment.DIRECTORY_PICTURES) + File.separator + splitX[splitX.length - 1];
                        saveBitmap(context, resource, format, callback);
                    });
                }
        });
    }

    public static void loadLiveIcon(ImageView imageView, String str) {
        int liveDefaultPic = R.drawable.live_icon_default;
        loadWithPlaceholders(imageView, str, liveDefaultPic, liveDefaultPic, liveDefaultPic);
    }

    public static void loadPlain(ImageView imageView, String str) {
        b_2.t(imageView.getContext()).t(str).C0(imageView);
    }

    public static void loadNewsPic(ImageView imageView, String imageUrl) {
        int dft = R.drawable.news_pic_default;
        loadWithPlaceholders(imageView, imageUrl, dft, dft, dft);
    }

    public static void loadRgb565Object(ImageView imageView, Object imageUrl) {
        g.e.a.r.a_2 baseOptions = new f_2().m(g.e.a.n.b_2.PREFER_RGB_565).c();
        int dft = R.drawable.news_pic_default;
        f_2 requestOptions = ((f_2) baseOptions.b0(dft)).j(dft).k(dft);
        b_2.t(imageView.getContext()).s(imageUrl).s0_3(requestOptions).C0(imageView);
    }

    public static void loadRgb565(ImageView imageView, String imageUrl) {
        g.e.a.r.a_2 baseOptions = new f_2().m(g.e.a.n.b_2.PREFER_RGB_565).c();
        int dft = R.drawable.news_pic_default;
        f_2 requestOptions = ((f_2) baseOptions.b0(dft)).j(dft).k(dft);
        b_2.t(imageView.getContext()).t(imageUrl).s0_3(requestOptions).C0(imageView);
    }

    public static void saveBitmap(Context context, Bitmap resource, String str, IntCallback callback) {
        if (resource == null) {
            Logger.e("ImageLoader","bitmap is null");
            return;
        }
        File file = new File(str);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            resource.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
            if (callback != null) {
                callback.onResult(0);
            }
        } catch (IOException e2) {
            Logger.e("ImageLoader","bitmap save fail");
            if (callback != null) {
                callback.onResult(-1);
            }
            e2.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ThreadPool.release();
        }
    }
}
