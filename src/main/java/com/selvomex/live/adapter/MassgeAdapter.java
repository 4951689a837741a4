/*
 * Binds live-room message rows of two kinds into a multi-type list: type 1 shows a plain alert
 * line, and type 2 shows a chat line with an avatar and a colored name prefix. Type-2 rows read
 * different AttentionItem fields depending on getCount(). With a count of 0, the avatar comes from
 * desc, the name from avatar, the text from tag and the tap uid from label; otherwise they come
 * from subtitle, icon and title. One shared StringBuffer assembles every line, and row taps pass
 * through ThrottleGate to an optional OnUserClickListener that receives the item's label.
 */
package com.selvomex.live.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dzs.projectframe.base.ProjectContext;
import com.selvomex.live.R;

import app.device.util.ImageLoader;
import app.device.util.ThrottleGate;
import app.entity.AttentionItem;

import java.util.List;

public class MassgeAdapter extends BaseMultiItemQuickAdapter<AttentionItem, BaseViewHolder> {
    /**
     * Reused for every bound row and cleared with setLength(0) before each line, so it carries
     * nothing from one row to the next.
     */
    public StringBuffer messageBuffer = new StringBuffer();
    /**
     * Optional; taps are ignored while it is null.
     */
    public OnUserClickListener clickListener;

    public MassgeAdapter(List<AttentionItem> data) {
        super(data);
        // Item types other than 1 and 2 have no branch in convert and are left unbound.
        addItemType(1, R.layout.item_live_msg_v2);// 提示消息
        addItemType(2, R.layout.item_live_msg);// 聊天消息
    }

    @Override
    public void convert(BaseViewHolder helper, AttentionItem item) {
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.tv_alert_msg, item.getTitle());
                break;
            case 2:
                // getTag() and getTitle() are compared with equals, so the rows of each branch
                // need a non-null value there.
                if (item.getCount() == 0) {
                    ImageLoader.loadAvatar((ImageView) helper.getView(R.id.iv_user_icon), item.getDesc());
                    if (item.getTag().equals("\u8fdb\u5165\u76f4\u64ad\u95f4")) {
                        // For this fixed tag, the row text is filled only when label equals the
                        // stored user_id (otherwise it is cleared), and no colon separates the
                        // name from the text.
                        String userId = ProjectContext.preferences.getString("user_id");
                        if (item.getLabel().equals(userId)) {
                            String se = item.getAvatar() + "(\u4f60\u81ea\u5df1)";
                            messageBuffer.setLength(0);
                            messageBuffer.append(se);
                            messageBuffer.append(item.getTag());
                            SpannableStringBuilder spannable = new SpannableStringBuilder(messageBuffer.toString());
                            ForegroundColorSpan redColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.live_room_yellow_text));
                            spannable.setSpan(redColorSpan, 0, se.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            helper.setText(R.id.tv_msg, spannable);
                        } else {
                            helper.setText(R.id.tv_msg, "");
                        }
                    } else {
                        // For example, name "Amy" and tag "hi" build "Amy:hi"; the span covers [0,
                        // 4), coloring "Amy:" while the message keeps the default color.
                        String se = item.getAvatar() + ":";
                        messageBuffer.setLength(0);
                        messageBuffer.append(se);
                        messageBuffer.append(item.getTag());
                        SpannableStringBuilder spannable = new SpannableStringBuilder(messageBuffer.toString());
                        ForegroundColorSpan redColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.live_room_yellow_text));
                        spannable.setSpan(redColorSpan, 0, se.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        helper.setText(R.id.tv_msg, spannable);
                    }
                    // The listener is set again on every bind, so the item captured by the lambda
                    // is always the one currently shown in the row.
                    helper.setOnClickListener(R.id.ll_msg, view -> onEnterRoomClick(item, view));
                } else {
                    ImageLoader.loadAvatar((ImageView) helper.getView(R.id.iv_user_icon), item.getSubtitle());
                    // Unlike the count-0 branch, this fixed title is shown for every user, with
                    // the name joined to it without a colon.
                    if (item.getTitle().equals("\u8fdb\u5165\u76f4\u64ad\u95f4")) {
                        String s = item.getIcon();
                        messageBuffer.setLength(0);
                        messageBuffer.append(s);
                        messageBuffer.append(item.getTitle());
                        SpannableStringBuilder spannable = new SpannableStringBuilder(messageBuffer.toString());
                        // These rows color the name with live_user_color instead of the yellow
                        // used for count-0 rows.
                        ForegroundColorSpan redColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.live_user_color));
                        spannable.setSpan(redColorSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        helper.setText(R.id.tv_msg, spannable);
                    } else {
                        String s = item.getIcon() + ":";
                        messageBuffer.setLength(0);
                        messageBuffer.append(s);
                        messageBuffer.append(item.getTitle());
                        SpannableStringBuilder spannable = new SpannableStringBuilder(messageBuffer.toString());
                        ForegroundColorSpan redColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.live_user_color));
                        spannable.setSpan(redColorSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        helper.setText(R.id.tv_msg, spannable);

                    }
                    helper.setOnClickListener(R.id.ll_msg, view -> onMessageClick(item, view));

                }
                break;
        }
    }

    private void onEnterRoomClick(AttentionItem item, View view) {
        // A true result from passThrottle(800) drops the tap.
        if (ThrottleGate.passThrottle(800)) {
            return;
        }
        if (clickListener != null) {
            clickListener.onUserClick(item.getLabel());
        }
    }

    /**
     * Behaves the same as onEnterRoomClick; both pass the item's label as the uid.
     */
    private void onMessageClick(AttentionItem item, View view) {
        if (ThrottleGate.passThrottle(800)) {
            return;
        }
        if (clickListener != null) {
            clickListener.onUserClick(item.getLabel());
        }
    }

    /**
     * Receives the label of the tapped row as the uid.
     */
    public interface OnUserClickListener {
        void onUserClick(String uid);
    }

    /**
     * Passing null turns off tap handling.
     */
    public void setOnUserClickListener(OnUserClickListener listener) {
        clickListener = listener;
    }
}
