/*
 * Shows county names as a plain text list and passes the whole map of the tapped county to an
 * optional OnCountySelectedListener.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.welnetra.common.R;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

import java.util.Map;

public class CountyAdapter extends BaseAdapter2<Map<String, Object>> {
    public OnCountySelectedListener listener;

    public CountyAdapter(Context context) {
        super(context, R.layout.rv_text__layout);
    }

    private void onTextItemClick(Map<String, Object> data, View view) {
        // Taps made before setListener is called are ignored instead of failing.
        if (listener != null) {
            listener.onCountySelected(data);
        }

    }


    @Override
    public void convert(ViewHelper helper, Map<String, Object> data, int position) {
        helper.setText(R.id.tv_text, (String) data.get("countyname"));
        // The whole row is the tap target, and it gets a fresh listener on every bind so the
        // listener refers to the row's current data.
        helper.getItemView().setOnClickListener(v -> onTextItemClick(data, v));
    }

    public void setListener(OnCountySelectedListener listener) {
        this.listener = listener;
    }


    public interface OnCountySelectedListener {
        void onCountySelected(Map<String, Object> data);
    }
}
