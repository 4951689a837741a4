/*
 * Binds each anchor row from a map of server fields (nickname, profile, focus, host, id) and
 * offers a follow toggle plus a tap-through to the anchor's homepage. The follow button is shown
 * only when "host" is 0, labelled from the current "focus" value. A tap on it goes through
 * requestFollowStatus, which shows a loading dialog, calls ApiClient2.setFocus, then passes the
 * raw response through handleResponse into handleFollowResult. On success the row map is updated
 * in place and the list rebinds. On failure the result's message is toasted.
 */
package live.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.selvomex.live.R;
import com.selvomex.live.activity.HomepageActivity;

import app.frame.core.ResultCodes;
import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.util.DialogHelper;
import app.device.util.ImageLoader;

import java.util.Map;

public class AnchorAdapter extends BaseAdapter2<Map<String, Object>> {
    public Activity activity;
    public AnchorListener listener;


    public AnchorAdapter(Activity activity) {
        super(activity, R.layout.adapter_anchor_item);
        this.activity = activity;
    }

    private void onFollowClicked(Map map, int status, View v) {
        // Requests the opposite state: focus 0 sends 1, any other value sends 0. The "id" entry
        // must hold an Integer, or the cast fails.
        requestFollowStatus((int) map.get("id"),status == 0 ? 1 : 0, map);
    }

    private void openHomepage(Map map, View v) {
        Intent intent = new Intent(activity, HomepageActivity.class);
        // The id is sent as its decimal string, e.g. 42 becomes "42".
        intent.putExtra("user_account", String.valueOf((int) map.get("id")));
        activity.startActivity(intent);
    }


    @Override
    public void convert(ViewHelper helper, Map<String, Object> map, int position) {
        helper.setText(R.id.tv_name,(String) map.get("nickname"));
        ImageLoader.loadAvatar((ImageView) helper.getView(R.id.iv_icon),map.get("profile"));
        // Captured at bind time, so the click lambda toggles from this value. After a successful
        // change, notifyDataSetChanged rebinds the row and captures the new one.
        int status = (int) map.get("focus");
        if ((int) map.get("host") == 0) {
            helper.setVisible(R.id.tv_attention, true);
            helper.setText(R.id.tv_attention,activity.getString(status == 0 ? R.string.attention : R.string.already_attention));
        } else {
            helper.setVisible(R.id.tv_attention, false);
        }

        helper.setOnClickListener(R.id.tv_attention,v -> onFollowClicked(map, status, v));
        helper.setOnClickListener(R.id.musicLayout,v -> openHomepage(map, v));
    }

    public final void requestFollowStatus(int userId,int status,Map<String, Object> map) {
        DialogHelper.getInstance().showLoading(activity);
        // The request is tagged "AnchorAdapter", and the callback receives the raw response for
        // followAnchor to interpret.
        ApiClient2.getInstance().setFocus("AnchorAdapter", String.valueOf(userId),status,response -> {
            followAnchor(map,status,response);
        });
    }

    private void followAnchor(Map map, int status,ApiResponse response){
        ApiClient2.getInstance().handleResponse(response,result -> {
            handleFollowResult(map, status, result);
        });
    }

    private void handleFollowResult(Map map, int status, ResultCodes.ResultStatus result){
        // Runs before the branch, so the loading dialog opened in requestFollowStatus closes on
        // success and on failure alike.
        DialogHelper.getInstance().dismissLoading();
        if (result == ResultCodes.ResultStatus.SUCCESS) {
            // Writes into the same map the adapter binds from, so the rebind shows the new follow
            // label without reloading the list.
            map.put("focus", status);
            notifyDataSetChanged();
        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    public void setListener(final AnchorListener aListener) {
        this.listener = aListener;
    }


    public interface AnchorListener {

    }
}
