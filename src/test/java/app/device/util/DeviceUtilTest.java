/*
 * Covers three static and instance helpers: AesUtil text encryption to hex, the ThrottleGate call
 * gate, and NetSpeedCalculator's receive rate.
 */
package app.device.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    @Test
    public void aesEncryptsToHexAndDecryptsBackOnlyWithTheSameKey() {
        String hex = AesUtil.encryptString("wifi-pass 密码", "k1");
        assertNotEquals("wifi-pass 密码", hex);
        // The ciphertext is upper-case hex only.
        assertTrue(hex.matches("[0-9A-F]+"));
        assertEquals("wifi-pass 密码", AesUtil.decryptHex(hex, "k1"));
        // Decrypting with a different key returns null rather than throwing.
        assertNull(AesUtil.decryptHex(hex, "other"));
    }

    @Test
    public void throttleGateLetsOneCallThroughPerInterval() throws Exception {
        // Resetting the shared static timestamp makes the first call fall outside any interval.
        // passThrottle returns false when a call may go through and true when it comes within 200
        // ms of the previous one. So the 250 ms sleep lets the next call through.
        ThrottleGate.lastCallTime = 0;
        assertFalse(ThrottleGate.passThrottle(200));
        assertTrue(ThrottleGate.passThrottle(200));
        Thread.sleep(250);
        assertFalse(ThrottleGate.passThrottle(200));
    }

    @Test
    public void netSpeedCalculatorTurnsReceivedKbIntoKbPerSecond() {
        NetSpeedCalculator calculator = new NetSpeedCalculator() {
            @Override
            public long getUidRxKb(int uid) {
                return 300;
            }
        };
        // From 100 to 300 kb over about 2000 ms, the rate is 200 / 2 = 100 kb/s. The test also
        // accepts 99, since the measured time can run slightly past 2000 ms.
        calculator.lastBytes = 100;
        calculator.lastTime = System.currentTimeMillis() - 2000;
        String speed = calculator.getSpeed(10001);
        assertTrue(speed, speed.matches("(99|100)kb/s"));
        // getSpeed stores the latest reading as the base for its next call.
        assertEquals(300, calculator.lastBytes);
        // the device reports no per-app counter here: no traffic is counted
        assertEquals(0, new NetSpeedCalculator().getUidRxKb(10001));
    }
}
