/*
 * Shows member maps in one of two modes chosen at construction. With showSelect, each row shows
 * only a nickname and a tick, and the member whose id equals selectedUserId is ticked. A tap in
 * that mode returns the member's nickname and id to the calling Activity as RESULT_OK and closes
 * it. Otherwise each row shows the nickname, the avatar and the member's unlock methods, and a tap
 * hands the member map to the listener.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;
import app.device.util.ImageLoader;
import app.device.util.StringUtils;

import java.util.Map;

public class MemberSelectAdapter extends BaseAdapter2<Map<String, Object>> {

    public MemberSelectAdapter.OnMemberSelectListener listener;
    /**
     * 0 means no member is preselected; any other value is compared with each row's "id".
     */
    public int selectedUserId;
    public Context context;
    public boolean showSelect;
    /**
     * The row index of the ticked member in select mode. It stays -1 until a bind finds
     * selectedUserId or a tap picks a row.
     */
    public int selectedPosition = -1;

    public interface OnMemberSelectListener {
        void onSelect(Map<String, Object> member);
    }

    public MemberSelectAdapter(Context context, boolean showSelect, int selectedUserId) {
        super(context, R.layout.member_item);
        this.context = context;
        this.showSelect = showSelect;
        this.selectedUserId = selectedUserId;
    }

    @Override
    public void convert(ViewHelper viewHolderHelper, final Map<String, Object> data, final int position) {

        // Marks the holder as not recyclable, so RecyclerView does not reuse it for another
        // member's row.
        viewHolderHelper.setIsRecyclable(false);

        if (showSelect) {
            viewHolderHelper.setVisible(R.id.iv_image, false);
            viewHolderHelper.setVisible(R.id.ll_name, false);
            viewHolderHelper.setVisible(R.id.iv_more, false);
            viewHolderHelper.setVisible(R.id.tv_sel_user_name, true);
            viewHolderHelper.setText(R.id.tv_sel_user_name, MapUtils.getString(data, "nickname"));

            // The preselected member is found only while binding, so its tick appears once its row
            // has been bound.
            if(0 != selectedUserId && selectedUserId == (int)data.get("id")){
                selectedPosition = position;
            }

            if(-1 != selectedPosition && selectedPosition == position){
                viewHolderHelper.setVisible(R.id.iv_sel, true);
            }else{
                viewHolderHelper.setVisible(R.id.iv_sel, false);
            }

            viewHolderHelper.setOnClickListener(R.id.rl_item_layout, v -> {
                selectMember(position, data, v);
            });

        } else {
            viewHolderHelper.setVisible(R.id.iv_image, true);
            viewHolderHelper.setVisible(R.id.ll_name, true);
            viewHolderHelper.setVisible(R.id.iv_more, true);
            viewHolderHelper.setVisible(R.id.tv_sel_user_name, false);
            viewHolderHelper.setVisible(R.id.iv_sel, false);

            viewHolderHelper.setText(R.id.tv_user_name, MapUtils.getString(data, "nickname"));

            String profile = MapUtils.getString(data, "profile");
            if (!StringUtils.isEmpty(profile)) {
                ImageView avatarView = viewHolderHelper.getView(R.id.iv_image);
                ImageLoader.loadAvatar(avatarView, profile);
            }

            // 解锁方式
            String openStyle = "";
            // Each flag equal to 1 adds its label followed by "、". For example, finger 1, password
            // 0 and card 1 give the fingerprint and badge labels, each with a trailing separator.
            // The casts require all three keys to be present as integers.
            if (1 == (int) data.get("finger")) {
                openStyle = context.getString(R.string.fingerprint) + "、";
            }

            if (1 == (int) data.get("password")) {
                openStyle = openStyle + context.getString(R.string.password) + "、";
            }

            if (1 == (int) data.get("card")) {
                openStyle = openStyle + context.getString(R.string.badge) + "、";
            }
            // substring removes the last separator. When no flag is 1, the text view keeps
            // whatever it showed before.
            if (!StringUtils.isEmpty(openStyle)) {
                openStyle = openStyle.substring(0, openStyle.length() - 1);
                viewHolderHelper.setText(R.id.tv_open_style, openStyle);
            }

            viewHolderHelper.setOnClickListener(R.id.rl_item_layout, v -> {
                onItemClicked(data, v);
            });
        }
    }

    private void onItemClicked(Map<String, Object> data, View view) {
        if (null != listener) {
            listener.onSelect(data);
        }
    }

    public void setListener(MemberSelectAdapter.OnMemberSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The context must be an Activity. The result carries the NICK_NAME and USER_ID extras, and
     * the screen finishes right after the rebind is requested.
     */
    private void selectMember(int position, Map<String, Object> data, View view) {
        selectedPosition = position;
        notifyDataSetChanged();

        Intent intent = new Intent();
        intent.putExtra("NICK_NAME", (String) data.get("nickname"));
        intent.putExtra("USER_ID", (int) data.get("id"));

        ((Activity) context).setResult(Activity.RESULT_OK, intent);
        ((Activity) context).finish();
    }
}
