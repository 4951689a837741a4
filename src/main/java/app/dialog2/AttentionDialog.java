/*
 * Builds a centred, fixed-width profile card for one account in a live room, reading the follow
 * state and profile fields straight from the hosting LiveRoomActivity. The constructor lays out
 * the card, sets the follow label, and then fills the profile and switches the action views, but
 * only when the account is the activity's own userId. It then wires the clicks. Follow clicks go
 * to the activity's toggleFocus, and both homepage links open HomepageActivity. Report clicks go
 * to an optional Listener.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvomex.live.R;
import com.selvomex.live.activity.HomepageActivity;
import com.selvomex.live.activity.LiveRoomActivity;

import app.device.util.ImageLoader;
import app.base.core.util.DisplayUtils;

public class AttentionDialog extends Dialog {

    /**
     * Account the card is about, passed to toggleFocus and as the user_account extra.
     */
    public final String accountId;
    /**
     * Kept in fields so their visibility can be switched below by hostFlag.
     */
    public final TextView reportView, homepageView;
    public final LinearLayout homeLayout;
    public final View divider;

    public AttentionDialog(LiveRoomActivity context, String uid) {
        super(context, R.style.BaseDialog);
        accountId = uid;
        setContentView(R.layout.dialog_attention);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        // 300dp is turned into pixels for the screen density, and the height follows the content.
        getWindow().getAttributes().width = DisplayUtils.dp2px(context, 300.0F);
        getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        ImageView close = findViewById(R.id.iv_close);
        TextView attention = findViewById(R.id.tv_focus);
        TextView home = findViewById(R.id.tv_home);
        reportView = findViewById(R.id.tv_report);
        homeLayout = findViewById(R.id.ll_home);
        divider = findViewById(R.id.line);
        homepageView = findViewById(R.id.tv_homepage);

        // A focusState of "0" shows "+关注" (follow); any other value shows "已关注" (followed).
        if (context.focusState.equals("0")) {
            attention.setText("+关注");
        } else {
            attention.setText("已关注");
        }
        ImageView ivIcon = findViewById(R.id.iv_icon);
        TextView tvName = findViewById(R.id.tv_name);
        TextView tvLiveId = findViewById(R.id.tv_live_id);
        TextView tvFocusNum = findViewById(R.id.tv_focus_num);
        TextView tvFans = findViewById(R.id.tv_fans);
        TextView tvLikeNum = findViewById(R.id.tv_like_num);
        // For any account other than the activity's userId, the profile and action views keep the
        // layout's defaults.
        if (accountId.equals(context.userId)) {
            //头像、昵称、ID、关注数、粉丝数、获赞数
            ImageLoader.loadAvatar(ivIcon, context.profileUrl);
            tvName.setText(context.nickname);
            tvLiveId.setText("ID:" + context.liveId);
            tvFocusNum.setText(context.followsCount);
            tvFans.setText(context.fansCount);
            tvLikeNum.setText(context.favourCount);
            // When hostFlag is "1", the report view, home row and divider are hidden and the
            // separate homepage link is shown. Any other value does the reverse.
            if (context.hostFlag.equals("1")) {
                reportView.setVisibility(View.GONE);
                homeLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                homepageView.setVisibility(View.VISIBLE);
            } else {
                reportView.setVisibility(View.VISIBLE);
                homeLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                homepageView.setVisibility(View.GONE);
            }
        }
        close.setOnClickListener(this::onCloseClick);
        attention.setOnClickListener(v -> context.toggleFocus(accountId));
        homepageView.setOnClickListener(v -> openHomepage(context, accountId, v));
        // Report clicks do nothing until setListener has been called.
        reportView.setOnClickListener(this::onReportClick);
        home.setOnClickListener(v -> openHomepageFromCard(context, accountId, v));
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void openHomepage(LiveRoomActivity context, String account, View view) {
        Intent intent = new Intent(context, HomepageActivity.class);
        intent.putExtra("user_account", account);
        context.startActivity(intent);
        dismiss();
    }

    private void onReportClick(View view) {
        if (listener != null) {
            listener.attentionDialogClick(view);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Null until setListener is called. It is read on each report click, so it can be set after
     * construction.
     */
    public Listener listener;
    /**
     * Same steps as openHomepage, bound to tv_home inside the home row.
     */
    private void openHomepageFromCard(LiveRoomActivity context, String account, View view) {
        Intent intent = new Intent(context, HomepageActivity.class);
        intent.putExtra("user_account", account);
        context.startActivity(intent);
        dismiss();
    }
    public interface Listener {
        void attentionDialogClick(View view);
    }
}
