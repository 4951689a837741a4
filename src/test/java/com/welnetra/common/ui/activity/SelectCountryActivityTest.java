/*
 * Runs the country-code round trip without a cloud. Login opens the country picker, the row for FR
 * is tapped, and the result intent is handed back to login, which must store the calling code and
 * display it.
 */
package com.welnetra.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.device.model.CountryBean;

/** The picked country's calling code goes back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SelectCountryActivityTest {

    @Test
    public void pickedCountrysCodeReachesTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.country_code).performClick();
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        while (pick.getComponent() == null) pick = shadowOf(login).getNextStartedActivityForResult().intent; // permission requests
        SelectCountryActivity select = Robolectric.buildActivity(SelectCountryActivity.class, pick).setup().get();
        // Idling the main looper runs posted work, so the country adapter is filled before its
        // rows are searched.
        shadowOf(Looper.getMainLooper()).idle();
        int row = 0;
        while (!"FR".equals(((CountryBean) select.countryAdapter.getItem(row)).getCompactCountry())) row++;
        // performItemClick, with position and id both equal to row, triggers the list's item
        // listener as a tap would.
        select.countryList.performItemClick(null, row, row);

        assertEquals(111, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals("33", result.getStringExtra("Code"));
        // receiveResult feeds the picker's result code 111 and intent to login as an activity
        // result, so login's country code becomes "33" and the field shows it with a plus sign.
        shadowOf(login).receiveResult(pick, 111, result);
        assertEquals("33", login.countryCode);
        assertEquals("+33", ((TextView) login.findViewById(R.id.country_code)).getText().toString());
    }
}
