package app.run;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.device.api.AccountManager;
import app.device.api.ApiClient2;
import app.device.listener.Callback;
import app.device.util.DialogHelper;
import app.device.util.ThrottleGate;
import app.frame.core.util.ClickGuard;
import standin.cloud.CloudServer;

/**
 * Test fixture: the cloud stand-in on a free port with the app pointed at it for one test, a user
 * logged in as LoginActivity does it, and a wait for the cloud's replies on the main looper.
 */
public class CloudRule extends ExternalResource {
    private static final String DEFAULT_SERVER = ApiClient2.server;
    public CloudServer cloud;

    @Override
    protected void before() throws IOException {
        cloud = CloudServer.start(0);
        ApiClient2.server = cloud.url();
        DialogHelper.getInstance().loadingDialog = null; // a previous test's screen held it
        DialogHelper.getInstance().dialog = null;
        forgetTaps();
        // As on a phone, the public folders lie in external storage, where FileProvider's external-path roots are;
        // FileProvider keeps its roots in a static map that would outlive an earlier test's storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Forgets the last tap the app's guards saw: the test clock starts again in each test, their memory does not. */
    public static void forgetTaps() {
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClick", Long.MIN_VALUE / 2);
        ThrottleGate.lastCallTime = 0;
    }

    @Override
    protected void after() {
        cloud.stop();
        ApiClient2.server = DEFAULT_SERVER;
        DialogHelper.getInstance().loadingDialog = null; // not for the next test to dismiss
        DialogHelper.getInstance().dialog = null;
    }

    /** Idles the main looper until the cloud's replies make the condition true (at most 10 s). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 500 && !ok; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /** Posts one call to the cloud as the logged-in user (key, value, ...) and returns its reply. */
    public Map<String, Object> call(String path, Object... keyValues) throws InterruptedException {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        List<Map<String, Object>> replies = new ArrayList<>();
        ApiClient2.getInstance().request("CloudRule", path, params, null, false, false, false, r -> replies.add(r.getResultMap()));
        until(() -> replies.size() == 1);
        return replies.get(0);
    }

    /** Logs in by SMS code (a new phone gets an account) and returns the user id. */
    public String login(String phone) throws InterruptedException {
        List<Object> replies = new ArrayList<>();
        ApiClient2.getInstance().sendVerifyCode("Login", phone, "86", replies::add);
        until(() -> replies.size() == 1);
        AccountManager.getInstance().login(true, phone, cloud.smsCode(phone), "86", "", null, new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                replies.add(data);
            }

            @Override
            public void onFailure(int resultCode, String msg) {
                replies.add(msg);
            }
        });
        until(() -> replies.size() == 2);
        return AccountManager.getInstance().getUserId();
    }
}
