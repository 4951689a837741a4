/*
 * Shows the add-gateway intro screen. Next opens the code-scanning activity with the extra
 * "gateway" set to 1. The nav bar's back icon finishes this screen, and its home icon unwinds the
 * activity stack to MainActivity.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.util.ActivityStack;

public class AddGatewayActivity extends BaseActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_add_gateway;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_next) {
			Intent intent = new Intent(this, DeviceScanCodeActivity.class);
			intent.putExtra("gateway", 1);
			startActivity(intent);
			// Finishing here takes this intro screen off the back stack, so returning from
			// scanning skips it.
			finish();
		}
	}

	@Override public void initView() {
		initNavBar();
	}

	@Override public void initData() {

	}

	public final void initNavBar(){
		CommonNavBar navBar = viewHelper.getView( R.id.CommonNavBar);
		navBar.setWhiteIcon(R.drawable.select_btn_nav_back,
				R.drawable.select_btn_nav_icon_home,getString(R.string.add_lock));
		navBar.setOnNavBarClick(action -> handleNavClick(action));
	}

	private void handleNavClick(CommonNavBar.NavAction action) {
		if (action == CommonNavBar.NavAction.LEFT_FIRST) {
			finish();
		} else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
			ActivityStack.getInstance().backTo(MainActivity.class);
		}
	}
}
