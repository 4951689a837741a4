/*
 * Shows the verification intro screen; when its start button is tapped, it opens the
 * mobile-binding screen with extras that mark the flow as verification and pass IS_HOME along.
 */
package com.selvomex.live.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.BindingMobileActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.selvomex.live.R;

public class VerifiedActivity extends BaseActivity {

    public CommonNavBar navBar;
    public boolean isHome;

    @Override
    public int getLayoutId() {
        return R.layout.activity_verified;
    }

    @Override
    public void readIntentExtras() {
        // Defaults to false when the extra is absent.
        isHome=getIntent().getBooleanExtra("IS_HOME",false);
    }

    @Override
    public void initViews() {
        initNavBar();
    }
    public final void initNavBar() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.Verified));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }
    @Override
    public void onClick(View view) {
        int id=view.getId();
        // Only the start button is handled; IS_HOME is forwarded unchanged from this screen's own
        // intent, alongside fixed intent_string and loginType values.
        if (id==R.id.start_Verified){
            Intent intent;
            intent = new Intent(this, BindingMobileActivity.class);
            intent.putExtra("intent_string", "Verified");
            intent.putExtra("IS_HOME", isHome);
            intent.putExtra("loginType", "bindPhone");
            startActivity(intent);
        }
    }
    private void onNavBarClick(CommonNavBar.NavAction navBarItem) {
        // Only the first left nav action closes the screen.
        if (navBarItem == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }
}
