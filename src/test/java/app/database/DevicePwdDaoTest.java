/*
 * Checks that device passwords are kept per user and per camera. Saving a camera again replaces
 * its password. A second logged-in user sees none of the first user's entries, and that user's own
 * entry for the same camera leaves the first user's untouched.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dzs.projectframe.base.ProjectContext;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.api.AccountManager;
import app.frame.core.net.ApiResponse;

/** The device password store keeps one password per camera for each user. */
@RunWith(RobolectricTestRunner.class)
public class DevicePwdDaoTest {

    /**
     * Clears preferences and saves a fresh login for userId, so the DAO sees only this user as
     * current. The token is built from the id, which keeps each login distinct.
     */
    private static void login(String userId) {
        ProjectContext.preferences.clear();
        Map<String, Object> result = new HashMap<>();
        result.put("token", "t-" + userId);
        result.put("user_id", userId);
        ApiResponse<Object> response = new ApiResponse<>();
        response.setResultMap(result);
        AccountManager.getInstance().saveUserInfo("13800000000", response);
    }

    @Test
    public void savingACameraAgainReplacesItsPasswordForThatUserOnly() {
        DevicePwdDao dao = new DevicePwdDao(RuntimeEnvironment.getApplication());
        login("u1");
        dao.saveDevicePwd("st", "cam1", "first", 0);
        dao.saveDevicePwd("st", "cam2", "other", 0);
        // Re-saving cam1 with a different last argument still leaves two rows in total. The
        // replacement therefore happens per camera, whatever that argument is.
        dao.saveDevicePwd("st", "cam1", "second", 1);
        assertEquals("second", dao.getDevicePwd("cam1").get("devicePwd"));
        assertEquals(2, dao.getAllDevicePwds().size());

        login("u2");
        assertNull(dao.getDevicePwd("cam1"));
        // u2 saving its own cam1 must not overwrite u1's entry. This is checked after switching
        // back to u1.
        dao.saveDevicePwd("st", "cam1", "mine", 0);
        login("u1");
        assertEquals("second", dao.getDevicePwd("cam1").get("devicePwd"));
    }
}
