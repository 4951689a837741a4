/*
 * Shows the current page out of totalPage pages. It draws one 8 dp dot per page when there are at
 * most four pages, and a text label such as 3/5 when there are more. setData records both values
 * and rebuilds all children, and every constructor calls it with page 0 of 4. setCurrentPage and
 * setPageTotal only store a value, so the display changes only on the next setData.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.common.R;

import lib.frame.base.util.SizeUtil;

/**
 * 页码指示控件
 */

public class PageIndicatorView extends LinearLayout {

    /**
     * Public and directly writable; as with the setters, a write here is not shown until setData
     * runs.
     */
    public int pageTotal = 1;
    public int currentPage = 0;

    public PageIndicatorView(Context context) {
        super(context);
        init();
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setData(0, 4);
    }


    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setData(int currentPage, int totalPage) {
        this.pageTotal = totalPage;
        this.currentPage = currentPage;
        // The old dots or label are removed first, so repeated calls do not stack children.
        removeAllViews();
        //超过4页时显示文字，如 1/5
        if (totalPage > 4) {
            TextView pageText = new TextView(getContext());
            pageText.setTextSize(15);
            pageText.setText((currentPage + 1) + "/" + totalPage);
            pageText.setTextColor(getResources().getColor(R.color.default_colorPrimary));
            addView(pageText);
        } else {
            //图片标识
            for (int i = 0; i < totalPage; i++) {
                //当前页面的标记ImageView
                ImageView pointImage = new ImageView(getContext());

                // Each dot is 8 dp square with 8 dp margins on all sides, so it takes 24 dp of row
                // width. A totalPage of zero or less adds no dots.
                int width = SizeUtil.dipToPx(8);
                int padding = SizeUtil.dipToPx(8);
                LayoutParams mLayoutParams = new LayoutParams(width, width);
                mLayoutParams.leftMargin = padding;
                mLayoutParams.rightMargin = padding;
                mLayoutParams.topMargin = padding;
                mLayoutParams.bottomMargin = padding;
                pointImage.setLayoutParams(mLayoutParams);
                //当前页及其它页有不同的样式
                if (currentPage == i) {
                    pointImage.setImageResource(R.drawable.point_active);
                } else {
                    pointImage.setImageResource(R.drawable.point_inactive);
                }
                addView(pointImage);
            }
        }
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

}
