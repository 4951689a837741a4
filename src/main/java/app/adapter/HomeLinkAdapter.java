/*
 * Shows scene shortcuts, each a map with icon, name and id. The icon value is an index into
 * iconResIds, and a tap runs the scene with that id. runScenario shows a loading dialog and asks
 * ApiClient2 to execute the scene; on the response it closes the dialog and toasts the status
 * message.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.util.StringUtils;
import app.device.util.DialogHelper;

import java.util.Map;

public class HomeLinkAdapter extends BaseAdapter2<Map<String, Object>> {

    public Context context;
    /**
     * Twelve entries addressed by the icon index. Several drawables repeat, so for example indexes
     * 3 and 8 show the same picture.
     */
    public int [] iconResIds = new int []{
            R.drawable.list_scenario_athome_b, R.drawable.list_scenario_outhome_b,
            R.drawable.list_scenario_getup_b, R.drawable.list_scenario_gotobed_b,
            R.drawable.list_scenario_recreation_b, R.drawable.list_scenario_drink_b,
            R.drawable.list_scenario_trip_b, R.drawable.list_scenario_av_b,
            R.drawable.list_scenario_gotobed_b, R.drawable.list_scenario_av_b,
            R.drawable.list_scenario_outhome_b, R.drawable.list_scenario_av_b};

    public HomeLinkAdapter(Context context) {
        super(context,R.layout.home_link_item);
        this.context = context;
    }

    private void onLinkClick(Map<String, Object> item, View v) {
        // The id must be stored as an Integer; a missing id throws NullPointerException on
        // unboxing.
        runScenario((int)item.get("id"));
    }

    @Override
    public void convert(ViewHelper helper, Map<String, Object> item, int position) {
        String number = (String) item.get("icon");
        // An empty icon clears the image. A non-numeric value or
        // one of 12 or more throws.
        if(!StringUtils.isEmpty(number)){
            helper.setImageResource(R.id.iv_image, iconResIds[Integer.valueOf(number)]);
        } else {
            helper.setImageResource(R.id.iv_image, 0);
        }
        helper.setText(R.id.iv_text, (String) item.get("name"));
        helper.setOnClickListener(R.id.link_item, v -> onLinkClick(item, v));
    }

    public void runScenario(int id){
        // The context must be an Activity, or this cast throws. The response handler does not
        // branch on status, so each status it receives closes the dialog and shows its message.
        DialogHelper.getInstance().showLoading((Activity) context);
        ApiClient2.getInstance().executeScene("HomeFragment", id, result -> {
                    ApiClient2.getInstance().handleResponse(result, status -> {
                        DialogHelper.getInstance().dismissLoading();
                        ToastUtils.show(status.getMessage());
                    });
                });
    }
}
