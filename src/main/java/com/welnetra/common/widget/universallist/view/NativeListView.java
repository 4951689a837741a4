/*
 * Pages a list of map rows inside a pull-to-refresh frame that builds its own ListView in code.
 * Pulling down resets the page to 1 and calls PullListener.onRefresh; reaching the last row when
 * not flinging advances the page and calls onLoadMore. The loader reports back through
 * listViewFinish, which either closes the refresh header or puts the footer into idle or no-more.
 * The footer is an inner FootView that reaches the BaseListAdapter through the FooterProvider
 * callback getView. isShowMore must be called before loadData, because the footer is only created
 * there.
 */
package com.welnetra.common.widget.universallist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dzs.projectframe.base.ProjectContext;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import app.frame.ui.adapter.list.BaseListAdapter;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;

public class NativeListView extends PtrClassicFrameLayout implements AbsListView.OnScrollListener, BaseListAdapter.FooterProvider {

	private Context context;

	public ListView listView;

	public BaseListAdapter<Map<String, Object>> adapter;

	private FootView footView;

	/**
	 * PAGE
	 */
	private int PAGE = 1;

	/**
	 * 监听
	 */
	private PullListener pullListening;

	public String loading = ProjectContext.appContext.getString(R.string.loading);

	public String noMore = ProjectContext.appContext.getString(R.string.no_more);

	/**
	 * listViewScroll
	 * 
	 */
	public static enum ListScrollStatus {
		STATE_NONE, STATE_LOADDING, STATE_NOMORE
	}

	/**
	 * Load state shared by the scroll listener, listViewFinish and setNoMore; LOADDING and NOMORE
	 * both block further load-more requests.
	 */
	private ListScrollStatus currentScrollStatus = ListScrollStatus.STATE_NONE;

	/**
	 * Height of the first visible row, keyed by its position and filled in onScroll.
	 */
	public Dictionary<Integer,Integer> listViewItemHeights = new Hashtable<Integer, Integer>();

	/**
	 * Set by isShowMore and read only in loadData.
	 */
	private boolean isMore;

	/**
	 * NativeListView
	 * 
	 */
	public NativeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * NativeListView
	 * 
	 */
	public NativeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * NativeListView
	 * 
	 */
	public NativeListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * init
	 * 
	 */
	private void init(Context context) {
		
		
		this.context = context;

		listView = new ListView(context);

		// This view is the list's scroll listener, so paging is driven from onScrollStateChanged.
		listView.setOnScrollListener(this);

		listView.setDividerHeight(0);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		listView.setLayoutParams(lp);

		this.addView(listView);
	}

	public ListView getListView() {
		return listView;
	}

	public interface PullListener {

		void onRefresh();

		void onLoadMore();
	}

	@Override
	public View getView(View view, ViewGroup parent) {
		// Only a null convertView receives the footer, with the current state applied. A recycled
		// view is returned unchanged, and null comes back when no footer was created.
		if (view == null) {
			if (footView != null) {
				footView.setState(currentScrollStatus);

				view = footView;
			}
		}
		return view;
	}

	public void isShowMore(boolean isMore) {
		this.isMore = isMore;
	}

	public void listViewFinish(boolean flag) {
		// PAGE 1 means a pull refresh is ending, so the header is closed and the state reset
		// whatever flag is. On later pages, true selects NOMORE and false returns to NONE.
		if (PAGE == 1) {
			refreshComplete();
			currentScrollStatus = ListScrollStatus.STATE_NONE;
		} else {
			currentScrollStatus = flag ? ListScrollStatus.STATE_NOMORE : ListScrollStatus.STATE_NONE;
			if (footView != null)
				footView.setState(currentScrollStatus);
		}
	}

	public void loadData(BaseListAdapter<Map<String, Object>> adapter, final PullListener listener) {
		this.adapter = adapter;

		listView.setAdapter(adapter);

		pullListening = listener;

		// The adapter asks this view for its footer; setShowFooter and the footer itself are set
		// up only when isShowMore(true) came first.
		adapter.setFooterProvider(this);
		
		if(isMore){
			adapter.setShowFooter(true);
			footView = new FootView(context);
		}
		
		this.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh always restarts from page 1 before the listener is called.
				PAGE = 1;
				listener.onRefresh();
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View firstChild = view.getChildAt(0);
		// With no children yet, as in an empty list, there is no height to record.
		if (firstChild == null) {
			return;
		}
		int firstVisiblePosition = view.getFirstVisiblePosition();
		int top = firstChild.getTop();
		listViewItemHeights.put(view.getFirstVisiblePosition(), firstChild.getHeight());

		// Sums the recorded heights of the items above; the result is not used.
		int height = 0;
		for (int i = 0; i < firstVisiblePosition; i++) {
			if (listViewItemHeights.get(i) != null) {
				height += listViewItemHeights.get(i);
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Relies on loadData having set adapter and pullListening; an empty adapter never triggers
		// paging.
		if (adapter.getCount() == 0)
			return;
		if (currentScrollStatus == ListScrollStatus.STATE_LOADDING || currentScrollStatus == ListScrollStatus.STATE_NOMORE)
			return;

		// True when the last row is visible, e.g. 20 rows with last visible position 19.
		boolean loadMore = view.getCount() - 1 == view.getLastVisiblePosition();
		if (loadMore && currentScrollStatus == ListScrollStatus.STATE_NONE) {
			// Idle and touch-scroll states trigger the load; during a fling it waits for the next
			// state change.
			if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				if (footView != null)
					footView.setState(ListScrollStatus.STATE_LOADDING);
				// Page and state change before onLoadMore, so scroll events during the load return
				// early above.
				PAGE++;
				currentScrollStatus = ListScrollStatus.STATE_LOADDING;
				pullListening.onLoadMore();
			}
		}
	}

	/**
	 * Hides the footer without changing currentScrollStatus.
	 */
	public void setScrollEnd() {
		if (footView != null)
			footView.setState(ListScrollStatus.STATE_NONE);
	}

	/**
	 * Unlike setScrollEnd, this also sets the state, which blocks load-more until listViewFinish
	 * resets it.
	 */
	public void setNoMore() {
		if (footView != null)
			footView.setState(ListScrollStatus.STATE_NOMORE);
		currentScrollStatus = ListScrollStatus.STATE_NOMORE;
	}

	/**
	 * Inner footer that reads the outer view's loading and noMore strings; inside this class it
	 * shadows the package-level FootView.
	 */
	public class FootView extends LinearLayout {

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
			viewHolder = ViewHelper.inflate(context, R.layout.list_view_foot_view, this);
			progress = viewHolder.getView(R.id.progress);
			text = viewHolder.getView(R.id.text);
			view1 = viewHolder.getView(R.id.view1);
			view2 = viewHolder.getView(R.id.view2);
		}

		/**
		 * Unlike the package-level FootView, this stores no state, and NOMORE shows the label and
		 * both extra views.
		 */
		public void setState(ListScrollStatus state) {
			switch (state) {
			case STATE_LOADDING:
				setVisibility(View.VISIBLE);
				progress.setVisibility(View.VISIBLE);
				text.setVisibility(View.VISIBLE);
				text.setText(loading);
				view1.setVisibility(View.GONE);
				view2.setVisibility(View.GONE);
				break;

			case STATE_NOMORE:
				setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
				text.setText(noMore);
				view1.setVisibility(View.VISIBLE);
				view2.setVisibility(View.VISIBLE);
				break;

			case STATE_NONE:
				setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				text.setVisibility(View.GONE);
				view1.setVisibility(View.GONE);
				view2.setVisibility(View.GONE);
				break;

			default:
				break;
			}

		}

	}

}
