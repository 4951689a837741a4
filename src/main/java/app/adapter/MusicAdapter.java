/*
 * Lists tracks and highlights the one selected on the device, and asks the device to play a track
 * when it is tapped. convert highlights the row whose "id" matches selectedId, or row 0 while
 * selectedId is empty. It tints the indicator and name by scene, animates the indicator only when
 * playState is "2", and copies that row's url into musicUrl. A tap builds a command from the url,
 * "5" and the id and sends it. A successful result stores the id with play state "2" and rebinds;
 * a failure shows the status message.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.MusicPlayingView;

import app.device.api.ApiClient2;
import app.frame.core.ResultCodes;
import framework.adapter.base.BaseAdapter2;
import framework.adapter.ViewHelper;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.device.api.CommandBuilder;

import java.util.Map;

public class MusicAdapter extends BaseAdapter2<Map<String, Object>> {

    public String deviceId;
    /**
     * Empty means nothing chosen yet; convert then highlights position 0.
     */
    public String selectedId = "";
    /**
     * Set as a side effect of binding the highlighted row, so it is current only once that row has
     * been bound.
     */
    public String musicUrl;
    public String playState;
    public Context context;
    public int scene;

    public MusicAdapter(Activity context, String deviceId,int scene) {
        super(context, R.layout.adapter_music);
        this.deviceId = deviceId;
        this.context = context;
        this.scene = scene;
    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> item, int position) {
        helper.setText(R.id.musicName, MapUtils.getString(item, "name"));
        // Example: selectedId "" highlights row 0; selectedId "7" highlights the row whose id, an
        // Integer 7 or the text "7", turns into "7" through String.valueOf.
        if ((selectedId.isEmpty() && position == 0) || (!selectedId.isEmpty() && selectedId.equals(String.valueOf(item.get("id"))))) {
            helper.setVisible(R.id.chooseMusicIv,true);
            ((MusicPlayingView) helper.getView(R.id.chooseMusicIv)).setPointColor(1 == scene ? R.color.scene_1 :
                    2 == scene ? R.color.scene_2 : 3 == scene ? R.color.scene_3 :
                    R.color.default_colorPrimary);
            if ("2".equals(playState)) {
                ((MusicPlayingView) helper.getView(R.id.chooseMusicIv)).start();
            } else {
                ((MusicPlayingView) helper.getView(R.id.chooseMusicIv)).stop();
            }
            setMusicUrl(MapUtils.getString(item, "url"));
            helper.setTextColorRes(R.id.musicName, 1 == scene ? R.color.scene_1 :
                    2 == scene ? R.color.scene_2 : 3 == scene ? R.color.scene_3 : R.color.default_colorPrimary);
        } else {
            ((MusicPlayingView) helper.getView(R.id.chooseMusicIv)).stop();
            helper.setVisible(R.id.chooseMusicIv,false);
            helper.setTextColorRes(R.id.musicName, R.color.default_main_text);
        }
        helper.setOnClickListener(R.id.musicLayout, v -> onMusicClick(item, v));
    }

    private void onMusicClick(Map<String, Object> item, View view) {
        playMusic(((String) item.get("url")), String.valueOf(item.get("id")));
    }

    public void playMusic(String url, String id) {
        String action = CommandBuilder.build(url, "5", id);
        ApiClient2.getInstance().sendCommand("playMusic",deviceId, action, result -> requestPlay(id,result));
    }

    private void requestPlay(String id,ApiResponse result) {
        ApiClient2.getInstance().handleResult(result, status -> onPlayResult(id,status));
    }

    private void onPlayResult(String id,ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // The highlight moves only after the device acknowledges; a failed command leaves the
            // old row highlighted.
            setPlayState(id,"2");
            notifyDataSetChanged();
        }else {
            ToastUtils.show(status.getMessage());
        }
    }

    /**
     * Does not rebind by itself; callers must call notifyDataSetChanged, as onPlayResult does.
     */
    public void setPlayState(String id,String status) {
        selectedId = id;
        playState = status;
    }

    public void setMusicUrl(String url) {
        this.musicUrl = url;
    }



}
