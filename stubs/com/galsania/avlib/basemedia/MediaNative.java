package com.galsania.avlib.basemedia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import core.model.entity.device.TfCardInfo;
import sdk.media.core.bean.RemoteFile;
import sdk.media.core.event.EventBus;
import sdk.media.core.model.EventMessage;
import sdk.media.core.model.StreamInfo;

/**
 * Stand-in for the vendor's native media library (JNI, P2P links, MQTT topics, decoders) and the
 * cameras, doorbells and feeders behind it. No native library is loaded: each method reads the XML
 * request MediaXml built and answers as a plain camera would, reporting on EventBus (on the main
 * thread, after the call returns) the event codes MediaControl and VideoPlayView wait for.
 * Any device id links; each camera holds a password and a TF card (capacity and recordings, which
 * it plays back reporting their length and progress).
 */
public class MediaNative {

    /** One stand-in camera. */
    public static class Camera {
        public String password = MediaControl.DEFAULT_DEVICE_PWD;
        public boolean hasTfCard = true;
        /** Card capacity in MB. */
        public long tfTotalMb = 30436;
        public final List<RemoteFile> files = new ArrayList<>();
        /** Requests the camera got that it does not act on (PTZ, presets and the like), as JSON. */
        public final List<String> commands = new ArrayList<>();
        public boolean voiceOpen = true;
        public boolean talking;
    }

    private static final Map<String, Camera> cameras = new HashMap<>();
    private static final Map<Long, String> links = new HashMap<>();
    /** stream handle -> {device id, player window} */
    private static final Map<Long, Object[]> streams = new HashMap<>();
    private static final Map<Integer, Surface> surfaces = new HashMap<>();
    private static final Set<String> topics = new HashSet<>();
    /** device id -> the TF-card recording chosen for playback, and the one playing */
    private static final Map<String, RemoteFile> chosen = new HashMap<>();
    private static final Map<String, Playback> playbacks = new HashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static Handler handler;

    public static synchronized Camera camera(String deviceId) {
        Camera camera = cameras.get(deviceId);
        if (camera == null) {
            camera = new Camera();
            cameras.put(deviceId, camera);
        }
        return camera;
    }

    private static String get(String xml, String key) {
        Matcher m = Pattern.compile("<" + key + ">(.*?)</" + key + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
    }

    private static long num(String xml, String key) {
        try {
            return Long.parseLong(get(xml, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static synchronized void later(Runnable r, long delayMs) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(r, delayMs);
    }

    private static void emit(String deviceId, int code, Object data) {
        final EventMessage message = new EventMessage(deviceId, code, data);
        later(() -> EventBus.getInstance().post(message), 0);
    }

    private static void emitPlayer(int playerId, int code) {
        EventMessage message = new EventMessage("", code);
        message.setPlayerIdText("" + playerId);
        later(() -> EventBus.getInstance().post(message), 0);
    }

    // ---------------------------------------------------------------- library

    public static String GetVersion() {
        return "stand-in camera 1.0";
    }

    public static long Initialize(String xml, int type) {
        return 0;
    }

    public static synchronized long Uninitialize() {
        links.clear();
        streams.clear();
        surfaces.clear();
        topics.clear();
        chosen.clear();
        playbacks.clear();
        return 0;
    }

    public static long SetEventCallback(String name, int a, int b) {
        return 0;
    }

    public static long SetPlayCallback(String name, int a, int b) {
        return 0;
    }

    public static long SetSelfProcCallBack(String name, int a, int b) {
        return 0;
    }

    public static long SetTFCardInfoCallback(String name, int a, int b) {
        return 0;
    }

    public static int set_log_status(boolean open) {
        return 0;
    }

    public static long jclink_mobile_Init(String xml, int type) {
        return 0;
    }

    public static long jclink_mobile_UnInit(String xml, int type) {
        return 0;
    }

    // ---------------------------------------------------------------- links

    /** Returns the link handle; reports link type 1 (direct, 4 would be relay), then linked. */
    public static synchronized long jclink_mobile_link(String xml, int type) {
        String deviceId = get(xml, "device_id");
        if (deviceId.isEmpty()) {
            return 0;
        }
        long handle = nextHandle.getAndIncrement();
        links.put(handle, deviceId);
        emit(deviceId, 8193, 1);
        emit(deviceId, 8195, null);
        return handle;
    }

    /** Closes a link; a link the app closes itself raises no event. */
    public static synchronized long jclink_mobile_Unlink(String xml, int type) {
        links.remove(num(xml, "handle"));
        return 0;
    }

    // ---------------------------------------------------------------- live and TF streams

    /**
     * Opens a stream (pos_type 2 is audio) and returns its handle. VideoPlayView passes its player
     * window as begin_time and the device password as file. A video stream with a wrong password
     * reports 12306 and opens nothing; else it reports buffering (4101), then buffered (4102, and
     * 12294, the password accepted), and paints placeholder frames on the window's surface until it
     * is closed.
     */
    public static synchronized long jclink_mobile_add_stream(String xml, int type) {
        final String deviceId = get(xml, "device_id");
        if (!links.containsValue(deviceId)) {
            return 0;
        }
        if (num(xml, "pos_type") != 2 && !camera(deviceId).password.equals(get(xml, "file"))) {
            emit(deviceId, 12306, null);
            return 0;
        }
        final long handle = nextHandle.getAndIncrement();
        final int window = (int) num(xml, "begin_time");
        streams.put(handle, new Object[]{deviceId, window});
        if (num(xml, "pos_type") != 2) {
            emit(deviceId, 4101, null);
            emit(deviceId, 4102, null);
            emit(deviceId, 12294, null);
            later(new Runnable() {
                @Override
                public void run() {
                    synchronized (MediaNative.class) {
                        if (!streams.containsKey(handle)) {
                            return;
                        }
                        drawFrame(surfaces.get(window));
                    }
                    later(this, 200);
                }
            }, 0);
        }
        return handle;
    }

    public static synchronized long jclink_mobile_del_stream(String xml, int type) {
        streams.remove(num(xml, "stream_id"));
        return 0;
    }

    public static synchronized long SetSurface(String xml, int type, Surface surface) {
        surfaces.put((int) num(xml, "camera_id"), surface);
        return 0;
    }

    private static void drawFrame(Surface surface) {
        if (surface == null || !surface.isValid()) {
            return;
        }
        try {
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.DKGRAY);
            surface.unlockCanvasAndPost(canvas);
        } catch (RuntimeException e) {
            // the window went away between frames
        }
    }

    private static synchronized String deviceOfWindow(int window) {
        for (Object[] s : streams.values()) {
            if ((Integer) s[1] == window) {
                return (String) s[0];
            }
        }
        return "";
    }

    private static boolean writeImage(String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.DKGRAY);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            return false;
        }
    }

    /** Snapshot of a P2P window: device_id holds the file path. Reports 4117 done or 4118 failed. */
    public static long jclink_mobile_playCapture(String xml, int type) {
        String device = deviceOfWindow((int) num(xml, "camera_id"));
        emit(device, writeImage(get(xml, "device_id")) ? 4117 : 4118, null);
        return 0;
    }

    /** Recording of a P2P window into a file: mode 1 starts it (device_id holds the path). */
    public static long P2PLiveRecordCtr(String xml, int type) {
        if (num(xml, "mode") == 1) {
            try (FileOutputStream out = new FileOutputStream(get(xml, "device_id"))) {
                out.write(new byte[188]);
            } catch (Exception e) {
                return 1;
            }
        }
        return 0;
    }

    public static synchronized long jclink_mobile_close_voice(String xml, int type) {
        camera(get(xml, "device_id")).voiceOpen = num(xml, "open") == 1;
        return 0;
    }

    public static synchronized long IntercomEnable(String xml, int type) {
        camera(get(xml, "device_id")).talking = num(xml, "open") == 1;
        return 0;
    }

    public static long MuteCtr(String xml, int type) {
        return 0;
    }

    public static long InputAudioData(String xml, int type, byte[] data, int length) {
        return 0;
    }

    public static long InputVideoData(String xml, int type, byte[] data, int length) {
        return 0;
    }

    /** Chooses one of the camera's TF-card recordings by file name for the next play command. */
    public static synchronized long jclink_mobile_remoteFileRequest(String xml, int type) {
        String deviceId = get(xml, "device_id");
        chosen.remove(deviceId);
        for (RemoteFile f : camera(deviceId).files) {
            if (f.getFileName().equals(get(xml, "file"))) chosen.put(deviceId, f);
        }
        return 0;
    }

    /**
     * Play (param 0) starts the chosen recording from its start and reports its length in ms
     * (12290); pause (1), continue (2) and seek (3, play_pos in ms) act on the one playing.
     */
    public static synchronized long jclink_mobile_remoteFileCtrlRequest(String xml, int type) {
        String deviceId = get(xml, "device_id");
        Playback playing = playbacks.get(deviceId);
        long param = num(xml, "param");
        if (param == 0 && chosen.containsKey(deviceId)) {
            RemoteFile f = chosen.get(deviceId);
            Playback p = new Playback(deviceId, (f.getEndTime() - f.getStartTime()) * 1000L);
            playbacks.put(deviceId, p);
            emit(deviceId, 12290, p.durationMs);
            later(p, 1000);
        } else if (playing != null && param == 3) {
            playing.positionMs = Math.max(0, Math.min(playing.durationMs, num(xml, "play_pos")));
        } else if (playing != null && param != 0) {
            playing.paused = param == 1;
        }
        return 0;
    }

    /** A TF-card recording playing: once a second, while the app holds a stream of the device, its progress (330), then its end (12293). */
    private static class Playback implements Runnable {
        final String deviceId;
        final long durationMs;
        long positionMs;
        boolean paused;

        Playback(String deviceId, long durationMs) {
            this.deviceId = deviceId;
            this.durationMs = durationMs;
        }

        @Override
        public void run() {
            synchronized (MediaNative.class) {
                if (playbacks.get(deviceId) != this) return;
                boolean streaming = false;
                for (Object[] st : streams.values()) streaming |= deviceId.equals(st[0]);
                if (!streaming) {
                    playbacks.remove(deviceId);
                    return;
                }
                if (!paused) {
                    positionMs = Math.min(durationMs, positionMs + 1000);
                    EventBus.getInstance().post(new EventMessage(deviceId, 330, new StreamInfo(MediaControl.AgreementType.P2P, positionMs, durationMs)));
                    if (positionMs >= durationMs) {
                        playbacks.remove(deviceId);
                        EventBus.getInstance().post(new EventMessage(deviceId, 12293));
                        return;
                    }
                }
            }
            later(this, 1000);
        }
    }

    // ---------------------------------------------------------------- device data channel

    /**
     * TF card requests: GET_TF_INFO_LIST (770, a list with the card), GET_WHICH_DAY_STORAGE_FILE
     * (12309, days yyyy-MM-dd with recordings), GET_TF_FILE_LIST (12308, one page of recordings);
     * a wrong password gives 12306. Other actions are recorded on the camera.
     */
    public static synchronized long jclink_mobile_p2p_set_data(String xml, int type) {
        String deviceId = get(xml, "device_id");
        Camera camera = camera(deviceId);
        try {
            JSONObject json = new JSONObject(get(xml, "data"));
            String action = json.optString("ACTION");
            JSONObject value = json.optJSONObject("VALUE");
            if (!action.startsWith("GET_TF") && !action.startsWith("GET_WHICH_DAY")) {
                camera.commands.add(json.toString());
                return 0;
            }
            if (value == null || !camera.password.equals(value.optString("password"))) {
                emit(deviceId, 12306, null);
                return 0;
            }
            if ("GET_TF_INFO_LIST".equals(action)) {
                long used = 0;
                for (RemoteFile f : camera.files) used += f.getSize();
                ArrayList<TfCardInfo> cards = new ArrayList<>();
                cards.add(new TfCardInfo(deviceId, camera.hasTfCard ? "1" : "0",
                        "" + (camera.hasTfCard ? camera.tfTotalMb : 0),
                        "" + (camera.hasTfCard ? camera.tfTotalMb - used / (1024 * 1024) : 0)));
                emit(deviceId, 770, cards);
                return 0;
            }
            long start = value.optLong("start_time"), end = value.optLong("end_time");
            List<RemoteFile> inRange = new ArrayList<>();
            for (RemoteFile f : camera.files) {
                if (f.getEndTime() >= start && f.getStartTime() <= end) inRange.add(f);
            }
            if ("GET_WHICH_DAY_STORAGE_FILE".equals(action)) {
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                TreeSet<String> days = new TreeSet<>();
                for (RemoteFile f : inRange) days.add(day.format(f.getStartTime() * 1000L));
                emit(deviceId, 12309, new ArrayList<>(days));
            } else if ("GET_TF_FILE_LIST".equals(action)) {
                int size = Math.max(1, value.optInt("page_num", 10));
                int from = Math.max(0, value.optInt("page", 1) - 1) * size;
                emit(deviceId, 12308, new ArrayList<>(inRange.subList(Math.min(from, inRange.size()),
                        Math.min(from + size, inRange.size()))));
            }
        } catch (Exception e) {
            emit(deviceId, 12289, null);
        }
        return 0;
    }

    // ---------------------------------------------------------------- topics

    public static synchronized long jclink_mobile_p2p_iot_topic_set(String xml, int type) {
        topics.add(get(xml, "topic"));
        return 0;
    }

    public static synchronized long jclink_mobile_p2p_iot_topic_unsubcribe(String xml, int type) {
        topics.remove(get(xml, "topic"));
        return 0;
    }

    /** A message published to a subscribed topic comes back as event 880 with the text as data. */
    public static synchronized long jclink_mobile_p2p_iot_publish(String xml, int type) {
        String topic = get(xml, "topic");
        if (topics.contains(topic)) {
            emit(topic, 880, get(xml, "msg"));
        }
        return 0;
    }

    // ---------------------------------------------------------------- RTMP / cloud playback

    /** Plays a URL in a window: reports buffering and buffered with the window id. */
    public static long Play(String xml, int type) {
        int window = (int) num(xml, "camera_id");
        emitPlayer(window, 4101);
        emitPlayer(window, 4102);
        return 0;
    }

    /** Stop, pause, continue, seek and record of a played URL; play_capture writes the snapshot. */
    public static long PlayControl(String xml, int type) {
        if (xml.startsWith("<request fn=\"play_capture\"")) {
            emitPlayer((int) num(xml, "camera_id"), writeImage(get(xml, "file")) ? 4117 : 4118);
        }
        return 0;
    }

    public static long PublishControl(String xml, int type) {
        return 0;
    }
}
