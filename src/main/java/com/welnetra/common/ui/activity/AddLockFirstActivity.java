/*
 * Shows the first add-lock screen. Next opens BindLockActivity through viewHelper.openActivity,
 * and unlike the gateway screen this class does not call finish for that step. The nav bar's back
 * icon finishes this screen, and its home icon unwinds the activity stack to MainActivity.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.util.ActivityStack;

public class AddLockFirstActivity extends BaseActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_add_lock_first;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_next) {
			viewHelper.openActivity(this , BindLockActivity.class ,false);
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

	/**
	 * LEFT_FIRST and RIGHT_FIRST are the back and home icons set in initNavBar; any other action
	 * is ignored.
	 */
	private void handleNavClick(CommonNavBar.NavAction action) {
		if (action == CommonNavBar.NavAction.LEFT_FIRST) {
			finish();
		} else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
			ActivityStack.getInstance().backTo(MainActivity.class);
		}
	}
}
