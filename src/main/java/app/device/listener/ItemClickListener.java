/*
 * Click callback giving the view, its row data map and its position.
 */
package app.device.listener;

import android.view.View;

import java.util.Map;

public interface ItemClickListener {
    void onItemClick(View v, Map<String, Object> map, int position );
}
