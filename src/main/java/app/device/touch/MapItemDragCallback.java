/*
 * Applies the same drag-to-reorder scheme to the rows of an AddConditionAdapter, whose reference
 * is fixed at construction. Each onMove swaps the two entries in the adapter's list, reports the
 * move to the adapter and passes the adapter to the MapOrderListener. moved stays true after the
 * first swap. Swiping is switched off through isItemViewSwipeEnabled, so onSwiped has no work.
 */
package app.device.touch;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.adapter.AddConditionAdapter;

import java.util.ArrayList;
import java.util.Map;

public class MapItemDragCallback extends ItemTouchHelper.Callback {
    public final AddConditionAdapter adapter;
    public boolean moved;
    public MapOrderListener listener;

    public MapItemDragCallback(AddConditionAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOrderListener(MapOrderListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        moved = true;
        ArrayList<Map<String, Object>> data = adapter.getData();
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // Dragging position 2 onto 3 swaps entries 2 and 3. Dragging further down repeats the swap
        // one row at a time, which keeps the list order and notifyItemMoved in step.
        Map<String, Object> fromItem = data.get(fromPosition);
        data.set(fromPosition, data.get(toPosition));
        data.set(toPosition, fromItem);
        adapter.notifyItemMoved(fromPosition, toPosition);
        // There is no null fallback for the listener here, so setOrderListener must be called
        // before dragging starts.
        listener.onOrderChanged(adapter);
        return true;
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    public interface MapOrderListener {
        void onOrderChanged(AddConditionAdapter adapter);
    }
}
