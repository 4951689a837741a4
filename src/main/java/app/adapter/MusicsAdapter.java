/*
 * Lists sounds and marks the one set on the device. While selectedId is empty, binding adopts the
 * first bound row whose "play" value is 1. The marked row then fills selectedName and playUrl. A
 * tap saves the track's url, id and name as the cry_play settings. Success sets selectedId and
 * rebinds; failure shows the status message. The dialog is dismissed in both cases.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welnetra.common.R;

import app.frame.core.ResultCodes;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.util.DialogHelper;

import java.util.Map;

public class MusicsAdapter extends BaseAdapter2<Map<String, Object>> {

    public String deviceId;
    public String playUrl;
    public String selectedId = "";
    public String selectedName;
    public Context context;

    public MusicsAdapter(Activity context, String deviceId) {
        super(context, R.layout.adapter_musics);
        this.deviceId = deviceId;
        this.context = context;
    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> item, int position) {
        helper.setText(R.id.musicName, MapUtils.getString(item, "name"));

        // Adoption follows binding order, not list order. The cast unboxes "play", so a missing
        // value throws NullPointerException, and a non-Integer value throws ClassCastException.
        if (selectedId.isEmpty() && 1 == (int) item.get("play")) {
            selectedId = String.valueOf(item.get("id"));
        }

        if (!selectedId.isEmpty() && selectedId.equals(String.valueOf(item.get("id")))) {
            // Valid only after the marked row has been bound; before that getSelectedName returns
            // null.
            selectedName = (String) item.get("name");
            helper.setVisible(R.id.chooseMusicIv,true);
            helper.setImageResource(R.id.chooseMusicIv, R.drawable.equipment_icon_select);
            setPlayUrl(MapUtils.getString(item, "url"));
        } else {
            helper.setVisible(R.id.chooseMusicIv,false);
        }
        helper.setOnClickListener(R.id.musicLayout, v -> onPlayClick(item, v));
    }

    private void onPlayClick(Map<String, Object> item, View view) {
        ApiClient2.getInstance().updateSettings("MusicActivity", deviceId,
                "cry_play_url", (String) item.get("url"), "cry_play_id", MapUtils.getString(item, "id"),
                "cry_play_name", (String) item.get("name"),
                result -> requestSelect(item,result));
    }

    private void requestSelect(Map<String, Object> item,ApiResponse result) {
        ApiClient2.getInstance().handleResult(result, status -> onSelectResult(item,status));
    }

    private void onSelectResult(Map<String, Object> item,ResultCodes.ResultStatus status) {
        DialogHelper.getInstance().dismiss();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // The mark moves only after the server accepts the setting.
            setSelectedId(MapUtils.getString(item, "id"));
        }else {
            ToastUtils.show(status.getMessage());
        }
    }

    public String getSelectedName() {
        return selectedName;
    }

    /**
     * Rebinds immediately, so the mark and selectedName follow the new id on the next pass.
     */
    public void setSelectedId(String id) {
        this.selectedId = id;
        notifyDataSetChanged();
    }

    public void setPlayUrl(String url) {
        this.playUrl = url;
    }


}
