package app.device.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The offline model files of one voice of the speech engine. The app ships them as assets
 * ("tts/text.dat" and "tts/speech_<voice>.dat"); they are copied once into the app's files, whose
 * paths the engine is given.
 */
public class TtsModel {

    public String textModelFile;
    public String speechModelFile;

    public TtsModel(Context context, String voice) throws IOException {
        File dir = new File(context.getFilesDir(), "tts");
        dir.mkdirs();
        textModelFile = copyAsset(context, "tts/text.dat", new File(dir, "text.dat"));
        speechModelFile = copyAsset(context, "tts/speech_" + voice + ".dat", new File(dir, "speech_" + voice + ".dat"));
    }

    /** Copies the asset unless already there; a model the app does not ship is left absent. */
    private static String copyAsset(Context context, String asset, File target) throws IOException {
        if (!target.exists()) {
            InputStream in;
            try {
                in = context.getAssets().open(asset);
            } catch (FileNotFoundException e) {
                return target.getAbsolutePath();
            }
            try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = input.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return target.getAbsolutePath();
    }

    public String getTextModelFile() {
        return textModelFile;
    }

    public String getSpeechModelFile() {
        return speechModelFile;
    }
}
