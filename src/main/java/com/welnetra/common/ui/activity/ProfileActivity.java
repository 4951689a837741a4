/*
 * Shows one of two album pages in the profile_content container, picked by the photos and videos
 * buttons. initView sets the nav bar so its back item closes the screen, makes the activity the
 * click listener of both buttons, and opens the photos page. onClick then calls showPage with true
 * for photos or false for videos.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.home.fragment.LocalPhotosFragment;
import app.home.fragment.VideosFragment;

/**
 * The phone's album of camera snapshots and recordings: the pictures page (LocalPhotosFragment)
 * or the recordings page (VideosFragment), switched by the two buttons.
 */
public class ProfileActivity extends BaseActivity {

    /**
     * Each page is created the first time it is shown and kept, so switching back hands the same
     * fragment instance to the transaction.
     */
    public Fragment photosFragment;
    public Fragment videosFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    public void initView() {
        CommonNavBar navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.profile_title));
        navBar.setOnNavBarClick(action -> {
            if (action == CommonNavBar.NavAction.LEFT_FIRST) {
                finish();
            }
        });
        viewFinder.getView(R.id.profile_photos).setOnClickListener(this);
        viewFinder.getView(R.id.profile_videos).setOnClickListener(this);
        showPage(true);
    }

    /**
     * replace removes whatever fragment is in profile_content before adding the chosen one, so
     * only one page is attached at a time.
     */
    public final void showPage(boolean photos) {
        if (photos && photosFragment == null) {
            photosFragment = new LocalPhotosFragment();
        } else if (!photos && videosFragment == null) {
            videosFragment = new VideosFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.profile_content, photos ? photosFragment : videosFragment)
                .commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.profile_photos) {
            showPage(true);
        } else if (v.getId() == R.id.profile_videos) {
            showPage(false);
        }
    }
}
