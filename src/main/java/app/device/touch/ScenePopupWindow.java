/*
 * Shows a drop-down list of scenes at 96% of screen width and half its height, lowers the host
 * activity's alpha while it is open, and lets the user reorder rows by dragging. On dismiss the
 * alpha is restored. If dismissGuard reports a move, the scene ids are sent in their new order and
 * listener.onDismiss is called. Row taps, "more" taps and the add button each dismiss the popup
 * first and then reach the SceneActionListener.
 */
package app.device.touch;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PopupSceneAdapter;
import app.device.api.ApiClient2;
import app.device.model.SceneBean;
import app.device.util.DensityUtil;

import com.welnetra.common.R;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.frame.core.ResultCodes;
import app.frame.core.util.Logger;
import app.frame.core.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ScenePopupWindow extends PopupWindow implements PopupSceneAdapter.OnSceneActionListener, View.OnClickListener {
    public View contentView;
    public RecyclerView recyclerView;
    public PopupSceneAdapter sceneAdapter;
    public Context context;
    public SceneActionListener listener;
    public RoomSelector dismissGuard;

    public ScenePopupWindow(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(R.layout.scene_popup_window, null);
        setContentView(contentView);
        int width = (int) (DensityUtil.getScreenWidth(context) * 0.96);
        int height = (int) (DensityUtil.getScreenHeight(context) * 0.5);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));
        // dismiss() runs this listener directly, so every way of closing the popup, including a
        // tap outside it, restores the alpha and may submit the order.
        setOnDismissListener(() -> onDismissed());

        contentView.findViewById(R.id.tv_add_scene).setOnClickListener(this);

        initViews();
    }

    private void onDismissed() {
        setWindowAlpha(1.0f);
        // dismissGuard is created in initViews from the constructor, so it exists before any
        // dismiss. Without a move, nothing is sent and onDismiss is not reported.
        if (dismissGuard.hasMoved()) {
            submitSceneOrder();
            if (listener != null)
                listener.onDismiss();
        }
    }

    public final void initViews() {
        recyclerView = contentView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        sceneAdapter = new PopupSceneAdapter(context);
        sceneAdapter.setListener(this);
        recyclerView.setAdapter(sceneAdapter);
        dismissGuard = new RoomSelector();
        ItemTouchHelper helper = new ItemTouchHelper(dismissGuard);
        helper.attachToRecyclerView(recyclerView);
    }

    /**
     * context must be an Activity, since it is cast to one to reach its window. 0.5 makes the
     * activity window half transparent while the popup shows, and 1.0 restores it.
     */
    public final void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    public void setScenes(ArrayList<SceneBean> scenes) {
        sceneAdapter.setData(scenes);
    }

    @Override
    public void onItemClick(View view, SceneBean sceneBean, int position) {
        // Dismissing first means the reorder submit and onDismiss run before onItemClick2.
        dismissPopup();
        if (listener != null)
            listener.onItemClick2(view, sceneBean, position);
    }

    @Override
    public void onMoreClick(View view, SceneBean sceneBean, int position) {
        // The "more" action is forwarded as onItemLongClick2.
        dismissPopup();
        if (listener != null)
            listener.onItemLongClick2(view, sceneBean, position);
    }

    public void setListener(SceneActionListener listener) {
        this.listener = listener;
    }

    public void submitSceneOrder() {
        List<String> ids = new ArrayList<>();
        List<SceneBean> scenes = sceneAdapter.getData();
        // With no scenes, an empty id list is still sent.
        if (scenes != null && scenes.size() > 0) {
            for (int i = 0; i < scenes.size(); i++) {
                SceneBean sceneBean = scenes.get(i);
                ids.add(sceneBean.getSceneId());
            }
        }
        ApiClient2.getInstance().sortScenes("ScenePopupWindow"
                , ids, response -> {
                    ApiClient2.getInstance().checkResult(response, resultStatus -> {
                        // Only a non-SUCCESS status is surfaced, as a toast and a log line;
                        // success is silent.
                        if (resultStatus != ResultCodes.ResultStatus.SUCCESS) {
                            ToastUtils.show(resultStatus.getMessage());
                            Logger.logMessage(resultStatus.getMessage());
                        }
                    });
                });
    }

    public void showAt(View anchorView) {
        setWindowAlpha(0.5f);
        // The x offset is half of the 4% of width the popup leaves free. On a 1080 px screen
        // (int)43.2 = 43, halved to 21, so an anchor at the left edge of the screen centres the
        // popup.
        showAsDropDown(anchorView, (int) (DensityUtil.getScreenWidth(context) * 0.04) / 2, 0);
    }

    public void dismissPopup() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_add_scene == v.getId()) {
            dismissPopup();
            if (listener != null)
                listener.onAddClick();
        }
    }

    public interface SceneActionListener {
        void onItemClick2(View view, SceneBean sceneBean, int position);

        void onItemLongClick2(View view, SceneBean sceneBean, int position);

        void onDismiss();

        void onAddClick();
    }
}
