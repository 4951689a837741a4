/*
 * Checks the device type grid and the two wireless add steps without any cloud. The pick helper
 * simulates a grid tap by building the item view from the adapter and firing performItemClick,
 * then returns the intent that was started. The picked model is carried between screens by the
 * DeviceBindChecker singleton, so the tests either check it after a pick or set it before opening
 * a step.
 */
package com.welnetra.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;

@RunWith(RobolectricTestRunner.class)
public class DeviceSelectTypeActivityTest {

    /**
     * Uses a new item view from getView with no view to recycle, and passes the position as the
     * item id too; the result is null if nothing was started.
     */
    static Intent pick(DeviceSelectTypeActivity screen, GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** A wireless model from the grid goes on to the wireless add flow, any other model to code scanning. */
    @Test
    public void pickedModelChoosesTheAddFlow() {
        DeviceSelectTypeActivity screen = Screens.open(DeviceSelectTypeActivity.class);
        // The grid holds one entry fewer than there are DeviceModel values, and the picks below
        // take A2's and A5's ordinals as their grid positions.
        assertEquals(DeviceModel.values().length - 1, screen.smartLookGrid.getAdapter().getCount());

        // A2 leads to the wireless add flow; A5, below, leads to code scanning. Each pick also
        // stores its model in DeviceBindChecker.
        Intent next = pick(screen, screen.smartLookGrid, DeviceModel.A2.ordinal());
        assertEquals(DeviceWirelessAddFirstActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DeviceModel.A2, DeviceBindChecker.getInstance().getDeviceInfo());

        next = pick(screen, screen.smartLookGrid, DeviceModel.A5.ordinal());
        assertEquals(DeviceScanCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DeviceModel.A5, DeviceBindChecker.getInstance().getDeviceInfo());
    }

    /** The wireless add flow shows the picked model's tips and goes on to the gateway configuration with its tag. */
    @Test
    public void wirelessAddShowsTheModelsTipsAndConfiguresIt() {
        DeviceSelectTypeActivity types = Screens.open(DeviceSelectTypeActivity.class);
        // The wireless screen is built from the picked intent, so it receives exactly the extras
        // the grid passed.
        Intent first = pick(types, types.smartLookGrid, DeviceModel.A2.ordinal());
        DeviceWirelessAddFirstActivity screen = Robolectric.buildActivity(DeviceWirelessAddFirstActivity.class, first).setup().get();
        // The tips shown are the model's second-step text resource.
        assertEquals(screen.getString(DeviceModel.A2.getSecondStepText()), ((TextView) screen.findViewById(R.id.tv_device_tips)).getText().toString());
        screen.findViewById(R.id.WDevice_GLW).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SmartGatewayCfgActivity.class.getName(), next.getComponent().getClassName());
        // The model's tag is passed on as the device_type extra.
        assertEquals(DeviceModel.A2.getDeviceTAG(), next.getStringExtra("device_type"));
    }

    /** The second wireless step leads on to the Wi-Fi settings. */
    @Test
    public void secondWirelessStepLeadsToWifiSettings() {
        // Set before opening, because this screen is opened with no extras.
        DeviceBindChecker.getInstance().setDeviceInfo(DeviceModel.R1S);
        DeviceWirelessAddSecondActivity screen = Screens.open(DeviceWirelessAddSecondActivity.class);
        screen.findViewById(R.id.WDevice_IC).performClick();
        assertEquals(DeviceWifiSetActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
