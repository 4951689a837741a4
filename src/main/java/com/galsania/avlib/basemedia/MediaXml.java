/*
 * Builds request strings as XML. Each public method passes a function name and alternating
 * key/value pairs to xml, which writes one child element per key, in argument order, inside the
 * request element. Values become text through String.valueOf and are escaped for &, < and >; keys
 * and the function name are written as given. Boolean flags go out as 1 or 0. No method keeps
 * state, so building a request has no effect beyond returning its string.
 */
package com.galsania.avlib.basemedia;

/**
 * Builds the XML requests MediaControl sends to MediaNative: {@code <request fn="name"><key>value</key>...</request>},
 * values XML-escaped.
 */
public class MediaXml {

    /**
     * keyValues must alternate key, value; for example, xml("unlink", "client_id", "a<b",
     * "handle", 5L) gives <request
     * fn="unlink"><client_id>a&lt;b</client_id><handle>5</handle></request>.
     */
    private static String xml(String fn, Object... keyValues) {
        StringBuilder sb = new StringBuilder("<request fn=\"").append(fn).append("\">");
        // The loop stops once no value follows, so with five arguments the fifth is dropped, and
        // with none the request is empty, as initialize returns <request
        // fn="initialize"></request>.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // & is replaced first so that the &lt; and &gt; made next are not turned into &amp;lt;
            // and &amp;gt;; a null value becomes the text null.
            String value = String.valueOf(keyValues[i + 1]).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            sb.append('<').append(keyValues[i]).append('>').append(value).append("</").append(keyValues[i]).append('>');
        }
        return sb.append("</request>").toString();
    }

    public static String initialize() {
        return xml("initialize");
    }

    public static String jclink_Init(String clientId, String server, int serverPort, String turnServer, int turnServerPort, String authUrl) {
        // The int ports are written as decimal text, for example 3478 as
        // <server_port>3478</server_port>.
        return xml("init", "client_id", clientId, "server", server, "server_port", serverPort,
                "turn_server", turnServer, "turn_server_port", turnServerPort, "auth_url", authUrl);
    }

    public static String jclink_UnInit(String clientId) {
        return xml("uninit", "client_id", clientId);
    }

    public static String jclink_mobile_link(String clientId, String token, String accessKey, String secretKey,
                                            String userId, String deviceId, int needByRelay) {
        // needByRelay is written as the given int, with no change to 0 or 1.
        return xml("link", "client_id", clientId, "token", token, "access_key", accessKey, "secret_key", secretKey,
                "user_id", userId, "device_id", deviceId, "relay", needByRelay);
    }

    public static String jclink_mobile_Unlink(String clientId, long handle) {
        return xml("unlink", "client_id", clientId, "handle", handle);
    }

    public static String jclink_mobile_add_stream(String clientId, String deviceId, String file, long beginTime,
                                                  long endTime, int cameraId, int posType) {
        return xml("add_stream", "client_id", clientId, "device_id", deviceId, "file", file, "begin_time", beginTime,
                "end_time", endTime, "camera_id", cameraId, "pos_type", posType);
    }

    public static String jclink_mobile_del_stream(String clientId, long streamId) {
        return xml("del_stream", "client_id", clientId, "stream_id", streamId);
    }

    public static String jclink_mobile_PlayCapture(String clientId, int cameraId, String deviceId) {
        return xml("capture", "client_id", clientId, "camera_id", cameraId, "device_id", deviceId);
    }

    public static String jclink_mobile_close_voice(String clientId, String deviceId, int open) {
        return xml("voice", "client_id", clientId, "device_id", deviceId, "open", open);
    }

    public static String jclink_mobile_remoteFileRequest(String clientId, String deviceId, String fileName,
                                                         int beginTime, int endTime, String param) {
        return xml("remote_file", "client_id", clientId, "device_id", deviceId, "file", fileName,
                "begin_time", beginTime, "end_time", endTime, "param", param);
    }

    public static String liveRecordCtr(String clientId, int startPosition, int mode, boolean onOff, String deviceId) {
        // onOff becomes 1 for true and 0 for false; muteCtr and intercomOnOff map their flags the
        // same way.
        return xml("live_record", "client_id", clientId, "start_position", startPosition, "mode", mode,
                "on_off", onOff ? 1 : 0, "device_id", deviceId);
    }

    public static String jclink_mobile_remoteFileCtrlRequest(String clientId, String deviceId, int playPos, int streamId,
                                                             int playSpeed, int param, int optType) {
        return xml("remote_file_ctrl", "client_id", clientId, "device_id", deviceId, "play_pos", playPos,
                "stream_id", streamId, "play_speed", playSpeed, "param", param, "opt_type", optType);
    }

    public static String p2p_set_data(String clientId, String json, String deviceId) {
        // The JSON travels as element text, so its braces and quotes pass unchanged while any <, >
        // or & in it are escaped.
        return xml("set_data", "client_id", clientId, "data", json, "device_id", deviceId);
    }

    public static String iot_topic_set(String clientId, String topic) {
        return xml("topic_set", "client_id", clientId, "topic", topic);
    }

    public static String p2p_iot_publish(String clientId, String topic, String msg) {
        return xml("publish", "client_id", clientId, "topic", topic, "msg", msg);
    }

    public static String iot_topic_un_subcribe(String clientId, String topic) {
        return xml("topic_unsubscribe", "client_id", clientId, "topic", topic);
    }

    public static String play(String userId, String fileName, int cameraId, int type, String controlId) {
        return xml("play", "user_id", userId, "file", fileName, "camera_id", cameraId, "type", type, "control_id", controlId);
    }

    public static String recordOnOff(String userId, int onOff, String fileName, int channel, String param) {
        return xml("publish_record", "user_id", userId, "on_off", onOff, "file", fileName, "channel", channel, "param", param);
    }

    public static String playRecordOnOff(String userId, int cameraId, int onOff, String fileName) {
        return xml("record", "user_id", userId, "camera_id", cameraId, "on_off", onOff, "file", fileName);
    }

    public static String changePlayPosition(String userId, int position, int cameraId) {
        return xml("position", "user_id", userId, "position", position, "camera_id", cameraId);
    }

    public static String playStop(String userId, int cameraId, int type) {
        return xml("stop", "user_id", userId, "camera_id", cameraId, "type", type);
    }

    public static String playPause(String userId, int cameraId) {
        return xml("pause", "user_id", userId, "camera_id", cameraId);
    }

    public static String continuePlay(String userId, int cameraId) {
        return xml("continue", "user_id", userId, "camera_id", cameraId);
    }

    public static String playVideoCapture(String file, int cameraId) {
        return xml("play_capture", "file", file, "camera_id", cameraId);
    }

    public static String setSurface(String id, int cameraId, int agreementType) {
        // agreementType here is a plain int, written as decimal text like every other number.
        return xml("surface", "id", id, "camera_id", cameraId, "agreement", agreementType);
    }

    public static String muteCtr(String id, boolean on, int agreementType) {
        return xml("mute", "id", id, "on", on ? 1 : 0, "agreement", agreementType);
    }

    public static String intercomOnOff(String id, boolean open, String deviceId, int agreementType) {
        return xml("intercom", "id", id, "open", open ? 1 : 0, "device_id", deviceId, "agreement", agreementType);
    }

    public static String audioData(String id, int agreementType, int channel) {
        return xml("audio", "id", id, "agreement", agreementType, "channel", channel);
    }

    public static String videoData(String userId, int channel, int frameRate, int width, int height, int rotation) {
        // The six video values appear in argument order, from user_id to rotation.
        return xml("video", "user_id", userId, "channel", channel, "frame_rate", frameRate, "width", width,
                "height", height, "rotation", rotation);
    }
}
