/*
 * Renders saved payment cards from maps with brand, last4 and funding entries. The brand text
 * picks an icon and a background from two static tables, with default images for brands not
 * listed. A tap passes the item to the listener if one is set. The base class here binds without a
 * position.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import app.base.adapter.simple.BaseAdapter1;
import app.frame.core.util.MapUtils;

import java.util.HashMap;
import java.util.Map;

public class PaymentCardAdapter extends BaseAdapter1<Map<String, Object>> {
    public Activity activity;
    /**
     * Only onItemSelected(item) of this listener type is used.
     */
    public AlertMsgAdapter.AlertMsgListener listener;

    public PaymentCardAdapter(Activity activity) {
        super(activity, R.layout.adapter_paymentcards);
        this.activity = activity;
    }

    // 品牌与图标映射
    public static final Map<String, Integer> BRAND_ICONS = new HashMap<String, Integer>() {
        {
            put("American Express", R.drawable.amex_pic);
            put("Diners Club", R.drawable.diners_pic);
            put("Discover", R.drawable.discover_pic);
            put("JCB", R.drawable.jcb_pic);
            put("MasterCard", R.drawable.mastercard_pic);
            put("Visa", R.drawable.visa_pic);
            put("Unknown", R.drawable.default_pic);
        }
    };

    // 品牌与背景映射
    public static final Map<String, Integer> BRAND_BACKGROUNDS = new HashMap<String, Integer>() {
        {
            put("American Express", R.drawable.amex_bg);
            put("Diners Club", R.drawable.dinner_bg);
            put("Discover", R.drawable.discover_bg);
            put("JCB", R.drawable.jcb_bg);
            put("MasterCard", R.drawable.mastercard_bg);
            put("Visa", R.drawable.visa_bg);
            put("Unknown", R.drawable.default_bg);
        }
    };

    @Override
    public void convert(ViewHelper helper, Map<String, Object> item) {
        // The brand text appears in two views, customer and brand_info.
        helper.setText(R.id.customer, MapUtils.getString(item, "brand"));
        helper.setText(R.id.brand_info, MapUtils.getString(item, "brand"));
        helper.setText(R.id.last4, MapUtils.getString(item, "last4"));
        helper.setText(R.id.funding, MapUtils.getString(item, "funding"));
        helper.setOnClickListener(R.id.bg,v -> onCardClick(item,v));
        // The containsKey check keeps a null from get being unboxed to int. Example: "Visa" gives
        // visa_pic and visa_bg; "UnionPay" or a missing brand gives default_pic and default_bg,
        // the same as "Unknown".
        int brand = BRAND_ICONS.containsKey(MapUtils.getString(item, "brand")) ? BRAND_ICONS.get(MapUtils.getString(item, "brand")) : R.drawable.default_pic;
        int bg = BRAND_BACKGROUNDS.containsKey(MapUtils.getString(item, "brand")) ? BRAND_BACKGROUNDS.get(MapUtils.getString(item, "brand")) : R.drawable.default_bg;
        helper.setImageResource(R.id.brank, brand);
        helper.setBackgroundRes(R.id.bg,bg);
    }

    private void onCardClick(Map<String, Object> item, View v) {
        if (listener != null) listener.onItemSelected(item);
    }

    public void setListener(AlertMsgAdapter.AlertMsgListener listener) {
        this.listener = listener;
    }

}
