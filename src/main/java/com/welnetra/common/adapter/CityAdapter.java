/*
 * Renders a multi-type city list in which all three item types share one single-TextView row
 * layout, and convert picks the rendering by type. Titles get their text and a grey background.
 * City rows get their name and a click handler. The hot-cities row hides its TextView and adds one
 * new TextView per child city. Every city tap goes through onCityClick, which does nothing while
 * no listener is set.
 */
package com.welnetra.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;

import app.device.model.CountyBean;

/**
 * The city picker's list: type 1 rows are section titles (an initial or "hot cities"), type 2
 * rows one city each, and the type 3 row holds every hot city (its children). A tap on a city
 * goes to the listener.
 */
public class CityAdapter extends BaseMultiItemQuickAdapter<CountyBean, BaseViewHolder> {

    public CityItemListener listener;

    public CityAdapter() {
        // Starts with no data; items are supplied later through the base adapter.
        super(null);
        addItemType(1, R.layout.rv_text__layout);
        addItemType(2, R.layout.rv_text__layout);
        addItemType(3, R.layout.rv_text__layout);
    }

    public void setListener(CityItemListener listener) {
        this.listener = listener;
    }

    private void onCityClick(CountyBean city) {
        if (listener != null) {
            listener.onItemClick(city);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, CountyBean item) {
        TextView textView = helper.getView(R.id.tv_text);
        if (item.getItemType() == 1) {
            textView.setText(item.getTitle());
            // An opaque light grey background set in ARGB form.
            textView.setBackgroundColor(0xFFEEEEEE);
        } else if (item.getItemType() == 2) {
            textView.setText(item.getCountyName());
            // The listener is replaced on every bind, so a recycled row always reports the item it
            // currently shows.
            helper.itemView.setOnClickListener(v -> onCityClick(item));
        } else {
            // Any type other than 1 or 2 is drawn as the hot-cities row.
            textView.setVisibility(View.GONE);
            ViewGroup row = (ViewGroup) helper.itemView;
            // Removes the cities added by an earlier bind and keeps only child 0, so a recycled
            // row never shows duplicates.
            row.removeViews(1, row.getChildCount() - 1);
            // Null children leave the row empty apart from the hidden TextView.
            if (item.getChildren() != null) {
                for (CountyBean city : item.getChildren()) {
                    TextView cityView = new TextView(row.getContext());
                    cityView.setText(city.getCountyName());
                    // Copying the template's padding lines the hot cities up with the text of
                    // ordinary rows.
                    cityView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(),
                            textView.getPaddingRight(), textView.getPaddingBottom());
                    cityView.setOnClickListener(v -> onCityClick(city));
                    row.addView(cityView);
                }
            }
        }
    }

    public interface CityItemListener {
        void onItemClick(CountyBean itemData);
    }
}
