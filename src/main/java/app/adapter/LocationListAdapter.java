/*
 * Lists locations with a name and a picture. A tap reports the item to OnLocationActionListener,
 * and a long press on an entry whose pic is not an Integer resource opens an EditDeleteDialog. The
 * adapter itself is the dialog's click listener. The dialog's edit and delete buttons therefore
 * come back through onClick, which acts on the item remembered in selectedData and
 * selectedPosition.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;

import app.dialog.EditDeleteDialog;
import app.device.util.ImageLoader;
import app.device.util.StringUtils;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

import java.util.Map;

public class LocationListAdapter extends BaseAdapter2<Map<String, Object>> implements View.OnClickListener {
    public OnLocationActionListener actionListener;
    public Context context;
    public EditDeleteDialog dialog;
    public Map<String, Object> selectedData; // 点击的数据
    public int selectedPosition;

    public interface OnLocationActionListener {
        void onItemClick(Map<String, Object> item, int position);

        void onEdit(Map<String, Object> item, int position);

        void onDelete(Map<String, Object> item, int position);
    }


    public LocationListAdapter(Context context) {
        super(context, R.layout.location_rv_item_view);
        this.context = context;
        // One dialog is created and reused for every long press; passing this makes onClick
        // receive its button taps.
        dialog = new EditDeleteDialog(this.context, this);
    }

    /**
     * Remembers the long-pressed item so the edit and delete buttons, which come back through
     * onClick, act on it. Returns true, so the press is reported as consumed.
     */
    private boolean onItemLongClick(Map<String, Object> data, int position, View view) {
        selectedData = data;
        selectedPosition = position;
        dialog.show();
        notifyDataSetChanged();
        return true;
    }

    private void dispatchItemClick(Map<String, Object> data, int position, View view) {
        if (actionListener != null) {
            actionListener.onItemClick(data, position);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before dispatching, whichever view was tapped.
        Dialog currentDialog = dialog;
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        // Any other view id only closes the dialog.
        if (v.getId() == R.id.tv_edit) {
            if (actionListener != null) {
                // selectedData and selectedPosition stay set after the dialog closes and change
                // only on the next long press.
                actionListener.onEdit(selectedData, selectedPosition);
            }
        } else if (v.getId() == R.id.tv_del) {
            if (actionListener != null) {
                actionListener.onDelete(selectedData, selectedPosition);
            }
        }

    }


    @Override
    public void convert(ViewHelper helper, Map<String, Object> data, int position) {
        helper.setText(R.id.tv_name, (String) data.get("name"));
        // An Integer pic is a drawable resource id. Such entries get no long-press handler, so
        // they cannot be edited or deleted from this list. The handler is cleared explicitly
        // because views are recycled.
        if (data.get("pic") instanceof Integer) {
            helper.setImageResource(R.id.iv_photo_pre, (int) data.get("pic"));
            helper.getView(R.id.item_view).setOnLongClickListener(null);
        } else {
            // A String pic is passed to ImageLoader only when it is non-empty, and in both cases
            // the row gets the long-press handler.
            if (!StringUtils.isEmpty((String) data.get("pic"))) {
                ImageLoader.loadListPic((ImageView) helper.getView(R.id.iv_photo_pre), (String) data.get("pic"));
            }
            helper.getView(R.id.item_view).setOnLongClickListener(v -> onItemLongClick(data, position, v));
        }
        helper.getView(R.id.item_view).setOnClickListener(v -> dispatchItemClick(data, position, v));
    }

    public void setActionListener(OnLocationActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
