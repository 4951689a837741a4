/*
 * Shows the camera's songs in a single-choice dialog and sends the picked one to the camera as a
 * play command. showMusicList opens a loading dialog and requests the list. onMusicList dismisses
 * the dialog, stores the list and preselects the song that updatePlayState last marked as playing.
 * Picking a row closes the dialog and passes that entry to play.
 */
package lib.app.core.ui.presenter;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;

import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.DeviceBean;
import app.device.model.StreamBean;
import app.device.util.DialogHelper;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

/**
 * The camera's lullaby list: showMusicList loads the songs, lists their names, and the one picked
 * is played on the camera the way the music bar plays it.
 */
public class MusicPresenter {

    public Activity activity;
    public DeviceBean camera;
    public int screenStyle;
    public ArrayList<StreamBean> musicList = new ArrayList<>();
    /** The camera's song ("play_id") and whether it plays (status "2"), as last reported. */
    public String playingId;
    public boolean playing;

    public MusicPresenter(Activity activity, DeviceBean camera, int screenStyle) {
        this.activity = activity;
        this.camera = camera;
        this.screenStyle = screenStyle;
    }

    public void showMusicList() {
        DialogHelper.getInstance().showLoading(activity);
        ApiClient2.getInstance().getMusicList("MusicPresenter", this::onMusicList);
    }

    private void onMusicList(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, status -> {
            DialogHelper.getInstance().dismissLoading();
            if (status != ResultCodes.ResultStatus.SUCCESS) {
                ToastUtils.show(status.getMessage());
                return;
            }
            // Replaces the previous list; the dialog's click handler reads musicList by the same
            // index as names.
            musicList = MapUtils.getList(response.getResultMap(), "data", StreamBean.class);
            String[] names = new String[musicList.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = musicList.get(i).getName();
            }
            // checked stays -1, meaning no row is selected, when nothing is playing or no id
            // matches. If several songs match, the last one wins.
            int checked = -1;
            for (int i = 0; i < musicList.size(); i++) {
                if (playing && musicList.get(i).getId() != null && musicList.get(i).getId().equals(playingId)) {
                    checked = i;
                }
            }
            new AlertDialog.Builder(activity).setSingleChoiceItems(names, checked, (d, which) -> {
                d.dismiss();
                play(musicList.get(which));
            }).show();
        });
    }

    public void updatePlayState(String musicId, String musicStatus) {
        playingId = musicId;
        // Only status "2" counts as playing. For example, ("7", "1") records id 7 but leaves the
        // dialog without a selection.
        playing = "2".equals(musicStatus);
    }

    public void play(StreamBean music) {
        // The command carries the song's play URL and id. Only a failure is reported, as a toast;
        // no loading dialog is shown here.
        String command = CommandBuilder.buildPlayUrl(music.getPlay_url(), "5", music.getId());
        ApiClient2.getInstance().sendCommand("MusicPresenter", camera.getCameraId(), command,
                response -> ApiClient2.getInstance().handleResponse(response, status -> {
                    if (status != ResultCodes.ResultStatus.SUCCESS) {
                        ToastUtils.show(status.getMessage());
                    }
                }));
    }
}
