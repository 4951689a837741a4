/*
 * Runs ApiClient2 against a local HTTP cloud server started on a free port for each test. The
 * static server address is pointed at that server and restored afterwards. Each call is issued
 * with a listener and awaited by pumping the main looper until a reply arrives. handleResponse and
 * checkResult then turn the reply into a ResultStatus.
 */
package app.device.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dzs.projectframe.base.ProjectContext;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import lib.framework.core.data.NetResultType;
import lib.framework.core.util.Choice.OnDataReturnListener;
import standin.cloud.CloudServer;

/** ApiClient2 against the stand-in cloud server. */
@RunWith(RobolectricTestRunner.class)
public class ApiClient2Test {
    static final String PHONE = "13800000001";
    /**
     * Captured once at class load so tearDown can restore the address that every test overwrites.
     * ApiClient2.server is static and would otherwise carry into later tests.
     */
    static final String DEFAULT_SERVER = ApiClient2.server;
    CloudServer server;
    ApiClient2 api;

    @Before
    public void setUp() throws Exception {
        ProjectContext.appContext = RuntimeEnvironment.getApplication();
        // Clearing preferences drops any token left by an earlier test. The first assertion in
        // loginStoresTokenThatNextCallCarries depends on that, since it expects refreshSession to
        // fail with no token.
        ProjectContext.preferences.clear();
        server = CloudServer.start(0);
        ApiClient2.server = server.url();
        api = ApiClient2.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
        ApiClient2.server = DEFAULT_SERVER;
    }

    /** Runs one call and waits for its reply on the main looper. */
    static ApiResponse await(java.util.function.Consumer<OnDataReturnListener> call) throws InterruptedException {
        AtomicReference<ApiResponse> reply = new AtomicReference<>();
        call.accept(reply::set);
        // Polls up to 500 times at 20 ms, about ten seconds in all. Each pass idles the main
        // looper so a callback posted there can run; without idling, the reply would never be set.
        for (int i = 0; i < 500 && reply.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no reply", reply.get());
        return reply.get();
    }

    ResultStatus status(ApiResponse r) {
        AtomicReference<ResultStatus> s = new AtomicReference<>();
        // status returns null unless handleResponse calls the listener before it returns.
        api.handleResponse(r, s::set);
        return s.get();
    }

    /** Registers PHONE with password "secret" and logs in, storing the token as the login does. */
    void logIn() throws Exception {
        await(cb -> api.sendVerifyCode("Register", PHONE, "86", cb));
        // The verification code is read back from the server by phone number, so sendVerifyCode
        // must run before register.
        await(cb -> api.register("Register", PHONE, "secret", server.smsCode(PHONE), "86", "", cb));
        ApiResponse login = await(cb -> api.postPasswordLogin("Login", PHONE, "secret", "86", "", cb));
        // Stores the login reply's token under "token" in preferences. After this, refreshSession
        // succeeds, as loginStoresTokenThatNextCallCarries shows.
        ProjectContext.preferences.putString("token", (String) login.getResultMap().get("token"));
    }

    Map<String, Object> page(String path, int page) throws Exception {
        Map<String, Object> extras = new HashMap<>();
        extras.put("page", String.valueOf(page));
        return await(cb -> api.request("list", path, extras, null, false, false, false, cb)).getResultMap();
    }

    @Test
    public void loginStoresTokenThatNextCallCarries() throws Exception {
        // No token is stored yet, so refreshing the session must give FAIL.
        assertEquals(ResultStatus.FAIL, status(await(cb -> api.refreshSession("Login", cb))));
        logIn();
        ApiResponse session = await(cb -> api.refreshSession("Login", cb));
        assertEquals(ResultStatus.SUCCESS, status(session));
        assertEquals(PHONE, session.getResultMap().get("username"));
    }

    @Test
    public void addedRoomIsListed() throws Exception {
        logIn();
        assertEquals(ResultStatus.SUCCESS, status(await(cb -> api.addRoom("RoomManagerActivity", "Kitchen", "", cb))));
        List<?> rows = (List<?>) page(api.roomSubtitle, 1).get("data");
        assertEquals(1, rows.size());
        assertEquals("Kitchen", ((Map<?, ?>) rows.get(0)).get("group_name"));
    }

    @Test
    public void failReplyReachesFailWithItsMessage() throws Exception {
        logIn();
        ApiResponse r = await(cb -> api.postPasswordLogin("Login", PHONE, "wrong", "86", "", cb));
        List<String> seen = new ArrayList<>();
        // checkResult passes FAIL to the listener with the server's message, so the list holds one
        // entry, "FAIL:Wrong account or password".
        api.checkResult(r, s -> seen.add(s + ":" + s.getMessage()));
        assertEquals("[FAIL:Wrong account or password]", seen.toString());
    }

    @Test
    public void refusedConnectionIsFail() throws Exception {
        int port;
        // Binds a free port and releases it at once. Nothing is then listening there, so the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        ApiClient2.server = "http://127.0.0.1:" + port;
        ApiResponse r = await(cb -> ApiClient2.getInstance().getDeviceList("DeviceFragment", cb));
        assertEquals(NetResultType.NET_CONNECT_FAIL, r.getNetResultType());
        ResultStatus s = status(r);
        assertEquals(ResultStatus.FAIL, s);
        // The FAIL message for a NET_CONNECT_FAIL reply begins with "Network error"; the message
        // also serves as the assertion text.
        assertTrue(s.getMessage(), s.getMessage().startsWith("Network error"));
    }

    @Test
    public void pagedListReturnsSecondPage() throws Exception {
        logIn();
        // Twelve rooms give a second page of two, with "Room 11" first. That matches ten rows per
        // page in insertion order.
        for (int i = 1; i <= 12; i++) {
            String name = "Room " + i;
            await(cb -> api.addRoom("RoomManagerActivity", name, "", cb));
        }
        List<?> second = (List<?>) page(api.roomSubtitle, 2).get("data");
        assertEquals(2, second.size());
        assertEquals("Room 11", ((Map<?, ?>) second.get(0)).get("group_name"));
    }
}
