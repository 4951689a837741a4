/*
 * Lists the .jpg and .png files in the pictures directory as a four-column grid grouped under
 * header rows. A floating header text tracks the section at the top while scrolling. loadPhotos
 * rebuilds items from the file list and adds a header entry whenever characters 8 and 9 of a path
 * differ from the previous path's. loadData builds the grid, adapter and scroll listener only when
 * that yields entries; onResume either pushes the fresh list to the existing adapter or builds it
 * late. Tapping a photo opens PhotosActivity with the whole file list and that photo's index,
 * using a shared-element transition where supported.
 */
package app.home.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welnetra.common.R;
import com.welnetra.common.adapter.PhotosAdapter;
import com.welnetra.common.bean.VideoBean;
import com.welnetra.common.ui.activity.PhotosActivity;
import com.welnetra.common.widget.EmptyLayout;

import app.frame.core.util.ClickGuard;
import app.device.model.VideoSection;
import app.device.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalPhotosFragment extends BaseAlarmFragment {
    /**
     * Height of the floating header text, refreshed on every scroll-state change and compared with
     * a header row's top to slide the text up.
     */
    public float headerOffset;
    /**
     * Adapter position last seen as first visible; it starts at 0, which loadPhotos always fills
     * with a header.
     */
    public int headerPosition = 0;
    public TextView headerText;
    public List<VideoSection> items;
    public RecyclerView recyclerView;
    public PhotosAdapter photoAdapter;
    public GridLayoutManager layoutManager;

    /**
     * File list from the last loadPhotos. It is passed whole to PhotosActivity, and items hold its
     * elements, so indexOf can find a tapped photo.
     */
    public ArrayList<VideoBean> videos;

    private void onPhotoClick(BaseQuickAdapter adapter, View view, int position) {
        if (ClickGuard.isFastClick()) return;

        // Header rows are ignored. For a photo, "index" is its VideoBean's position in videos
        // rather than its grid position, since headers shift grid positions: in the grid [header,
        // a, b, header, c], tapping position 4 sends index 2.
        if (!items.get(position).isHeader) {
            Intent intent = new Intent(getActivity(), PhotosActivity.class);
            intent.putExtra("index", videos.indexOf(items.get(position).t));
            intent.putParcelableArrayListExtra("data", videos);
            View photoView = view.findViewById(R.id.iv_photo);
            // The shared-element animation is used from API 22 up; older versions start the
            // activity with no transition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), photoView, getString(R.string.shared_elements));
                ContextCompat.startActivity(getActivity(), intent, options.toBundle());
            } else {
                startActivity(intent);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.photos_fragment;
    }

    public final void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                headerOffset = headerText.getHeight();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (items == null || items.size() == 0) return;

                // While the tracked position is a header laid out on screen, the text is pushed up
                // by however far that header's top sits above headerOffset. For example, offset 40
                // with the top at 25 sets Y to -15.
                if (headerPosition < items.size() && items.get(headerPosition).isHeader) {
                    View headView = layoutManager.findViewByPosition(headerPosition);
                    if (headView != null) {
                        if (headerOffset <= headView.getTop()) {
                            headerText.setY(0);
                        } else if (headerOffset > headView.getTop()) {
                            headerText.setY(-(headerOffset - headView.getTop()));
                        }
                    }
                }
                // When the first visible position changes, the text snaps back to Y 0. It shows
                // the new first row's header if that row is one, or, when scrolling up (dy < 0),
                // the header of the row just above.
                if (headerPosition != layoutManager.findFirstVisibleItemPosition()) {
                    headerPosition = layoutManager.findFirstVisibleItemPosition();

                    if (items == null || items.size() == 0) {
                        return;
                    }
                    if (items.get(headerPosition).isHeader) {
                        headerText.setText(items.get(headerPosition).header);
                    } else {
                        if (dy < 0) {
                            headerText.setText(items.get(headerPosition - 1).header);
                        }
                    }
                    headerText.setY(0);
                }
            }
        });
    }

    public final void loadPhotos() {
        // items is cleared and refilled in place, so it must already have been created by
        // loadData.
        items.clear();
        videos = FileUtil.getFiles(FileUtil.getDirPath(Environment.DIRECTORY_PICTURES), ".jpg", ".png");
        if (videos != null && videos.size() > 0) {
            for (int i = 0; i < videos.size(); i++) {
                VideoBean videoBean = videos.get(i);
                //第九位到第十位
                if (i == 0) {
                    items.add(new VideoSection(true, videoBean.getPath()));
                } else {
                    // A header starts when the characters at indexes 8 and 9 change, so every path
                    // needs at least 10 characters. The header entry is built from the path
                    // itself.
                    if (!videoBean.getPath().substring(8, 10).equals(videos.get(i - 1).getPath().substring(8, 10))) {
                        items.add(new VideoSection(true, videoBean.getPath()));
                    }
                }
                items.add(new VideoSection(videoBean));
            }
        } else {
            // With no files found, the empty layout is shown in its no-picture state.
            viewHelper.setVisible(R.id.empty_layout, true);
            ((EmptyLayout) viewHelper.getView(R.id.empty_layout)).setType(EmptyLayout.EmptyLayoutType.NO_PIC_DATA);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        loadPhotos();
        // photoAdapter exists only once photos were found, so loadData builds it here when photos
        // appear later.
        if (photoAdapter != null) {
            photoAdapter.setNewData(items);
        } else if (items.size() != 0) {
            viewHelper.setVisible(R.id.empty_layout, false);
            loadData();
        }

    }

    @Override
    public void loadData() {
        // A fresh list is created here; loadPhotos and onResume both expect items to exist.
        items = new ArrayList<>();
        loadPhotos();
        if (items != null && items.size() != 0) {
            // The floating text starts with the first section's header, and the grid uses four
            // columns.
            headerText.setText(items.get(0).header);
            layoutManager = new GridLayoutManager(getActivity(), 4);
            recyclerView.setLayoutManager(layoutManager);
            photoAdapter = new PhotosAdapter(items);
            recyclerView.setAdapter(photoAdapter);
            addScrollListener();

            photoAdapter.setOnItemClickListener((adapter, view, position) -> onPhotoClick(adapter, view, position));
        } else {
            viewHelper.setVisible(R.id.empty_layout, true);
            ((EmptyLayout) viewHelper.getView(R.id.empty_layout)).setType(EmptyLayout.EmptyLayoutType.NO_PIC_DATA);
        }
    }

    @Override
    public void initView() {
        // Only looks up views; the list and adapter are built later in loadData.
        recyclerView = viewHelper.getView(R.id.recycler_view);
        headerText = viewHelper.getView(R.id.tv_head);
    }
}
