/*
 * A ViewPager that lays PureVideoPlayer views onto GridLayout pages holding one or four players
 * each. maxNum must run first to create one player per camera. setVideoNumber or
 * initViewPagerContent then spreads those players across the pages and installs a new adapter.
 * playAll starts the players on one page and remembers that page, and closeAll(int) later stops
 * that remembered page. The password map and password listener are handed to each player when its
 * page is played.
 */
package com.welnetra.common.widget.avlib.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import com.welnetra.common.R;
import com.welnetra.common.widget.CustomViewPager;

import app.adapter.GridPagerAdapter;
import app.device.model.DeviceBean;
import app.frame.core.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 多视图播放器
 */

public class GridPlayerLayout extends CustomViewPager {

    public enum VideoNumber {
        ONE,
        FOUR
    }

    private Context context;
    private GridPagerAdapter adapter;
    private GridLayout[] contendViews;
    private PureVideoPlayer[] videoPlayers;
    /**
     * allPlayerNumber is replaced by the camera count in maxNum, and onePagePlayNumber is set to 1
     * or 4 by setVideoNumber.
     */
    private int allPlayerNumber = 4;
    private int onePagePlayNumber = 4;
    private int pageNumber = 1;
    private  Map<String,Map<String, Object>> pwdList = new HashMap<>();
    /**
     * This holds the page last passed to playAll, which closeAll(int) stops.
     */
    private int oldePage ;
    private PureVideoPlayer.DevicePwdListener checkDevicePwdListener ;

    public GridPlayerLayout(Context context) {
        super(context);
        init(context);
    }

    public GridPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    private void setContedView(GridLayout gridLayout, int videoNumber) {
        gridLayout.setOrientation(GridLayout.HORIZONTAL);
        // The grid is square. For example, 4 players give a 2x2 grid, 1 gives 1x1 and 9 would give
        // 3x3.
        int line = (int) Math.sqrt(videoNumber);
        gridLayout.setRowCount(line);
        gridLayout.setColumnCount(line);
    }

    private void setVideoPlayer(PureVideoPlayer videoPlayer, int videoNumber) {

        // Each player is half the pager's height with a 16:9 width, so a 720 px pager gives
        // 640x360. Before layout getHeight() is 0, which gives 0x0 players.
        int height = getHeight()/2;
        int width = height*16/9;
        Logger.debug("height "+width+"  "+height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        videoPlayer.setLayoutParams(new GridLayout.LayoutParams(params));
    }

    public void closeAll(int currentPage) {
        // Both checks skip the stop: when the old and current pages are both 0, and when a
        // relayout has reduced pageNumber so the old page index is out of range.
        if (currentPage == 0 && oldePage == 0) {
            return;
        }
        if (oldePage>=pageNumber){
            return;
        }
        for (int i = 0; i < onePagePlayNumber; i++) {
            PureVideoPlayer player = (PureVideoPlayer) contendViews[oldePage].getChildAt(i);
            if (player!=null)
            player.onVideoStop();
        }
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public VideoNumber getVideoNumber() {
        if (onePagePlayNumber == 1) {
            return VideoNumber.ONE;
        } else {
            return VideoNumber.FOUR;
        }
    }

    public void initViewPagerContent() {
        // Example: 6 cameras at 4 per page give ceil(1.5) = 2 pages, and at 1 per page they give 6
        // pages.
        pageNumber = (int) Math.ceil((double) allPlayerNumber / onePagePlayNumber);
        if (onePagePlayNumber == 9) {
            pageNumber += 1;
        }
        // The old grids are emptied first because a player still attached to a previous grid could
        // not be added to another parent.
        if (contendViews != null) {
            for (GridLayout gridLayout : contendViews) {
                if (gridLayout != null) {
                    gridLayout.removeAllViews();
                }
            }
            // Resizing copies the existing GridLayouts over, so grids are reused and only the new
            // slots are created below.
            if (pageNumber > contendViews.length) {
                GridLayout[] temp = new GridLayout[pageNumber];
                System.arraycopy(contendViews, 0, temp, 0, contendViews.length);
                contendViews = temp;
            } else if (pageNumber < contendViews.length) {
                GridLayout[] temp = new GridLayout[pageNumber];
                System.arraycopy(contendViews, 0, temp, 0, temp.length);
                contendViews = temp;
            }
        } else {
            contendViews = new GridLayout[pageNumber];
        }
        for (int j = 0; j < contendViews.length; j++) {
            if (contendViews[j] == null) {
                contendViews[j] = new GridLayout(context);
            }
            setContedView(contendViews[j], onePagePlayNumber);
            for (int i = 0; i < onePagePlayNumber; i++) {
                // The last page may be only partly filled. videoPlayers must already exist from
                // maxNum, or this line throws.
                if (j * onePagePlayNumber + i >= videoPlayers.length) {
                    break;
                }
                setVideoPlayer(videoPlayers[j * onePagePlayNumber + i], onePagePlayNumber);
                contendViews[j].addView(videoPlayers[j * onePagePlayNumber + i], i);
            }
        }
        // Each layout pass installs a new adapter over the current grids.
        adapter = new GridPagerAdapter(contendViews);
        setAdapter(adapter);
    }

    public void maxNum(ArrayList<DeviceBean> cameras) {
        // Every call creates a new set of players, one per camera, in list order, so it must come
        // before the pages are built.
        allPlayerNumber = cameras.size();
        videoPlayers = new PureVideoPlayer[allPlayerNumber];
        for (int i = 0 ; i < videoPlayers.length ; i ++){
            videoPlayers[i] = new PureVideoPlayer(context);
            videoPlayers[i].setCamera(cameras.get(i));
        }
    }

    public void playAll(int number,boolean isLan) {
        oldePage = number;
        for (int i=0;i<onePagePlayNumber;i++){
            // number must be a valid page index, since contendViews[number] is read without a
            // bounds check.
            PureVideoPlayer player = (PureVideoPlayer) contendViews[number].getChildAt(i);
            if (player!=null){//判断是否有播放器，有就进行播放
                // Offline cameras show the error layout and are never linked. The others enter
                // loading before the link starts.
                if ("0".equals(player.getCamera().getCameraState())){//判断设备是否离线,如果离线就显示离线
                    player.showErrorLayout(context.getString(R.string.camera_offline_help), "", false);
                }else{
                    player.onLoading();
                    player.setPwdListener(checkDevicePwdListener);
                    player.setLink(isLan,pwdList);
                }
            }

        }
    }

    public void setPWDList(Map<String, Map<String, Object>> list){
        // The map is read by each player only when its page is next played.
        this.pwdList = list;
    }

    public void setPwdListener(PureVideoPlayer.DevicePwdListener listener){
        this.checkDevicePwdListener = listener;
    }


    public void setVideoNumber(VideoNumber videoNumber) {
        switch (videoNumber) {
            case FOUR:
                onePagePlayNumber = 4;
                initViewPagerContent();
                break;
            case ONE:
                onePagePlayNumber = 1;
                initViewPagerContent();
                break;
        }
    }

    /**
     * Unlike the paged version, this stops every player on every page.
     */
    public void closeAll() {
        for (int i=0;i<videoPlayers.length;i++){
            videoPlayers[i].onVideoStop();
        }

    }

}
