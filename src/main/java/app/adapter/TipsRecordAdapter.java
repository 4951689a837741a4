/*
 * Binds two kinds of record rows, told apart by the ItemTypeProvider passed with a null layout to
 * the superclass. Kind 2 rows show a record's time, a food-type badge and an amount, and every
 * other kind shows a date heading.
 */
package app.adapter;

import android.content.Context;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import framework.adapter.base.ItemTypeProvider;
import app.frame.core.util.DateUtils;
import app.frame.core.util.MapUtils;

import java.util.Map;

/*
 * 小贴士 记录
 */
public class TipsRecordAdapter extends BaseAdapter2<Map<String, Object>> {


    public Context context;

    public TipsRecordAdapter(Context context, ItemTypeProvider itemTypeProvider) {
        super(context,null,itemTypeProvider);
        this.context = context;
    }

    @Override
    public void convert(ViewHelper viewHolderHelper, final Map<String, Object> data, final int position) {
        // The kind is asked again using the holder's position and the map, so the provider must
        // return the same kind it gave when the row's view was created.
        int itemType = itemTypeProvider.getItemViewType(viewHolderHelper.getPosition(),data);
        if(itemType == 2){
            viewHolderHelper.setText(R.id.tv_date, DateUtils.format(MapUtils.getString(data,"create_time"),"HH:mm:ss"));
            // type "1" gets the filled badge, white text and the stand_food label. Any other
            // value, including a missing one, gets the default badge, primary-color text and the
            // snacks label.
            viewHolderHelper.setBackgroundRes(R.id.tv_type, "1".equals(MapUtils.getString(data,"type"))?R.drawable.shape_tips_tv_bg:R.drawable.shape_tips_tv_def_bg);
            viewHolderHelper.setText(R.id.tv_type, "1".equals(MapUtils.getString(data,"type"))? context.getString(R.string.stand_food):context.getString(R.string.snacks));
            viewHolderHelper.setTextColorRes(R.id.tv_type, "1".equals(MapUtils.getString(data,"type"))? R.color.color_white:R.color.default_colorPrimary);
            // The weight string is followed directly by the unit text, with no space between them.
            viewHolderHelper.setText(R.id.tv_sum, MapUtils.getString(data,"weight")+ context.getString(R.string.num_unit));
        }else {
            viewHolderHelper.setText(R.id.tv_head,DateUtils.format(MapUtils.getString(data,"create_time"),"yyyy-MM-dd"));
        }
    }

}
