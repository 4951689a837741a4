/*
 * Lists the .mp4 files from the directory FileUtil returns for DIRECTORY_MOVIES as a four-column
 * grid grouped under header rows, and opens VideoActivity for a tapped video. loadVideos rebuilds
 * the shared videoItems list on each call: it reads the files, measures each duration with a
 * MediaPlayer, then fillItems inserts headers and toggles the empty view. initData creates the
 * list and builds the adapter only when videos exist. onResume reloads and either pushes new data
 * into the existing adapter or creates it on the first non-empty load.
 */
package app.home.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welnetra.common.R;
import com.welnetra.common.adapter.VideosAdapter;
import com.welnetra.common.bean.VideoBean;
import com.welnetra.common.ui.activity.VideoActivity;
import com.welnetra.common.widget.EmptyLayout;

import app.device.model.VideoSection;
import app.device.util.FileUtil;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.DateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideosFragment extends BaseAlarmFragment {

    public static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
    };

    public RecyclerView recyclerView;
    public List<VideoSection> videoItems;
    public VideosAdapter videosAdapter;
    public ArrayList<VideoBean> videoBeans;

    @Override
    public int getLayoutId() {
        return R.layout.videos_fragment;
    }

    private void onVideoClick(BaseQuickAdapter adapter, View view, int position) {
        // Rapid repeat taps are dropped before any position lookup.
        if (ClickGuard.isFastClick()) {
            return;
        }

        // Header rows only label a group, so tapping them opens nothing; a video row passes its
        // bean as the data extra.
        if (!videoItems.get(position).isHeader) {

            Intent intent = new Intent(getActivity(), VideoActivity.class);
            intent.putExtra("data", videoItems.get(position).t);
            startActivity(intent);
        }
    }

    // Groups the videos into sections, adding a header whenever characters 8-10 of the path change
    public final void fillItems(List<VideoBean> videoBeans) {
        int len;

        if (videoBeans != null && videoBeans.size() > 0) {
            len = videoBeans.size();
            for (int i = 0; i < len; i++) {
                VideoBean beanTemp = videoBeans.get(i);
                // The group key is the two characters at indices 8 and 9 of the path. Paths keyed
                // ab, ab, cd give header, video, video, header, video, and each header is built
                // from its group's first path.
                if (i == 0 || !beanTemp.getPath().substring(8, 10).equals(videoBeans.get(i - 1).getPath().substring(8, 10))) {
                    videoItems.add(new VideoSection(true, beanTemp.getPath()));
                }
                videoItems.add(new VideoSection(beanTemp));
            }
        }
        // loadVideos cleared videoItems before calling this, so an empty list here means no files
        // were found.
        if (videoItems == null || videoItems.size() == 0) {
            viewHelper.setVisible(R.id.empty_layout, true);
            ((EmptyLayout) viewHelper.getView(R.id.empty_layout)).
                    setType(EmptyLayout.EmptyLayoutType.NO_VIDEO_DATA);
        } else {
            viewHelper.setVisible(R.id.empty_layout, false);

        }
    }

    public final void loadVideos() {
        videoItems.clear();
        String path = FileUtil.getDirectory(Environment.DIRECTORY_MOVIES);
        videoBeans = FileUtil.listFiles(path, ".mp4");
        if (videoBeans != null && !videoBeans.isEmpty()) {
            for (VideoBean bean : videoBeans) {
                // One player per file, prepared synchronously on the calling thread, which for
                // onResume is the main thread; finally releases it even when prepare fails.
                final MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(bean.getUrl());
                    mediaPlayer.prepare();
                    // getDuration is in milliseconds; the formatted text is stored through
                    // setThumbnail. On IOException the bean gets no such value and the loop moves
                    // on.
                    bean.setThumbnail(DateUtils.formatDuration(String.valueOf(mediaPlayer.getDuration())));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    mediaPlayer.release();
                }
            }
        }
        fillItems(videoBeans);
    }

    @Override
    public void onResume() {
        super.onResume();
        // videoItems stays null until initData runs, so a resume before then loads nothing.
        if (videoItems != null)
            loadVideos();
        // The adapter exists only once videos were found, so it is created here when videos appear
        // later.
        if (videosAdapter != null)
            videosAdapter.setNewData(videoItems);
        else if (videoItems != null && !videoItems.isEmpty()) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            videosAdapter = new VideosAdapter(videoItems);
            recyclerView.setAdapter(videosAdapter);
            videosAdapter.setOnItemClickListener((adapter, view, position) -> onVideoClick(adapter, view, position));
        }
    }

    @Override
    public void initData() {
        videoItems = new ArrayList<>();
        loadVideos();
        // On an empty result the method returns before any adapter exists, leaving videosAdapter
        // null for onResume to create later.
        if (videoItems == null || videoItems.size() == 0) {

            viewHelper.setVisible(R.id.empty_layout, true);
            ((EmptyLayout) viewHelper.getView(R.id.empty_layout)).
                    setType(EmptyLayout.EmptyLayoutType.NO_VIDEO_DATA);
            return;
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        }

        videosAdapter = new VideosAdapter(videoItems);
        recyclerView.setAdapter(videosAdapter);
        videosAdapter.setOnItemClickListener((adapter, view, position) -> onVideoClick(adapter, view, position));
    }

    @Override
    public void initView() {
        recyclerView = viewHelper.getView(R.id.recycler_view);
    }
}
