/*
 * Prepares and shows avatar images. One method shrinks a chosen photo into a JPEG in the avatar
 * folder, and the others pass display requests to ImageLoader with a shared default drawable.
 */
package app.device.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.welnetra.common.R;

import app.common.util.BitmapUtil;
import app.device.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;

public class AvatarHelper {

    public static String compressAvatar(Context context,String path) {
        String outPath = "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
        } catch (Exception e) {
            e.printStackTrace();
            FileUtil.closeQuietly(fis);
            return "";
        }
        try {
            // Decodes a sampled bitmap for 600 by 800 and writes a JPEG at quality 100, named by
            // the current time, then returns the path compressToFile gives. A failure to open or
            // to convert returns an empty string.
            Bitmap newBitmap = BitmapUtil.decodeSampledBitmap(fis.getFD(),600,800);
            outPath = FileUtil.getDir("avatar")+ File.separator+System.currentTimeMillis()+".jpeg";
            outPath = BitmapUtil.compressToFile(newBitmap,outPath,100);
        } catch (Exception e) {
            e.printStackTrace();
            outPath = "";
        }finally {
            FileUtil.closeQuietly(fis);
        }
        return outPath;
    }

    public static void loadAvatarPic(Context context, String avatarPath, ImageView imageView, int errorResId, int placeholderResId) {
        // ImageLoader takes the placeholder before the error id, so the order swaps here. The
        // error drawable also serves as the fallback for a null path.
        ImageLoader.loadWithPlaceholder(imageView,avatarPath,placeholderResId,errorResId);
    }

    public static void loadAvatarDefault(Context context, String avatarPath,ImageView imageView) {
        int dft = R.drawable.big_list_pic_default;
        loadAvatarPic(context, avatarPath, imageView, dft, dft);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        loadAvatarDefault(context, url, imageView);
    }
}
