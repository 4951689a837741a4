/*
 * Blurs a bitmap with ScriptIntrinsicBlur from RenderScript after shrinking it to 40% on each
 * side. The returned bitmap is therefore smaller than the input; for example, 1000x500 becomes
 * 400x200.
 */
package app.device.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlur {
    public static Bitmap blur(Context context, Bitmap originImg, float blurRadius) {
        // 创建画布
        final Bitmap outputBitmap = Bitmap.createScaledBitmap(originImg, Math.round(originImg.getWidth() * 0.4f), Math.round(originImg.getHeight() * 0.4f), false);
        // A second bitmap of the same size serves as the blur's output, since the script reads
        // from one allocation and writes to another.
        final Bitmap output = Bitmap.createBitmap(outputBitmap);

        //第一步：获得rs渲染器。
        final RenderScript renderScript = RenderScript.create(context);
        //第二步：模糊处理器
        final ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        //第三步：分配内存
        final Allocation tmpImg = Allocation.createFromBitmap(renderScript, outputBitmap);
        final Allocation tmpOut = Allocation.createFromBitmap(renderScript, output);
        //第四步：设置模糊半径
        blur.setRadius(blurRadius);
        //第五步：设置模糊处理器的输入内存
        blur.setInput(tmpImg);
        //第六步：模糊处理，并且把结果输出到tmpOut中
        blur.forEach(tmpOut);
        //第七步：把内存中的数据复制到output中
        tmpOut.copyTo(output);
        // The native RenderScript objects are released only after copyTo has moved the pixels into
        // output.
        tmpImg.destroy();
        tmpOut.destroy();
        blur.destroy();
        renderScript.destroy();

        return output;
    }

}
