/*
 * Shows course cards with a thumbnail, title, price, converted price and enrollment count. Tapping
 * a card opens the course's web detail page in BrowserActivity. The converted figure is the charge
 * multiplied by the exchangeRate preference.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.BrowserActivity;

import app.device.api.ApiClient2;
import app.device.util.ImageLoader;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

import java.math.BigDecimal;
import java.util.Map;

public class CourseAdapter extends BaseAdapter2<Map<String, Object>> {

    public Context context;

    public CourseAdapter(Context context) {
        super(context, R.layout.adapter_item_course);
        this.context = context;
    }

    private void openCourseDetail(Map<String, Object> data, View view){
        // The page address is ApiClient2's h5Url base followed by a hash route that carries the
        // course id.
        String url = ApiClient2.getInstance().h5Url+"h5/#/lessons/detail?id="+ data.get("id");
        super.context.startActivity(new Intent(super.context,BrowserActivity.class).putExtra("intent_string",url));
    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> data, int position) {
        ImageLoader.loadListPic(((ImageView) helper.getView(R.id.course_img)),(String)data.get("thumb"));
        helper.setText(R.id.course_dec,(String)data.get("title"));
        helper.setText(R.id.coures_price,"￥"+data.get("charge"));
        // Going through toString accepts a charge stored either as a number or as a string, and
        // BigDecimal keeps the multiplication free of binary rounding.
        BigDecimal charge = new BigDecimal(data.get("charge").toString());
        // When no rate is stored, the default "1" leaves the charge unchanged.
        BigDecimal exchangeRate = new BigDecimal(ProjectContext.preferences.getString("exchangeRate", "1"));

        // The result is rounded half-up to a whole number, so a charge of 12.5 at rate 7 gives
        // 87.5, shown as 88.
        helper.setText(R.id.coures_exchangeRate,""+charge.multiply(exchangeRate)
                .setScale(0, BigDecimal.ROUND_HALF_UP));
        helper.setText(R.id.coures_num,data.get("user_count")+"人已报名");
        helper.setOnClickListener(R.id.course_lay,v->openCourseDetail(data,v));

    }
}
