/*
 * Binds each row of the list_empty_adapte layout by applying the EmptyLayout type carried in the
 * row map to the row's EmptyLayout view.
 */
package app.adapter;

import android.content.Context;

import com.welnetra.common.R;
import com.welnetra.common.widget.EmptyLayout;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;

import java.util.Map;

/**
 * Shows a single EmptyLayout row. Each row map must hold an EmptyLayout.EmptyLayoutType under "Type".
 */
public class EmptyStateAdapter extends BaseAdapter2<Map<String, Object>> {
    public EmptyStateAdapter(Context ctx) {
        super(ctx, R.layout.list_empty_adapte);
    }

    @Override
    public void convert(ViewHelper viewHelper, Map<String, Object> mapData, int position) {
        EmptyLayout emptyLayout = viewHelper.getView(R.id.emptyItemLayout);
        // A value of another class under "Type" makes this cast throw ClassCastException.
        EmptyLayout.EmptyLayoutType type = (EmptyLayout.EmptyLayoutType) mapData.get("Type");
        emptyLayout.setType(type);
        emptyLayout.setOnClickListener(v -> {

        });
    }
}
