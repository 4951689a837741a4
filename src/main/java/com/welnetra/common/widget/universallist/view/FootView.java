/*
 * Provides a footer row for lists, inflated from list_view_foot_view, that setState switches
 * between three load states: a spinner with the loading text, the no-more slot, or nothing at all.
 * The state set last is stored and returned by getScrollStatus. Both label strings are read from
 * the application context when the view is built.
 */
package com.welnetra.common.widget.universallist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;

import framework.adapter.ViewHelper;

public class FootView extends LinearLayout {

    /**
     * Read from ProjectContext.appContext at construction, so that context must already be set;
     * public, so a caller can change the text before the next setState.
     */
    public String loading = ProjectContext.appContext.getString(R.string.loading);
    public String noMore = ProjectContext.appContext.getString(R.string.no_more);

    public enum FootScrollStatus{
        STATE_NONE,
        STATE_LOADDING,
        STATE_NOMORE,
    }
    private FootScrollStatus scrollStatus = FootScrollStatus.STATE_NONE;

    private ViewHelper viewHolder;
    private TextView text;
    private ProgressBar progress;
    private View view1;
    private View view2;

    public FootView(Context context) {
        super(context);
        init(context);
    }

    public FootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflates the layout into this LinearLayout; the four lookups that follow need those ids
        // to exist in it.
        viewHolder = ViewHelper.inflate(context, R.layout.list_view_foot_view,this);
        progress = viewHolder.getView(R.id.progress);
        text = viewHolder.getView(R.id.text);
        view1 = viewHolder.getView(R.id.view1);
        view2 = viewHolder.getView(R.id.view2);
    }

    public FootScrollStatus getScrollStatus() {
        return scrollStatus;
    }

    public ViewHelper getViewHolder() {
        return viewHolder;
    }

    /**
     * Stores the state first, then sets visibilities; view1 and view2 stay INVISIBLE in every
     * state.
     */
    public void setState(FootScrollStatus state) {
        this.scrollStatus = state;
        switch (state) {
            case STATE_LOADDING:
                setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
                text.setText(loading);
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.INVISIBLE);
                break;

            case STATE_NOMORE:
                setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                // The no-more text is assigned while the label is INVISIBLE, so the label keeps
                // its space without showing.
                text.setVisibility(View.INVISIBLE);
                text.setText(noMore);
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.INVISIBLE);
                break;

            case STATE_NONE:
                // GONE collapses the whole footer so it takes no height in the list.
                setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }

    }

}
