/*
 * Shows each SceneBean by name in a popup list. It forwards two kinds of tap, one on the whole row
 * and one on its "more" icon, to a single OnSceneActionListener.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.welnetra.common.R;

import app.device.model.SceneBean;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

public class PopupSceneAdapter extends BaseAdapter2<SceneBean> {

    public OnSceneActionListener listener;



    public PopupSceneAdapter(Context ctx) {
        super(ctx, R.layout.popup_scene_rv_item_view);
    }

    public void setListener(OnSceneActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(ViewHelper helper, SceneBean item, int position) {
         helper.setText(com.welnetra.common.R.id.scene_name,item.getSceneName());
        // The position passed on is the one captured at bind time, not re-read when the tap
        // happens.
        helper.itemView.setOnClickListener(v -> dispatchItemClick(item,position,v));
        helper.getView(R.id.iv_more).setOnClickListener(v -> dispatchMoreClick(item,position,v));

    }

    /**
     * Taps are dropped silently while no listener is set.
     */
    private void dispatchMoreClick(SceneBean data, int position, View view) {
        if (listener != null) {
            listener.onMoreClick(view, data, position);
        }
    }

    private void dispatchItemClick(SceneBean data, int position, View view) {
        if (listener != null) {
            listener.onItemClick(view, data, position);
        }
    }


    /**
     * Both callbacks receive the tapped view, the bound SceneBean and its bind-time position.
     */
    public interface OnSceneActionListener {
        void onItemClick(View v, SceneBean item, int position);

        void onMoreClick(View v, SceneBean item, int position);
    }
}
