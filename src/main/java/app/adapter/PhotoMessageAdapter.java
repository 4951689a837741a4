/*
 * Binds a photo message list with two row kinds chosen by ItemTypeHelper: type 2 rows load the
 * photo URL and report taps with their position and map to OnPhotoClickListener, type 1 rows show
 * a month-and-day header built from create_time.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import framework.adapter.base.ItemTypeProvider;
import app.frame.core.util.DateUtils;
import app.device.util.ImageLoader;

import java.util.Map;

public class PhotoMessageAdapter extends BaseAdapter2<Map<String, Object>> {

    public OnPhotoClickListener listener;

    public PhotoMessageAdapter(Context context, ItemTypeProvider<Map<String, Object>> itemTypeProvider) {
        super(context, null, itemTypeProvider);
    }

    @Override
    public void convert(ViewHelper holder, Map<String, Object> item, int position) {
        if (ItemTypeHelper.getItemType(position, item) == 2) {
            ImageLoader.loadImage((ImageView) holder.getView(R.id.iv_photo), (String) item.get("url"));
            // The position passed on is the value captured at bind time, not read again at click
            // time.
            holder.setOnClickListener(R.id.item_view, view -> onPhotoItemClick(position, item, view));

        } else if (ItemTypeHelper.getItemType(position, item) == 1) {
            holder.setText(R.id.tv_head, DateUtils.format((String) item.get("create_time"), "MM月dd日"));

        }
    }

    /**
     * With no listener set a tap does nothing; the view is not passed on.
     */
    private void onPhotoItemClick(final int position, final Map<String, Object> data, final View view) {
        if (listener != null) {
            listener.onPhotoClick(position, data);
        }
    }

    public void setListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(int position, Map<String, Object> data);
    }
}
