/*
 * Receives click and long-click events for a list item by its position.
 */
package app.device.listener;

import android.view.View;

public interface RecyclerItemListener {
    void onItemClick(View v, int position);

    void onItemLongClick(View v, int position);
}
