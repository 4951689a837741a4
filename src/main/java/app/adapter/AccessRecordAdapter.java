/*
 * Binds access-log rows, each a map, into a list with two row kinds chosen per position by
 * ItemTypeHelper. Kind 1 shows a day header, and kind 2 shows the person's nickname and avatar,
 * the time and the opening method. No single layout is fixed, because the ItemTypeProvider passed
 * to the constructor supplies one per kind.
 */
package app.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.welnetra.common.R;

import app.device.util.ImageLoader;
import app.device.util.StringUtils;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import framework.adapter.base.ItemTypeProvider;
import app.frame.core.util.DateUtils;
import app.frame.core.util.MapUtils;

import java.util.Map;

public class AccessRecordAdapter extends BaseAdapter2<Map<String, Object>> {

    public Context context;

    public AccessRecordAdapter(Context context, ItemTypeProvider<Map<String, Object>> itemTypeProvider) {
        // No fixed layout id is given here; the item-type provider argument goes to the base class
        // instead.
        super(context, null, itemTypeProvider);
        this.context = context;
    }

    //open_type: 开启方式 0：门把手 1：密码 2：指纹 3:门卡 4:撬锁 5:临时密码
    public int[] openTypeNames = {
            R.string.machine,
            R.string.password,
            R.string.fingerprint,
            R.string.badge,
            R.string.prying_lock,
            R.string.temporary_password,
            R.string.indoor_combination,
    };


    @Override
    public void convert(ViewHelper helper, Map<String, Object> data, int position) {
        if (ItemTypeHelper.getItemType(position, data) == 2) {
            helper.setText(R.id.tv_user_name, MapUtils.getString(data, "nickname"));
            String avantar = MapUtils.getString(data, "profile");
            // An empty or missing profile falls back to the bundled head-portrait drawable, so a
            // recycled row never keeps the previous person's avatar.
            if (!StringUtils.isEmpty(avantar)) {
                ImageLoader.loadAvatar((ImageView) helper.getView(R.id.iv_image), avantar);
            } else {
                helper.setImageResource(R.id.iv_image, R.drawable.me_icon_headportrait);
            }
            // Only the hour and minute are shown, because the day appears in the kind-1 header
            // rows.
            helper.setText(R.id.tv_time, DateUtils.format((String) data.get("create_time"), "HH:mm"));
            String openType = MapUtils.getString(data, "open_type");
            // open_type arrives as a string and must parse to an index within openTypeNames; when
            // it is empty, tv_open_style is left as it was.
            if (!StringUtils.isEmpty(openType)) {
                helper.setText(R.id.tv_open_style, context.getString(openTypeNames[Integer.valueOf(openType)]));
            }
        } else if (ItemTypeHelper.getItemType(position, data) == 1) {
            helper.setText(R.id.tv_head, DateUtils.format((String) data.get("create_time"), "MM月dd日"));
        }
    }
}
