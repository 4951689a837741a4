/*
 * Sends each call of the app's cloud server as a form-encoded HTTP POST and turns the JSON reply
 * into nested maps and lists. The server-call methods pair their values with comma-separated names
 * through params, which leaves out nulls, and post adds the stored token, runs the request on a
 * cached thread pool and hands one ApiResponse to the listeners through a main-thread Handler. The
 * result helpers then read that response through status, which decides SUCCESS or FAIL for all of
 * them. The page URLs are built from baseUrl when an instance is made, so getInstance replaces the
 * instance when server changes.
 */
package app.device.api;

import android.os.Handler;
import android.os.Looper;

import com.dzs.projectframe.base.ProjectContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.frame.core.ResultCodes;
import app.frame.core.ResultCodes.ResultCallback;
import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import lib.framework.core.callback.ValueCallBack;
import lib.framework.core.data.NetResultType;
import lib.framework.core.util.Choice.OnDataReturnListener;

/**
 * The app's client of its cloud server. Each call posts its name (the path under baseUrl) with its
 * arguments as named form parameters and the logged-in token, off the main thread; the JSON reply
 * comes back on the main thread as an ApiResponse (taskId = the caller's tag, resultMap = the reply).
 * A reply succeeds when its integer "code" is {@link #CODE_OK}; its "msg" is the message. A request
 * that does not reach the server comes back as NET_CONNECT_FAIL with code -1.
 */
public class ApiClient2 {
    /**
     * Example: a reply {"code":0,"msg":"ok"} gives SUCCESS with message ok;
     * {"code":3,"msg":"expired"} gives FAIL with message expired.
     */
    public static final int CODE_OK = 0;
    /** The server: system property "cloud.baseUrl", else the stand-in on this machine (stubs/standin/cloud). */
    public static String server = System.getProperty("cloud.baseUrl", "http://127.0.0.1:8780");
    /**
     * The shared client; getInstance creates it on first use and replaces it when server no longer
     * matches its baseUrl.
     */
    private static ApiClient2 instance;

    /**
     * Bound to the main looper, so the listeners that post() calls through it run on the main
     * thread and may update views.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Each request runs on a pooled thread; a cached pool makes a new thread when none is idle, so
     * a slow request does not hold up others and replies can arrive in a different order from the
     * calls.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /** The server's root with its closing "/": the callers append a relative path, a page's name and query, or a file's "/path". */
    public final String baseUrl = server + "/";
    // Pages opened in the browser or a WebView.
    public final String aboutPrivacyUrl = page("privacy"), aboutUsUrl = page("about"), addressUrl = page("address"),
            alarmUrl = page("alarm?type="), altResetWifiUrl = page("reset-wifi?alt=1"), browserPrefix = page("browser?type="),
            browserUrl = page("device?type="), cloudServiceUrl = page("cloud-service"), cloudStorageUrl = page("cloud-storage"),
            cloudUrl = page("cloud"), deviceHelpUrl = page("help?type="), deviceOrderUrl = page("device-order"),
            gatewayChildUrl = page("gateway-child"), gatewayUrlBase = page("gateway?type="), h5Url = page(""),
            helpUrl = page("help"), helpUrlPrefix = page("help?type="), helpUrlPrefixChild = page("help-child?type="),
            i9maxResetUrl = page("reset-wifi?model=i9max"), liveProtocolUrl = page("live-protocol"), mallUrl = page("mall"),
            offlineHelpUrl = page("offline-help"), orderDetailUrl = page("order-detail"), orderListUrl = page("orders"),
            orderUrl = page("order"), payResultUrl = page("pay-result"), phoneNotifyUrl = page("phone-notify?mobile="),
            privacyPolicyUrl = page("privacy"), privacyUrl = page("privacy"), resetWifiUrl = page("reset-wifi"),
            tfCardUrl = page("tf-card"), urlPrefix = page("device?type="), urlPrefixGateway = page("gateway?type="),
            userAgreementUrl = page("agreement"), usUrl = page("about"), webUrl = page("tf-format"),
            configUrl = baseUrl + "requestCloudConfig";
    // Paths of the paged lists (PickerConfig subtitles): "list/" + the collection they page through.
    public final String acceptListUrl = "list/share?accepted=1", alarmListUrl = "list/alarm_clock",
            childDeviceSubtitle = "list/child_device", citySearchUrl = "list/city", conditionListUrl = "list/condition_device",
            cyclePassListUrl = "list/password", defaultSubtitle = "list/message", deviceListApi = "list/device",
            deviceListUrl = "list/device", deviceSubtitle = "list/room_device", eatRecordUrl = "list/eat_record",
            editRoomDevicesUrl = "list/room_device", familySubtitle = "list/share", feedPlanSubtitle = "list/feed_plan",
            gatewayDeviceListUrl = "list/device", gatewayListUrl = "list/gateway", gatewaySubtitle = "list/gateway",
            groupListUrl = "list/room", homeId = "list/device", interactionSubtitle = "list/interactive_plan",
            listApiUrl = "list/bell", liveListUrl = "list/live", lockLogUrl = "list/lock_log", lockMsgListApi = "list/lock_msg",
            lockRecordListApi = "list/lock_record", logListUrl = "list/log", memberSubtitle = "list/lock_user",
            messageTitle = "list/message", musicListUrl = "list/music", ownSubtitle = "list/station_camera", passwordListUrl = "list/password",
            photoListUrl = "list/photo", planListUrl = "list/alarm_plan", planSubtitle = "list/go_home_plan",
            presetListUrl = "list/preset", requestUrl = "list/timing", roomDevicesUrl = "list/device", roomSubtitle = "list/room",
            sceneDeviceApi = "list/device", sceneSubtitle = "list/scene", screenShotUrl = "list/screenshot",
            searchUrl = "list/device_type", searchUserUrl = "list/user", sensorSubtitle = "list/sensor_type",
            sharedSubtitle = "list/station_camera?shared=1", shareListUrl = "list/shared_device", statusSyncListApi = "list/status_sync",
            stressSubtitle = "list/stress", subconditionApi = "list/condition", subtaskApi = "list/direction",
            switchSubtitle = "list/scene_switch", taskApi = "list/task_device", tempPassListUrl = "list/password",
            timeZoneUrl = "list/time_zone", trafficServiceUrl = "list/traffic", userId = "list/voice_message",
            voiceListUrl = "list/feed_voice";
    /**
     * Relative like the other list paths: post() puts baseUrl in front, so this one is requested
     * at server + "/list/lock_user_type".
     */
    public final String lockUserTypeApi = "list/lock_user_type";

    /**
     * Synchronized so that two threads calling at once share one instance instead of each building
     * one.
     */
    public static synchronized ApiClient2 getInstance() {
        // baseUrl and every page URL were computed from server when the instance was built, so
        // after server is given a new value the old instance would still point at the old server;
        // comparing baseUrl with server + "/" catches that and builds a new one.
        if (instance == null || !instance.baseUrl.equals(server + "/")) instance = new ApiClient2();
        return instance;
    }

    /**
     * page("help?type=") gives baseUrl + "web/help?type=", to which callers add the type. The page
     * fields call this in their initializers, which works because baseUrl is declared above them
     * and Java runs field initializers in textual order; moved below them, baseUrl would still be
     * null here and every page URL would start with "null".
     */
    private String page(String name) { return baseUrl + "web/" + name; }

    /** The logged-in user's token, as the login stored it. */
    String token() { return ProjectContext.preferences.getString("token"); }

    /** Posts one server call: keys (comma-separated) name the values; null values are left out. */
    void call(String tag, String name, String keys, OnDataReturnListener cb, Object... values) {
        // The server call's name is the path, so addRoom posts to baseUrl + "addRoom". A null cb
        // still reaches post as a one-element listener array holding null, which the delivery loop
        // skips.
        post(tag, name, params(keys, values), cb);
    }

    /** The named parameters, null values left out. */
    Map<String, Object> params(String keys, Object... values) {
        // A HashMap, so the form fields go out in hash order rather than in the order of keys.
        Map<String, Object> map = new HashMap<>();
        // For the calls without arguments keys is "", which splits into one empty name that the
        // loop never reads because values is empty.
        String[] k = keys.split(",");
        // The i-th value is sent under the i-th name; a null value leaves its name out of the form
        // entirely instead of sending it as text. Example: params("device_id,type", 5, null) gives
        // {device_id=5}.
        for (int i = 0; i < values.length; i++) if (values[i] != null) map.put(k[i], values[i]);
        return map;
    }

    /**
     * Shared by every server call and paged list: it builds the request on the calling thread,
     * does all network work on pool and hands the result to the listeners on the main thread.
     */
    private void post(String tag, String path, Map<String, Object> params, OnDataReturnListener... listeners) {
        // Paged lists may pass a full URL, which is used as it is; anything else is taken relative
        // to baseUrl, so "list/device" becomes server + "/list/device".
        String url = path.startsWith("http") ? path : baseUrl + path;
        // Copies params, so adding the token here leaves the caller's map, which a paged list can
        // reuse for every page, unchanged.
        Map<String, Object> form = new LinkedHashMap<>(params);
        // The token is read when the call is made, not when the request runs, and goes after all
        // other fields; a params entry already named token would keep its place but take this
        // value.
        form.put("token", token());
        // Android does not allow network access on the main thread, so everything from encoding to
        // parsing runs here on a pool thread.
        pool.execute(() -> {
            // A new response for each request, filled in below on the pool thread and handed to
            // the main thread only once complete.
            ApiResponse response = new ApiResponse();
            // The caller's tag travels with the response, so one listener used for several calls
            // can tell their replies apart.
            response.setTaskId(tag);
            try {
                // Builds the application/x-www-form-urlencoded body. Example: {device_id=5,
                // name=My Room} plus the token gives device_id=5&name=My+Room&token=... in the
                // map's order.
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, Object> e : form.entrySet()) {
                    // An & goes before every pair but the first.
                    if (body.length() > 0) body.append('&');
                    // Names and values are both encoded, so an & or = inside a value cannot break
                    // the pairing; each value is first turned into text by text().
                    body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(text(e.getValue()), "UTF-8"));
                }
                // A malformed url throws here and, like every other failure in this block, ends in
                // the catch below.
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                // Timeouts in milliseconds: 10 seconds to connect and 20 seconds between reads; a
                // timeout throws and the listeners get the NET_CONNECT_FAIL response.
                c.setConnectTimeout(10000);
                c.setReadTimeout(20000);
                c.setRequestMethod("POST");
                // Lets a body be written; getOutputStream below then opens the connection.
                c.setDoOutput(true);
                // Names the body's format and charset so the server decodes the UTF-8 form as
                // such.
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Closing the stream after the write ends the request body before the response is
                // read.
                try (OutputStream out = c.getOutputStream()) {
                    // The body is written as UTF-8 bytes, matching the charset named in the
                    // Content-Type header.
                    out.write(body.toString().getBytes("UTF-8"));
                }
                // Collects the whole reply in memory before decoding it, so a multi-byte UTF-8
                // character split across two reads is still decoded whole.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // An HTTP status of 400 and above is read from the error stream, so a server error
                // whose body carries its own code and msg still reaches the caller through the
                // map. getErrorStream can return null; try-with-resources accepts a null resource
                // and skips closing it.
                try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                    byte[] buf = new byte[8192];
                    // Copies the body in 8 KB chunks until read stops returning data; with a null
                    // stream the loop does not run and the reply stays empty, which the JSON parse
                    // below then rejects.
                    for (int n; in != null && (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                } finally {
                    // Releases the connection even when reading throws.
                    c.disconnect();
                }
                // The raw text is stored in resultString before parsing, so a reply that is not a
                // JSON object still leaves its text there while the map becomes the failure map
                // below.
                String reply = bytes.toString("UTF-8");
                response.setResultString(reply);
                // new JSONObject throws on an empty body, a JSON array or an HTML page, sending
                // these to the catch.
                response.setResultMap(toMap(new JSONObject(reply)));
            } catch (Exception e) {
                // Any exception in the request, read or parse lands here; the map mimics a server
                // reply with code -1, so status and the list screens read it the same way. The
                // message is "Network error: " plus the exception's message, which reads "null"
                // when the exception has none.
                response.setNetResultType(NetResultType.NET_CONNECT_FAIL);
                Map<String, Object> fail = new HashMap<>();
                // -1 cannot equal CODE_OK, and the NET_CONNECT_FAIL type makes status return FAIL
                // on its own as well.
                fail.put("code", -1);
                fail.put("msg", "Network error: " + e.getMessage());
                response.setResultMap(fail);
            }
            // Failures are posted to the main thread like replies, so each listener gets one
            // response per request.
            main.post(() -> {
                // Listeners are called in the order given; null entries, such as the one from
                // sendStop, are skipped.
                for (OnDataReturnListener l : listeners) if (l != null) l.onDateReturn(response);
            });
        });
    }

    /** A parameter as sent: collections, arrays and maps as JSON, the rest as text. */
    private static String text(Object v) {
        // Example: a Map {a=1} is sent as {"a":1}, a List of 2 and 4 as [2,4], an Object[] the
        // same way as a List.
        if (v instanceof Map) return new JSONObject((Map<?, ?>) v).toString();
        if (v instanceof Collection) return new JSONArray((Collection<?>) v).toString();
        if (v instanceof Object[]) return new JSONArray(java.util.Arrays.asList((Object[]) v)).toString();
        // Anything else goes out through String.valueOf, so numbers, strings and booleans are sent
        // as their usual text, for example true or 12.
        return String.valueOf(v);
    }

    /**
     * Turns a JSON object into a HashMap, converting each value through value, so nested objects
     * and arrays become maps and lists all the way down; the key order of the reply is not kept.
     */
    private static Map<String, Object> toMap(JSONObject o) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            map.put(k, value(o.opt(k)));
        }
        return map;
    }

    private static Object value(Object v) {
        // A nested object is converted by toMap, which calls back into value for its own fields.
        if (v instanceof JSONObject) return toMap((JSONObject) v);
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            ArrayList<Object> list = new ArrayList<>();
            // Each array element is converted in turn, so an array of objects becomes a list of
            // maps in the array's order.
            for (int i = 0; i < a.length(); i++) list.add(value(a.opt(i)));
            return list;
        }
        // JSON null becomes Java null, so callers test for null rather than for the
        // JSONObject.NULL marker; strings, booleans and numbers stay as org.json parsed them,
        // which keeps "code" a Number for status.
        return v == JSONObject.NULL ? null : v;
    }

    /** The one result rule: "code" == CODE_OK on a reply that arrived is SUCCESS, else FAIL; "msg" is the message. */
    public ResultStatus status(ApiResponse response) {
        // Reads the map set by post: the server's parsed reply or the failure map with code -1.
        Map<String, Object> m = response.getResultMap();
        // code may be missing, a number or text; the check below compares it only when it is a
        // Number.
        Object code = m.get("code");
        // The response must carry NET_CONNECT_SUCCESS and a numeric code equal to CODE_OK; a code
        // sent as the string "0" counts as FAIL, as does the failure map, whose type is
        // NET_CONNECT_FAIL.
        boolean ok = response.getNetResultType() == NetResultType.NET_CONNECT_SUCCESS
                && code instanceof Number && ((Number) code).intValue() == CODE_OK;
        // The message is msg as text, or "" when the reply has none. Example: {"code":0} gives
        // SUCCESS with message "", {"code":2,"msg":"busy"} FAIL with message busy.
        return (ok ? ResultStatus.SUCCESS : ResultStatus.FAIL).setMessage(m.get("msg") == null ? "" : String.valueOf(m.get("msg")));
    }

    /**
     * The callback runs at once on the calling thread, before the helper returns; called from a
     * listener, that is the main thread.
     */
    private void result(ApiResponse response, ResultCallback cb) { cb.onResult(status(response)); }

    // Result helpers: all follow the one rule.
    public void handleResponse(ApiResponse r, ResultCallback cb) { result(r, cb); }
    /**
     * These helpers differ in name alone; each passes the response through result, so a change to
     * status changes all of them.
     */
    public void handleResult(ApiResponse r, ResultCallback cb) { result(r, cb); }
    public void checkResult(ApiResponse r, ResultCallback cb) { result(r, cb); }
    public void parseResult(ApiResponse r, ResultCallback cb) { result(r, cb); }
    public void dispatch(ApiResponse r, ResultCallback cb) { result(r, cb); }
    public void execute(ApiResponse r, ResultCallback cb) { result(r, cb); }
    public void enqueue(ApiResponse r, ResultCallback cb) { result(r, cb); }
    public void processResponse(ApiResponse r, ResultCallback cb) { result(r, cb); }
    public void handleApiResponse(ApiResponse r, ResultCallback cb) { result(r, cb); }
    /**
     * Despite their names, these three also report the status of a response already received; they
     * send nothing.
     */
    public void queryBell(ApiResponse r, ResultCallback cb) { result(r, cb); }
    public void getRecordDays(ApiResponse r, ResultCallback cb) { result(r, cb); }
    public void queryAlarms(ApiResponse r, ResultCallback cb) { result(r, cb); }
    public void fetchData(ApiResponse r, ResultCallback cb) { result(r, cb); }
    /**
     * This overload takes a response; request with a tag and url posts a page, and request with a
     * tag and two values posts accessInvite.
     */
    public void request(ApiResponse r, ResultCallback cb) { result(r, cb); }

    /** Receives the status of a reply; a ValueCallBack so that lambdas pick this dispatchResult. */
    public interface StatusCallBack extends ValueCallBack<ResultStatus> {}

    /**
     * A StatusCallBack argument matches this overload ahead of the ValueCallBack<?> one, as it is
     * the more specific type, so it receives the ResultStatus itself.
     */
    public void dispatchResult(ApiResponse r, StatusCallBack cb) { cb.onReceiveValue(status(r)); }

    /** The same rule as a ResultCodes (SUCCESS or FAIL with the message), for the paged lists. */
    @SuppressWarnings("unchecked")
    public void dispatchResult(ApiResponse r, ValueCallBack<?> cb) {
        // Maps SUCCESS to ResultCodes.SUCCESS and anything else to ResultCodes.FAIL, carrying the
        // message over; as the cast is unchecked, cb must take a ResultCodes value.
        ResultStatus s = status(r);
        ((ValueCallBack<ResultCodes>) cb).onReceiveValue((s == ResultStatus.SUCCESS ? ResultCodes.SUCCESS : ResultCodes.FAIL).setMessage(s.getMessage()));
    }

    /** One page of a paged list: posts the extras (page number included) to url, a path under baseUrl or a full URL. */
    public void request(String tag, String url, Map<String, Object> extras, String[] labels, boolean selectable,
                        boolean showLoading, boolean cache, OnDataReturnListener... listeners) {
        // A null extras map sends the token alone; otherwise post copies extras, so the list can
        // keep and change its own map between pages.
        post(tag, url, extras == null ? new HashMap<>() : extras, listeners);
    }

    /** Names the same client under the name app.device.core.api.ApiClient gives it. */
    public static final class ApiClient {
        /**
         * Returns the same shared instance as ApiClient2.getInstance, with the same server check,
         * so its thread pool and URLs are shared too.
         */
        public static ApiClient2 getInstance() { return ApiClient2.getInstance(); }
    }

    /** Names the same client under the name app.main.core.api.Api gives it. */
    public static final class Api {
        /**
         * Also returns the shared instance, with the same server check.
         */
        public static ApiClient2 getInstance() { return ApiClient2.getInstance(); }
    }

    // Value builders: the parameter maps their names say.
    public Map<String, Object> buildAlarmParams(Object a, Object b, Object c, Object d) { return params("device_id,type,start_time,end_time", a, b, c, d); }
    /**
     * Like every builder, passes its arguments to params in the order of the names, dropping
     * nulls: buildCameraExtras(12, null) gives {device_id=12}.
     */
    public Map<String, Object> buildCameraExtras(Object a, Object b) { return params("device_id,shared", a, b); }
    public Map<String, Object> buildCommandParams(Object a, Object b) { return params("device_id,command", a, b); }
    public Map<String, Object> buildCourseParams(Object a) { return params("class_id", a); }
    public Map<String, Object> buildListExtras(Object a, Object b, Object c) { return params("device_id,type,keyword", a, b, c); }
    public Map<String, Object> buildListParams(Object a, Object b) { return params("device_id,list_type", a, b); }
    public Map<String, Object> buildLiveListParams(Object a, Object b, Object c, Object d) { return params("user_id,live_id,device_id,keyword", a, b, c, d); }
    public Map<String, Object> buildLockLogParams(Object a) { return params("device_id", a); }
    public Map<String, Object> buildLockMsgParams(Object a, Object b, Object c, Object d) { return params("device_id,type,start_time,end_time", a, b, c, d); }
    /**
     * The names run type, device_id, timestamp, so the first argument is the type, unlike the
     * builders that start with device_id.
     */
    public Map<String, Object> buildLogParams(Object a, Object b, Object c) { return params("type,device_id,timestamp", a, b, c); }
    /**
     * The two buildParams overloads are told apart by arity: two values are type and status, four
     * are device_id, type, start_time and end_time.
     */
    public Map<String, Object> buildParams(Object a, Object b) { return params("type,status", a, b); }
    public Map<String, Object> buildParams(Object a, Object b, Object c, Object d) { return params("device_id,type,start_time,end_time", a, b, c, d); }
    /**
     * The second value goes out as sub_device_id rather than type, unlike buildAlarmParams with
     * the same four-value shape.
     */
    public Map<String, Object> buildRecordParams(Object a, Object b, Object c, Object d) { return params("device_id,sub_device_id,start_time,end_time", a, b, c, d); }
    public Map<String, Object> buildSearchParams(Object a) { return params("keyword", a); }
    public Map<String, Object> buildStressParams(Object a, Object b, Object c) { return params("device_id,type,sensor_id", a, b, c); }
    public Map<String, Object> buildVoiceListParams(Object a) { return params("device_id", a); }
    public Map<String, Object> getAcceptListParams(Object a) { return params("user_id", a); }
    public Map<String, Object> getAlarmList(Object a, Object b) { return params("device_id,type", a, b); }
    /**
     * type comes first here and device_id second, the reverse of getDeviceParams;
     * getTaskListParams uses the same order as this one.
     */
    public Map<String, Object> getConditionParams(Object a, Object b) { return params("type,device_id", a, b); }
    public Map<String, Object> getCyclePassParams(Object a, Object b, Object c) { return params("device_id,type,user", a, b, c); }
    /**
     * Returns a new empty map on each call, so a caller may add its own fields without touching
     * another list's map; the same holds for getDeviceList and getGroupListParams.
     */
    public Map<String, Object> getDeviceExtras() { return new HashMap<>(); }
    public Map<String, Object> getDeviceList() { return new HashMap<>(); }
    /**
     * One value is sent as home_id; the two-value overload below sends device_id and device_type
     * instead.
     */
    public Map<String, Object> getDeviceListParams(Object a) { return params("home_id", a); }
    public Map<String, Object> getDeviceListParams(Object a, Object b) { return params("device_id,device_type", a, b); }
    public Map<String, Object> getDeviceParams(Object a, Object b) { return params("device_id,type", a, b); }
    public Map<String, Object> getExtraParams(Object a) { return params("keyword", a); }
    public Map<String, Object> getGatewayDeviceListParams(Object a, Object b, Object c) { return params("device_id,type,keyword", a, b, c); }
    public Map<String, Object> getGroupListParams() { return new HashMap<>(); }
    public Map<String, Object> getLockUserTypeParams(Object a, Object b) { return params("device_id,user_num", a, b); }
    public Map<String, Object> getMemberList(Object a, Object b) { return params("device_id,sensor_id", a, b); }
    public Map<String, Object> getPhotoListParams(Object a, Object b) { return params("device_id,type", a, b); }
    public Map<String, Object> getPlanList(Object a) { return params("device_id", a); }
    public Map<String, Object> getPresetParams(Object a, Object b) { return params("device_id,type", a, b); }
    /**
     * The room is named by group_id, the field editRoom and deleteRoom send as well.
     */
    public Map<String, Object> getRoomDeviceParams(Object a) { return params("group_id", a); }
    public Map<String, Object> getRoomList(Object a) { return params("type", a); }
    public Map<String, Object> getSceneDeviceParams(Object a) { return params("type", a); }
    /**
     * getSceneExtras and getSceneParams build the same map, {scene_id=value}.
     */
    public Map<String, Object> getSceneExtras(Object a) { return params("scene_id", a); }
    public Map<String, Object> getSceneParams(Object a) { return params("scene_id", a); }
    public Map<String, Object> getSensorExtras(Object a) { return params("type", a); }
    public Map<String, Object> getStatusSyncParams(Object a, Object b) { return params("device_id,sub_id", a, b); }
    /**
     * Example: getSwitchList(7, 2, "k1", null) gives {device_id=7, type=2, key=k1}.
     */
    public Map<String, Object> getSwitchList(Object a, Object b, Object c, Object d) { return params("device_id,type,key,value", a, b, c, d); }
    public Map<String, Object> getTaskListParams(Object a, Object b) { return params("type,device_id", a, b); }
    public Map<String, Object> getTempPassListParams(Object a, Object b, Object c) { return params("device_id,type,user", a, b, c); }
    public Map<String, Object> queryFeedPlans(Object a, Object b, Object c) { return params("device_id,type,keyword", a, b, c); }
    /**
     * The interaction-plan query takes no type, unlike queryFeedPlans above.
     */
    public Map<String, Object> queryInteractionPlans(Object a, Object b) { return params("device_id,keyword", a, b); }

    // Server calls: (tag, named arguments..., callback).
    public void addFamilyMember(String tag, Object a, Object b, Object c, Object d, OnDataReturnListener cb) { call(tag, "addFamilyMember", "device_id,user_id,nickname,permission", cb, a, b, c, d); }
    /**
     * Every server call posts to baseUrl + its name with the listed names, nulls left out:
     * addFeedPlan(t, 3, "08:00", 20, cb) sends pet_id=3, trigger_time=08:00, weight=20 and the
     * token to baseUrl + "addFeedPlan".
     */
    public void addFeedPlan(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "addFeedPlan", "pet_id,trigger_time,weight", cb, a, b, c); }
    /**
     * Same fields as addFeedPlan, sent to a different server call, addFeedPlanWithoutId.
     */
    public void addFeedPlanWithoutId(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "addFeedPlanWithoutId", "pet_id,trigger_time,weight", cb, a, b, c); }
    /**
     * The four fields and the token are all that go out; audio_url is sent as a text field.
     */
    public void addFeedVoice(String tag, Object a, Object b, Object c, Object d, OnDataReturnListener cb) { call(tag, "addFeedVoice", "device_id,name,time,audio_url", cb, a, b, c, d); }
    public void addGoHomePlan(String tag, Object a, Object b, Object c, Object d, Object e, OnDataReturnListener cb) { call(tag, "addGoHomePlan", "device_id,user_id,start_time,end_time,repeat_days", cb, a, b, c, d, e); }
    /**
     * A null e stays null and is left out like any other null value.
     */
    public void addPassword(String tag, Object a, Object b, Object c, Object d, Object e, Object f, Object g, Object h, OnDataReturnListener cb) { call(tag, "addPassword", "device_id,pass,begin_time,end_time,cycle,action_type,sum,user", cb, a, b, c, d, e == null ? null : String.valueOf(e), f, g, h); } // the days as the list's text, "[2, 4]", as the password lists read them
    public void addPreset(String tag, Object a, Object b, Object c, Object d, OnDataReturnListener cb) { call(tag, "addPreset", "device_id,preset_id,name,photo_url", cb, a, b, c, d); }
    /**
     * addRoom sends the name as group_name; the room calls after it name rooms by group_id.
     */
    public void addRoom(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "addRoom", "group_name,icon", cb, a, b); }
    public void addScene(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "addScene", "name,icon", cb, a, b); }
    public void addTemporaryPassword(String tag, Object a, Object b, Object c, Object d, OnDataReturnListener cb) { call(tag, "addTemporaryPassword", "device_id,pass,end_time,user", cb, a, b, c, d); }
    /**
     * Twelve values for twelve names; params pairs them by position alone, so a value given in the
     * wrong place is sent under the wrong name.
     */
    public void addVoiceMessage(String tag, Object a, Object b, Object c, Object d, Object e, Object f, Object g, Object h, Object i, Object j, Object k, Object l, OnDataReturnListener cb) { call(tag, "addVoiceMessage", "device_id,lock_user_id,repeat_weeks,title,content,time_text,play_url,list_type,msg_type,recording_time,date,repeat", cb, a, b, c, d, e, f, g, h, i, j, k, l); }
    /**
     * bindThirdAccount and thirdPartyLogin send the same eleven names to different server calls.
     */
    public void bindThirdAccount(String tag, Object a, Object b, Object c, Object d, Object e, Object f, Object g, Object h, Object i, Object j, Object k, OnDataReturnListener cb) { call(tag, "bindThirdAccount", "open_id,union_id,user_name,profile,login_type,phone,code,pwd,reg_id,country_code,invitation", cb, a, b, c, d, e, f, g, h, i, j, k); }
    public void changePassword(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "changePassword", "old_pwd,new_pwd,confirm_pwd", cb, a, b, c); }
    public void changePhone(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "changePhone", "phone,code,country_code", cb, a, b, c); }
    public void checkPhone(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "checkPhone", "phone,country_code", cb, a, b); }
    public void checkPhoneExist(String tag, Object a, OnDataReturnListener cb) { call(tag, "checkPhoneExist", "phone", cb, a); }
    /**
     * gateway_id comes first, then the device being checked.
     */
    public void checkSubDeviceBind(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "checkSubDeviceBind", "gateway_id,device_id", cb, a, b); }
    /**
     * No arguments: keys is "" and the token is the only field sent.
     */
    public void clearAll(String tag, OnDataReturnListener cb) { call(tag, "clearAll", "", cb); }
    public void clearPasswords(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "clearPasswords", "device_id,type", cb, a, b); }
    public void clearUnreadMessages(String tag, Object a, OnDataReturnListener cb) { call(tag, "clearUnreadMessages", "device_id", cb, a); }
    public void complain(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "complain", "live_id,content", cb, a, b); }
    public void createTempPassword(String tag, Object a, Object b, Object c, Object d, OnDataReturnListener cb) { call(tag, "createTempPassword", "device_id,pass,end_time,user", cb, a, b, c, d); }
    /**
     * force goes to the server as the text of whatever is passed, for example true.
     */
    public void deleteDevice(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "deleteDevice", "device_id,force", cb, a, b); }
    public void deleteFeedPlan(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "deleteFeedPlan", "pet_id,id", cb, a, b); }
    public void deleteInteractivePlan(String tag, Object a, OnDataReturnListener cb) { call(tag, "deleteInteractivePlan", "id", cb, a); }
    /**
     * deleteInvite and delInvite post the same two names to two differently named server calls;
     * removeInvite sends them in the other order.
     */
    public void deleteInvite(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "deleteInvite", "device_id,share_uid", cb, a, b); }
    /**
     * deleteLockPassword and deletePassword send the same two names to two different server calls.
     */
    public void deleteLockPassword(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "deleteLockPassword", "device_id,id", cb, a, b); }
    public void deletePassword(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "deletePassword", "device_id,id", cb, a, b); }
    public void deletePhoto(String tag, Object a, OnDataReturnListener cb) { call(tag, "deletePhoto", "photo_id", cb, a); }
    public void deletePlan(String tag, Object a, OnDataReturnListener cb) { call(tag, "deletePlan", "id", cb, a); }
    public void deletePreset(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "deletePreset", "device_id,preset_id", cb, a, b); }
    public void deleteRoom(String tag, Object a, OnDataReturnListener cb) { call(tag, "deleteRoom", "group_id", cb, a); }
    public void deleteScene(String tag, Object a, OnDataReturnListener cb) { call(tag, "deleteScene", "scene_id", cb, a); }
    public void deleteScreenshot(String tag, Object a, OnDataReturnListener cb) { call(tag, "deleteScreenshot", "shot_id", cb, a); }
    public void deleteTask(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "deleteTask", "id,type,device_id", cb, a, b, c); }
    public void deleteVoice(String tag, Object a, OnDataReturnListener cb) { call(tag, "deleteVoice", "id", cb, a); }
    public void deleteVoiceMessage(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "deleteVoiceMessage", "id,device_id", cb, a, b); }
    public void delInvite(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "delInvite", "device_id,share_uid", cb, a, b); }
    /**
     * editFeedVoice names the voice by id where addFeedVoice names the device.
     */
    public void editFeedVoice(String tag, Object a, Object b, Object c, Object d, OnDataReturnListener cb) { call(tag, "editFeedVoice", "id,name,time,audio_url", cb, a, b, c, d); }
    public void editLockUser(String tag, Object a, Object b, Object c, Object d, Object e, Object f, Object g, Object h, Object i, OnDataReturnListener cb) { call(tag, "editLockUser", "device_id,user_num,nickname,profile,name,tel,action_type,style_type_id,style_name", cb, a, b, c, d, e, f, g, h, i); }
    /**
     * add_devices and del_devices may be lists or arrays, which text sends as JSON arrays.
     */
    public void editRoom(String tag, Object a, Object b, Object c, Object d, Object e, OnDataReturnListener cb) { call(tag, "editRoom", "group_id,group_name,icon,add_devices,del_devices", cb, a, b, c, d, e); }
    /**
     * editScene and updateScene send the same five names to two different server calls.
     */
    public void editScene(String tag, Object a, Object b, Object c, Object d, Object e, OnDataReturnListener cb) { call(tag, "editScene", "scene_id,name,icon,add_devices,del_devices", cb, a, b, c, d, e); }
    public void editVoiceMessage(String tag, Object a, Object b, Object c, Object d, Object e, Object f, Object g, Object h, Object i, Object j, Object k, Object l, Object m, OnDataReturnListener cb) { call(tag, "editVoiceMessage", "id,device_id,lock_user_id,repeat_weeks,title,content,time_text,play_url,status,msg_type,recording_time,date,repeat", cb, a, b, c, d, e, f, g, h, i, j, k, l, m); }
    public void executeLink(String tag, Object a, OnDataReturnListener cb) { call(tag, "executeLink", "id", cb, a); }
    public void executeScene(String tag, Object a, OnDataReturnListener cb) { call(tag, "executeScene", "id", cb, a); }
    public void favour(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "favour", "live_id,account_id", cb, a, b); }
    /**
     * favourLive sends live_id alone, where favour also sends account_id.
     */
    public void favourLive(String tag, Object a, OnDataReturnListener cb) { call(tag, "favourLive", "live_id", cb, a); }
    public void fetchCruiseStatus(String tag, Object a, OnDataReturnListener cb) { call(tag, "fetchCruiseStatus", "device_id", cb, a); }
    public void fetchFavour(String tag, Object a, OnDataReturnListener cb) { call(tag, "fetchFavour", "user_id", cb, a); }
    public void fetchRecordDays(String tag, Object a, OnDataReturnListener cb) { call(tag, "fetchRecordDays", "device_id", cb, a); }
    /**
     * group_ids may be a collection, which goes out as a JSON array such as [1,2].
     */
    public void fetchRoomsByGroups(String tag, Object a, OnDataReturnListener cb) { call(tag, "fetchRoomsByGroups", "group_ids", cb, a); }
    public void fetchScenes(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "fetchScenes", "device_id,scene_id", cb, a, b); }
    public void fetchSceneSwitches(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "fetchSceneSwitches", "device_id,device_type", cb, a, b); }
    public void fetchSwitchDetail(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "fetchSwitchDetail", "device_id,key,task_value", cb, a, b, c); }
    public void fetchTimeRules(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "fetchTimeRules", "device_id,start_time", cb, a, b); }
    public void fetchTrackStatus(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "fetchTrackStatus", "device_id,command", cb, a, b); }
    public void getCachedDeviceVersion(String tag, Object a, OnDataReturnListener cb) { call(tag, "getCachedDeviceVersion", "device_id", cb, a); }
    public void getCloudInfo(String tag, Object a, OnDataReturnListener cb) { call(tag, "getCloudInfo", "device_id", cb, a); }
    public void getCountyInfo(String tag, Object a, OnDataReturnListener cb) { call(tag, "getCountyInfo", "device_id", cb, a); }
    /**
     * This and the many other calls taking device_id and command differ in the server call they
     * name; command is sent as its text, or as JSON when it is a map, collection or array.
     */
    public void getDeviceAttributes(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "getDeviceAttributes", "device_id,command", cb, a, b); }
    public void getDeviceInfo(String tag, Object a, OnDataReturnListener cb) { call(tag, "getDeviceInfo", "device_id", cb, a); }
    /**
     * Posts getDeviceList with the token alone; the getDeviceList() builder above, which takes no
     * tag, only returns an empty map.
     */
    public void getDeviceList(String tag, OnDataReturnListener cb) { call(tag, "getDeviceList", "", cb); }
    public void getDeviceNum(String tag, OnDataReturnListener cb) { call(tag, "getDeviceNum", "", cb); }
    public void getDeviceParam(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "getDeviceParam", "device_id,command", cb, a, b); }
    public void getDeviceParams(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "getDeviceParams", "device_id,command", cb, a, b); }
    public void getDeviceProperties(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "getDeviceProperties", "device_id,command", cb, a, b); }
    public void getDeviceProperty(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "getDeviceProperty", "device_id,command", cb, a, b); }
    /**
     * getDeviceSetting sends a command; getDeviceSettings, the next call, sends device_id alone.
     */
    public void getDeviceSetting(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "getDeviceSetting", "device_id,command", cb, a, b); }
    public void getDeviceSettings(String tag, Object a, OnDataReturnListener cb) { call(tag, "getDeviceSettings", "device_id", cb, a); }
    public void getDeviceStatus(String tag, Object a, OnDataReturnListener cb) { call(tag, "getDeviceStatus", "device_id", cb, a); }
    public void getExchangeRate(String tag, OnDataReturnListener cb) { call(tag, "getExchangeRate", "", cb); }
    public void getGatewayData(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "getGatewayData", "device_id,command", cb, a, b); }
    public void getLinkList(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "getLinkList", "device_id,key,index", cb, a, b, c); }
    public void getLockInfo(String tag, Object a, OnDataReturnListener cb) { call(tag, "getLockInfo", "device_id", cb, a); }
    public void getLockUserList(String tag, Object a, OnDataReturnListener cb) { call(tag, "getLockUserList", "device_id", cb, a); }
    public void getMusicList(String tag, OnDataReturnListener cb) { call(tag, "getMusicList", "", cb); }
    public void getPushConfig(String tag, Object a, OnDataReturnListener cb) { call(tag, "getPushConfig", "device_id", cb, a); }
    public void getPushSettings(String tag, Object a, OnDataReturnListener cb) { call(tag, "getPushSettings", "device_id", cb, a); }
    public void getQuickCount(String tag, OnDataReturnListener cb) { call(tag, "getQuickCount", "", cb); }
    public void getReverse(String tag, Object a, OnDataReturnListener cb) { call(tag, "getReverse", "device_id", cb, a); }
    public void getRoomIcons(String tag, OnDataReturnListener cb) { call(tag, "getRoomIcons", "", cb); }
    public void getSecurityGuardDays(String tag, Object a, OnDataReturnListener cb) { call(tag, "getSecurityGuardDays", "device_id", cb, a); }
    public void getSensorData(String tag, Object a, OnDataReturnListener cb) { call(tag, "getSensorData", "device_id", cb, a); }
    public void getSensorHistory(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "getSensorHistory", "device_id,time", cb, a, b); }
    public void getSetting(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "getSetting", "device_id,command", cb, a, b); }
    /**
     * version is the one field; the token is added as for every call.
     */
    public void getStartupData(String tag, Object a, OnDataReturnListener cb) { call(tag, "getStartupData", "version", cb, a); }
    public void getStatus(String tag, Object a, OnDataReturnListener cb) { call(tag, "getStatus", "device_id", cb, a); }
    public void getSubDeviceList(String tag, Object a, OnDataReturnListener cb) { call(tag, "getSubDeviceList", "device_id", cb, a); }
    public void getSubSwitchList(String tag, Object a, OnDataReturnListener cb) { call(tag, "getSubSwitchList", "device_id", cb, a); }
    public void getTaskList(String tag, OnDataReturnListener cb) { call(tag, "getTaskList", "", cb); }
    public void getUpdateStatus(String tag, Object a, OnDataReturnListener cb) { call(tag, "getUpdateStatus", "device_id", cb, a); }
    public void liveFeed(String tag, Object a, OnDataReturnListener cb) { call(tag, "liveFeed", "feed_id", cb, a); }
    public void liveFeedList(String tag, Object a, OnDataReturnListener cb) { call(tag, "liveFeedList", "device_id", cb, a); }
    public void loadDeviceCategories(String tag, OnDataReturnListener cb) { call(tag, "loadDeviceCategories", "", cb); }
    public void loadGatewayList(String tag, OnDataReturnListener cb) { call(tag, "loadGatewayList", "", cb); }
    public void loadSubNames(String tag, Object a, OnDataReturnListener cb) { call(tag, "loadSubNames", "device_id", cb, a); }
    public void loadUnread(String tag, OnDataReturnListener cb) { call(tag, "loadUnread", "", cb); }
    public void markRead(String tag, Object a, OnDataReturnListener cb) { call(tag, "markRead", "device_id", cb, a); }
    /**
     * postCodeLogin and postPasswordLogin send the same fields except that this one carries code
     * where the other carries password.
     */
    public void postCodeLogin(String tag, Object a, Object b, Object c, Object d, OnDataReturnListener cb) { call(tag, "postCodeLogin", "username,code,zone,reg_id", cb, a, b, c, d); }
    public void postLogout(String tag, OnDataReturnListener cb) { call(tag, "postLogout", "", cb); }
    public void postPasswordLogin(String tag, Object a, Object b, Object c, Object d, OnDataReturnListener cb) { call(tag, "postPasswordLogin", "username,password,zone,reg_id", cb, a, b, c, d); }
    public void queryAlarmsByCamera(String tag, Object a, OnDataReturnListener cb) { call(tag, "queryAlarmsByCamera", "device_id", cb, a); }
    public void queryAttributes(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "queryAttributes", "device_id,command", cb, a, b); }
    public void queryBellPush(String tag, Object a, OnDataReturnListener cb) { call(tag, "queryBellPush", "device_id", cb, a); }
    public void queryCameraSetting(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "queryCameraSetting", "device_id,command", cb, a, b); }
    public void queryCommand(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "queryCommand", "device_id,command", cb, a, b); }
    public void queryDetail(String tag, OnDataReturnListener cb) { call(tag, "queryDetail", "", cb); }
    public void queryDevice(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "queryDevice", "device_id,command", cb, a, b); }
    public void queryDeviceSettings(String tag, Object a, OnDataReturnListener cb) { call(tag, "queryDeviceSettings", "device_id", cb, a); }
    public void queryDeviceStatus(String tag, Object a, OnDataReturnListener cb) { call(tag, "queryDeviceStatus", "device_id", cb, a); }
    public void queryInviteInfo(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "queryInviteInfo", "union_id,login_type", cb, a, b); }
    public void queryList(String tag, OnDataReturnListener cb) { call(tag, "queryList", "", cb); }
    public void queryLockInfo(String tag, Object a, OnDataReturnListener cb) { call(tag, "queryLockInfo", "device_id", cb, a); }
    /**
     * queryOrder names the order by order_no, as startOrderPay does.
     */
    public void queryOrder(String tag, Object a, OnDataReturnListener cb) { call(tag, "queryOrder", "order_no", cb, a); }
    public void queryPasswordCount(String tag, Object a, OnDataReturnListener cb) { call(tag, "queryPasswordCount", "device_id", cb, a); }
    public void queryPowerSetting(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "queryPowerSetting", "device_id,command", cb, a, b); }
    public void queryRecords(String tag, Object a, OnDataReturnListener cb) { call(tag, "queryRecords", "device_id", cb, a); }
    public void queryStatus(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "queryStatus", "device_id,command", cb, a, b); }
    public void queryStatusSync(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "queryStatusSync", "device_id,sub_id", cb, a, b); }
    public void queryUserInfo(String tag, Object a, OnDataReturnListener cb) { call(tag, "queryUserInfo", "user_id", cb, a); }
    public void refreshSession(String tag, OnDataReturnListener cb) { call(tag, "refreshSession", "", cb); }
    /**
     * A null invite_code is left out of the form rather than sent empty.
     */
    public void register(String tag, Object a, Object b, Object c, Object d, Object e, OnDataReturnListener cb) { call(tag, "register", "phone,password,code,country_code,invite_code", cb, a, b, c, d, e); }
    public void removeInvite(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "removeInvite", "share_uid,device_id", cb, a, b); }
    public void renameDevice(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "renameDevice", "device_id,device_name", cb, a, b); }
    public void renameSubSwitch(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "renameSubSwitch", "device_id,key,name", cb, a, b, c); }
    /**
     * This overload posts the server call accessInvite, not request; its values go out as
     * device_id and accept.
     */
    public void request(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "accessInvite", "device_id,accept", cb, a, b); }
    public void requestApi(String tag, OnDataReturnListener cb) { call(tag, "requestApi", "", cb); }
    public void requestAuthStatus(String tag, Object a, OnDataReturnListener cb) { call(tag, "requestAuthStatus", "id", cb, a); }
    public void requestAwake(String tag, Object a, OnDataReturnListener cb) { call(tag, "requestAwake", "device_id", cb, a); }
    public void requestBind(String tag, Object a, OnDataReturnListener cb) { call(tag, "requestBind", "device_id", cb, a); }
    public void requestBindInfo(String tag, Object a, OnDataReturnListener cb) { call(tag, "requestBindInfo", "device_id", cb, a); }
    /**
     * year and month go out as separate fields, each as its value's text.
     */
    public void requestByMonth(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "requestByMonth", "device_id,year,month", cb, a, b, c); }
    public void requestCloudConfig(String tag, OnDataReturnListener cb) { call(tag, "requestCloudConfig", "", cb); }
    public void requestCruise(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "requestCruise", "device_id,type", cb, a, b); }
    public void requestDeleteShare(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "requestDeleteShare", "device_id,sub_device_id,is_check", cb, a, b, c); }
    public void requestDoorbell(String tag, Object a, OnDataReturnListener cb) { call(tag, "requestDoorbell", "device_id", cb, a); }
    public void requestFeed(String tag, Object a, OnDataReturnListener cb) { call(tag, "requestFeed", "device_id", cb, a); }
    public void requestGatewayData(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "requestGatewayData", "device_id,command", cb, a, b); }
    public void requestInvite(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "requestInvite", "device_id,share_uid,bell_push", cb, a, b, c); }
    public void requestLinkage(String tag, Object a, OnDataReturnListener cb) { call(tag, "requestLinkage", "link_id", cb, a); }
    public void requestLinkList(String tag, Object a, OnDataReturnListener cb) { call(tag, "requestLinkList", "type", cb, a); }
    public void requestPlayUrl(String tag, Object a, Object b, Object c, Object d, OnDataReturnListener cb) { call(tag, "requestPlayUrl", "device_id,content,play_url,voice", cb, a, b, c, d); }
    public void requestRealNameInfo(String tag, OnDataReturnListener cb) { call(tag, "requestRealNameInfo", "", cb); }
    /**
     * Eleven values in a fixed order; tasks and conditions, if given as lists or maps, are sent as
     * JSON text.
     */
    public void requestSaveLinkage(String tag, Object a, Object b, Object c, Object d, Object e, Object f, Object g, Object h, Object i, Object j, Object k, OnDataReturnListener cb) { call(tag, "requestSaveLinkage", "id,name,tasks,conditions,repeat,time_list,type,whole_day,begin_time,end_time,fulfill_mode", cb, a, b, c, d, e, f, g, h, i, j, k); }
    public void requestSceneList(String tag, OnDataReturnListener cb) { call(tag, "requestSceneList", "", cb); }
    public void requestScenes(String tag, OnDataReturnListener cb) { call(tag, "requestScenes", "", cb); }
    public void requestTopDevices(String tag, Object a, OnDataReturnListener cb) { call(tag, "requestTopDevices", "top", cb, a); }
    public void requestTrackSetting(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "requestTrackSetting", "device_id,command", cb, a, b); }
    public void requestUnreadCount(String tag, OnDataReturnListener cb) { call(tag, "requestUnreadCount", "", cb); }
    public void resetPwd(String tag, Object a, Object b, Object c, Object d, OnDataReturnListener cb) { call(tag, "resetPwd", "phone,code,password,country_code", cb, a, b, c, d); }
    /**
     * tasks may be a list or map and goes out as JSON text; quick and sort are sent as their text.
     */
    public void saveOneClickExecution(String tag, Object a, Object b, Object c, Object d, Object e, Object f, Object g, OnDataReturnListener cb) { call(tag, "saveOneClickExecution", "id,name,tasks,type,icon,quick,sort", cb, a, b, c, d, e, f, g); }
    public void saveRemindSetting(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "saveRemindSetting", "device_id,type,value", cb, a, b, c); }
    public void saveStatusSync(String tag, Object a, Object b, Object c, Object d, OnDataReturnListener cb) { call(tag, "saveStatusSync", "device_id,sub_id,target_device_id,target_sub_id", cb, a, b, c, d); }
    public void saveSwitchTask(String tag, Object a, Object b, Object c, Object d, Object e, Object f, OnDataReturnListener cb) { call(tag, "saveSwitchTask", "id,directions,conditions,device_id,gateway_id,task_value", cb, a, b, c, d, e, f); }
    public void saveTimeTask(String tag, Object a, Object b, Object c, Object d, Object e, Object f, Object g, OnDataReturnListener cb) { call(tag, "saveTimeTask", "id,name,tasks,trigger_time,repeat,time_list,type", cb, a, b, c, d, e, f, g); }
    public void sendCityCommand(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "sendCityCommand", "device_id,command", cb, a, b); }
    public void sendCommand(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "sendCommand", "device_id,command", cb, a, b); }
    public void sendControl(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "sendControl", "device_id,command", cb, a, b); }
    public void sendDeviceCommand(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "sendDeviceCommand", "device_id,command", cb, a, b); }
    public void sendDeviceControl(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "sendDeviceControl", "device_id,command", cb, a, b); }
    public void sendGatewayCommand(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "sendGatewayCommand", "device_id,command", cb, a, b); }
    public void sendLockCommand(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "sendLockCommand", "device_id,command", cb, a, b); }
    /**
     * file_path is sent as a text field; no file content is read here.
     */
    public void sendMessage(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "sendMessage", "file_path,type,name", cb, a, b, c); }
    /**
     * sendPtzCommand sends code and step rather than command.
     */
    public void sendPtzCommand(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "sendPtzCommand", "device_id,code,step", cb, a, b, c); }
    public void sendQuery(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "sendQuery", "device_id,command", cb, a, b); }
    public void sendResetCode(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "sendResetCode", "phone,country_code", cb, a, b); }
    public void sendRoomCommand(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "sendRoomCommand", "device_id,dp_id,group_id", cb, a, b, c); }
    public void sendSettingCommand(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "sendSettingCommand", "device_id,command", cb, a, b); }
    public void sendSmsCode(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "sendSmsCode", "phone,country_code", cb, a, b); }
    /**
     * Passes no listener: the response is still built and posted to the main thread, where the
     * loop finds only null and calls nothing.
     */
    public void sendStop(String tag, Object a) { call(tag, "sendStop", "device_id", null, a); }
    public void sendVerifyCode(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "sendVerifyCode", "phone,country_code", cb, a, b); }
    public void setAlarmVoice(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "setAlarmVoice", "device_id,command", cb, a, b); }
    public void setAttributes(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "setAttributes", "device_id,command", cb, a, b); }
    public void setChildDeviceParam(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "setChildDeviceParam", "device_id,key,value", cb, a, b, c); }
    public void setDetectMode(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "setDetectMode", "device_id,value", cb, a, b); }
    public void setDeviceAttribute(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "setDeviceAttribute", "device_id,key,value", cb, a, b, c); }
    /**
     * This overload and the next post the same setDeviceParam call; the two-value form sends
     * req_data, the three-value form type and state.
     */
    public void setDeviceParam(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "setDeviceParam", "device_id,req_data", cb, a, b); }
    public void setDeviceParam(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "setDeviceParam", "device_id,type,state", cb, a, b, c); }
    public void setDeviceParams(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "setDeviceParams", "device_id,command", cb, a, b); }
    public void setDeviceProperties(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "setDeviceProperties", "device_id,command", cb, a, b); }
    public void setDeviceProperty(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "setDeviceProperty", "device_id,command", cb, a, b); }
    public void setDeviceSetting(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "setDeviceSetting", "device_id,command", cb, a, b); }
    /**
     * setFeedPlanSwitch adds play_url to the five fields that setInteractiveSwitch sends.
     */
    public void setFeedPlanSwitch(String tag, Object a, Object b, Object c, Object d, Object e, Object f, OnDataReturnListener cb) { call(tag, "setFeedPlanSwitch", "id,pet_id,trigger_time,weight,switch,play_url", cb, a, b, c, d, e, f); }
    public void setFocus(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "setFocus", "user_id,status", cb, a, b); }
    public void setFocusState(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "setFocusState", "user_id,status", cb, a, b); }
    public void setGatewayData(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "setGatewayData", "device_id,command", cb, a, b); }
    public void setInteractiveSwitch(String tag, Object a, Object b, Object c, Object d, Object e, OnDataReturnListener cb) { call(tag, "setInteractiveSwitch", "id,pet_id,trigger_time,weight,switch", cb, a, b, c, d, e); }
    /**
     * setLinkageSwitch and setTimeTaskSwitch put switch before id, unlike setPlanSwitch.
     */
    public void setLinkageSwitch(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "setLinkageSwitch", "switch,id", cb, a, b); }
    public void setPlanSwitch(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "setPlanSwitch", "id,switch", cb, a, b); }
    public void setPushConfig(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "setPushConfig", "device_id,key,value", cb, a, b, c); }
    public void setPushSetting(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "setPushSetting", "device_id,key,value", cb, a, b, c); }
    public void setSetting(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "setSetting", "device_id,command", cb, a, b); }
    public void setSharePermission(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "setSharePermission", "device_id,share_uid,permission", cb, a, b, c); }
    public void setSubName(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "setSubName", "device_id,sub_id,sub_name", cb, a, b, c); }
    public void setSubSwitch(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "setSubSwitch", "device_id,key,sub_device_id", cb, a, b, c); }
    public void setTimeTaskSwitch(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "setTimeTaskSwitch", "switch,id", cb, a, b); }
    public void setTimeZone(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "setTimeZone", "device_id,zone", cb, a, b); }
    public void setVoice(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "setVoice", "device_id,command", cb, a, b); }
    /**
     * Sends the same thirteen names as editVoiceMessage, under the call setVoiceSwitch.
     */
    public void setVoiceSwitch(String tag, Object a, Object b, Object c, Object d, Object e, Object f, Object g, Object h, Object i, Object j, Object k, Object l, Object m, OnDataReturnListener cb) { call(tag, "setVoiceSwitch", "id,device_id,lock_user_id,repeat_weeks,title,content,time_text,play_url,status,msg_type,recording_time,date,repeat", cb, a, b, c, d, e, f, g, h, i, j, k, l, m); }
    public void shareDevice(String tag, Object a, Object b, Object c, Object d, OnDataReturnListener cb) { call(tag, "shareDevice", "device_id,nickname,account,permission", cb, a, b, c, d); }
    public void sortScenes(String tag, Object a, OnDataReturnListener cb) { call(tag, "sortScenes", "ids", cb, a); }
    public void startLive(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "startLive", "cover,title,device_id", cb, a, b, c); }
    /**
     * startOrderPay pays an existing order named by order_no, startPay a product named by
     * product_id; both send mode and pay_channel.
     */
    public void startOrderPay(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "startOrderPay", "order_no,mode,pay_channel", cb, a, b, c); }
    public void startPay(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "startPay", "product_id,mode,pay_channel", cb, a, b, c); }
    public void stopLive(String tag, Object a, OnDataReturnListener cb) { call(tag, "stopLive", "live_id", cb, a); }
    /**
     * id_front, id_back and handheld are sent as given, as text unless they are maps, collections
     * or arrays.
     */
    public void submitIdCard(String tag, Object a, Object b, Object c, Object d, Object e, Object f, OnDataReturnListener cb) { call(tag, "submitIdCard", "mobile,real_name,identity_card,id_front,id_back,handheld", cb, a, b, c, d, e, f); }
    public void thirdPartyLogin(String tag, Object a, Object b, Object c, Object d, Object e, Object f, Object g, Object h, Object i, Object j, Object k, OnDataReturnListener cb) { call(tag, "thirdPartyLogin", "open_id,union_id,user_name,profile,login_type,phone,code,pwd,reg_id,country_code,invitation", cb, a, b, c, d, e, f, g, h, i, j, k); }
    public void turnToPreset(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "turnToPreset", "device_id,preset_id", cb, a, b); }
    public void updateCameraSetting(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "updateCameraSetting", "device_id,command", cb, a, b); }
    public void updateDevice(String tag, Object a, OnDataReturnListener cb) { call(tag, "updateDevice", "device_id", cb, a); }
    public void updateDeviceInfo(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "updateDeviceInfo", "device_id,key,value", cb, a, b, c); }
    public void updateDeviceSetting(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "updateDeviceSetting", "device_id,key,value", cb, a, b, c); }
    public void updateFeedPlan(String tag, Object a, Object b, Object c, Object d, Object e, OnDataReturnListener cb) { call(tag, "updateFeedPlan", "id,pet_id,trigger_time,weight,switch", cb, a, b, c, d, e); }
    public void updateFeedPlanVoice(String tag, Object a, Object b, Object c, Object d, Object e, Object f, OnDataReturnListener cb) { call(tag, "updateFeedPlanVoice", "id,pet_id,trigger_time,weight,switch,play_url", cb, a, b, c, d, e, f); }
    /**
     * updateGoHomePlan names the plan by id where addGoHomePlan names the device.
     */
    public void updateGoHomePlan(String tag, Object a, Object b, Object c, Object d, Object e, OnDataReturnListener cb) { call(tag, "updateGoHomePlan", "id,user_id,start_time,end_time,repeat_days", cb, a, b, c, d, e); }
    /**
     * The member is named by id alone; finger_name and open_push are sent as their text.
     */
    public void updateMember(String tag, Object a, Object b, Object c, Object d, Object e, Object f, OnDataReturnListener cb) { call(tag, "updateMember", "id,nickname,tel,profile,finger_name,open_push", cb, a, b, c, d, e, f); }
    public void updatePreset(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "updatePreset", "device_id,preset_id,name", cb, a, b, c); }
    public void updateProfile(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "updateProfile", "profile,nickname,gender", cb, a, b, c); }
    public void updateScene(String tag, Object a, Object b, Object c, Object d, Object e, OnDataReturnListener cb) { call(tag, "updateScene", "scene_id,name,icon,add_devices,del_devices", cb, a, b, c, d, e); }
    /**
     * The caller names three of the fields: b, d and f become the names after device_id. Example:
     * updateSettings(t, 7, "night", 1, "volume", 5, "led", null, cb) sends device_id=7, night=1,
     * volume=5, and led is dropped because its value is null. A name containing a comma would
     * split in two and shift every later value.
     */
    public void updateSettings(String tag, Object a, String b, Object c, String d, Object e, String f, Object g, OnDataReturnListener cb) { call(tag, "updateSettings", "device_id," + b + "," + d + "," + f, cb, a, c, e, g); }
    public void updateStatusSync(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "updateStatusSync", "device_id,sync,sub_id", cb, a, b, c); }
    public void updateStressSetting(String tag, Object a, Object b, Object c, Object d, OnDataReturnListener cb) { call(tag, "updateStressSetting", "id,mode,value,type_id", cb, a, b, c, d); }
    public void updateSubName(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "updateSubName", "device_id,sub_id,sub_name", cb, a, b, c); }
    public void uploadLog(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "uploadLog", "profile,type,name", cb, a, b, c); }
    /**
     * verifyCode and verifySmsCode send the same three names to two different server calls.
     */
    public void verifyCode(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "verifyCode", "phone,code,country_code", cb, a, b, c); }
    public void verifySmsCode(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "verifySmsCode", "phone,code,country_code", cb, a, b, c); }

    // The calls and lists the screens reach under the names ApiClient and Api.
    public final String buttonListPath = "list/scene_button";
    /**
     * Builds {device_id=value} for the list at buttonListPath, "list/scene_button".
     */
    public Map<String, Object> getButtonListParams(Object a) { return params("device_id", a); }
    /**
     * The station camera is named by station_id and device_id, with force sent as for
     * deleteDevice.
     */
    public void deleteStationCamera(String tag, Object a, Object b, Object c, OnDataReturnListener cb) { call(tag, "deleteStationCamera", "station_id,device_id,force", cb, a, b, c); }
    public void deleteDeviceByMac(String tag, Object a, OnDataReturnListener cb) { call(tag, "deleteDeviceByMac", "mac", cb, a); }
    public void getFirmwareVersion(String tag, Object a, OnDataReturnListener cb) { call(tag, "getFirmwareVersion", "device_id", cb, a); }
    public void getDeviceId(String tag, OnDataReturnListener cb) { call(tag, "getDeviceId", "", cb); }
    /**
     * Eight values, paired by position with the names uuid through pib.
     */
    public void addCamera(String tag, Object a, Object b, Object c, Object d, Object e, Object f, Object g, Object h, OnDataReturnListener cb) { call(tag, "addCamera", "uuid,device_id,device_name,scene_name,device_tag,device_type,scene_id,pib", cb, a, b, c, d, e, f, g, h); }
    public void submitDevice(String tag, Object a, OnDataReturnListener cb) { call(tag, "submitDevice", "device_id", cb, a); }
    public void updateDeviceName(String tag, Object a, Object b, OnDataReturnListener cb) { call(tag, "updateDeviceName", "device_id,device_name", cb, a, b); }
    /**
     * Like the other calls without arguments, sends the token alone.
     */
    public void getGroupList(String tag, OnDataReturnListener cb) { call(tag, "getGroupList", "", cb); }
}
