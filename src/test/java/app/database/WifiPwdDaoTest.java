/*
 * Checks that saving the same SSID twice keeps one entry holding the latest password.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Wi-Fi password store keeps one password per SSID. */
@RunWith(RobolectricTestRunner.class)
public class WifiPwdDaoTest {

    @Test
    public void savingAnSsidAgainReplacesItsPassword() {
        WifiPwdDao dao = new WifiPwdDao(RuntimeEnvironment.getApplication());
        dao.saveWifiPwd("home", "first-pass");
        dao.saveWifiPwd("office", "office-pass");
        dao.saveWifiPwd("home", "second-pass");
        assertEquals("second-pass", dao.getWifiPwd("home"));
        // Three saves over two SSIDs must leave exactly two rows.
        assertEquals(2, dao.getAllWifiPwds().size());
    }
}
