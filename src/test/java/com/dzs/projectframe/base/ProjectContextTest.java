/*
 * Checks ProjectContext's static stores and event bus. A value put through sharedData or dataStore
 * is read back through preferences and sharedPreferences. An event posted through postEvent,
 * postResult, dispatchTask or post reaches only the receivers registered for its task id.
 */
package com.dzs.projectframe.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.frame.core.net.ApiResponse;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The one preference store and the event bus keyed by task id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ProjectContext.class)
public class ProjectContextTest {
    private final List<String> payReceived = new ArrayList<>();
    private final List<String> loginReceived = new ArrayList<>();
    /**
     * Each receiver records the task ids it hears, so a list's contents show which events reached
     * it.
     */
    private final ProjectContext.EventReceiver pay = r -> payReceived.add(r.getTaskId());
    private final ProjectContext.EventReceiver login = r -> loginReceived.add(r.getTaskId());

    /**
     * Registrations live in static state, so both receivers are removed after each test to keep
     * them from hearing a later test's events.
     */
    @After
    public void unregister() {
        ProjectContext.unregister(pay);
        ProjectContext.unregister(login);
    }

    private static ApiResponse event(String taskId) {
        ApiResponse response = new ApiResponse<>();
        response.setTaskId(taskId);
        return response;
    }

    @Test
    public void aValueWrittenUnderOneNameIsReadUnderEveryOther() {
        ProjectContext.sharedData.putString("token", "t-1");
        assertEquals("t-1", ProjectContext.preferences.getString("token"));
        assertEquals("t-1", ProjectContext.preferences.getString("token"));
        assertEquals("t-1", ProjectContext.sharedPreferences.getString("token"));
        ProjectContext.dataStore.put("exchangeRate", "7.1");
        assertEquals("7.1", ProjectContext.preferences.getString("exchangeRate", "1"));
        // A key never written gives back the default passed in.
        assertEquals("1", ProjectContext.preferences.getString("missing", "1"));
    }

    @Test
    public void anEventReachesOnlyTheReceiversOfItsTaskId() {
        ProjectContext.register(pay, "pay_succ");
        ProjectContext.register(login, "LOGIN_SUCC");
        ProjectContext.instance.postEvent(event("pay_succ"));
        // No receiver is registered for this task id, so neither list grows.
        ProjectContext.instance.postResult(event("NetWorkStateSucc"));
        assertEquals(List.of("pay_succ"), payReceived);
        assertTrue(loginReceived.isEmpty());

        ProjectContext.instance.dispatchTask(event("LOGIN_SUCC"));
        assertEquals(List.of("LOGIN_SUCC"), loginReceived);
        // Once unregistered, pay hears nothing more and its list stays at the one earlier event.
        ProjectContext.unregister(pay);
        ProjectContext.instance.post(event("pay_succ"));
        assertEquals(1, payReceived.size());
    }
}
