package com.welnetra.common.widget.avlib.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import com.welnetra.common.widget.CustomViewPager;

import app.adapter.GridPagerAdapter;
import modules.app.core.widget.player.channel.PlayItem;

import java.util.ArrayList;

/**
 * NVR 多通道视图: the channels of one recorder, one or four to a page. Each channel is a plain
 * tile whose colour tells its state: playing, stopped, or not to be played.
 */
public class NVRPlayerLayout extends CustomViewPager {

    public enum VideoNumber {
        ONE,
        FOUR
    }

    private static final int PLAYING = Color.rgb(46, 125, 50);
    private static final int STOPPED = Color.rgb(97, 97, 97);
    private static final int OFF = Color.rgb(33, 33, 33);

    private ArrayList<PlayItem> playItems = new ArrayList<>();
    private TextView[] tiles = new TextView[0];
    private int onePagePlayNumber = 4;
    private int pageNumber = 1;
    private int currentPage = 0;

    public NVRPlayerLayout(Context context) {
        super(context);
    }

    public NVRPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the channels; the pages are built by setVideoNumber. */
    public void maxNum(ArrayList<PlayItem> items) {
        playItems = items;
        tiles = new TextView[items.size()];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = new TextView(getContext());
            tiles[i].setGravity(Gravity.CENTER);
            tiles[i].setTextColor(Color.WHITE);
            tiles[i].setText("CH " + (items.get(i).getChanel() + 1));
            tiles[i].setBackgroundColor(items.get(i).isPlay() ? STOPPED : OFF);
        }
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public VideoNumber getVideoNumber() {
        return onePagePlayNumber == 1 ? VideoNumber.ONE : VideoNumber.FOUR;
    }

    /**
     * Rebuilds the pages; the current page becomes the one holding the channel that was first on
     * the old current page, e.g. page 1 of four (channel 4) is page 4 of one.
     */
    public void setVideoNumber(VideoNumber videoNumber) {
        int firstChannel = currentPage * onePagePlayNumber;
        onePagePlayNumber = videoNumber == VideoNumber.ONE ? 1 : 4;
        pageNumber = Math.max(1, (int) Math.ceil((double) tiles.length / onePagePlayNumber));
        currentPage = Math.min(firstChannel / onePagePlayNumber, pageNumber - 1);
        int line = (int) Math.sqrt(onePagePlayNumber);
        GridLayout[] pages = new GridLayout[pageNumber];
        for (int j = 0; j < pageNumber; j++) {
            pages[j] = new GridLayout(getContext());
            pages[j].setRowCount(line);
            pages[j].setColumnCount(line);
            for (int i = j * onePagePlayNumber; i < Math.min(tiles.length, (j + 1) * onePagePlayNumber); i++) {
                if (tiles[i].getParent() != null) {
                    ((GridLayout) tiles[i].getParent()).removeView(tiles[i]);
                }
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                        GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
                params.width = 0;
                params.height = 0;
                pages[j].addView(tiles[i], params);
            }
        }
        setAdapter(new GridPagerAdapter(pages));
    }

    /** Plays the channels of the page that are marked to play. */
    public void playAll(int page) {
        currentPage = page;
        for (int i = page * onePagePlayNumber; i < Math.min(tiles.length, (page + 1) * onePagePlayNumber); i++) {
            if (playItems.get(i).isPlay()) {
                tiles[i].setBackgroundColor(PLAYING);
            }
        }
    }

    /** Stops every channel but those of the given page. */
    public void closeAll(int page) {
        for (int i = 0; i < tiles.length; i++) {
            if (i / onePagePlayNumber != page) {
                stop(i);
            }
        }
    }

    public void closeAll() {
        for (int i = 0; i < tiles.length; i++) {
            stop(i);
        }
    }

    private void stop(int i) {
        tiles[i].setBackgroundColor(playItems.get(i).isPlay() ? STOPPED : OFF);
    }
}
