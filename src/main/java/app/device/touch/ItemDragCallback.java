/*
 * Drag support for task rows in a RecyclerView: each onMove swaps two entries of the adapter's
 * backing list, notifies the adapter and passes it to the ItemOrderListener. moved stays true once
 * any swap has happened. Swipe flags are declared, but isItemViewSwipeEnabled returns false, so a
 * swipe gesture does not start and onSwiped is left empty.
 */
package app.device.touch;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.adapter.TaskItemAdapter;

import java.util.ArrayList;
import java.util.Map;

public class ItemDragCallback extends ItemTouchHelper.Callback {
    public TaskItemAdapter adapter;
    public boolean moved;
    public ItemOrderListener listener;

    public ItemDragCallback(TaskItemAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOrderListener(ItemOrderListener listener) {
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
        Map<String, Object> fromItem = data.get(fromPosition);
        // ItemTouchHelper calls onMove each time the dragged row crosses a neighbour, so one swap
        // per call moves the row one step at a time.
        data.set(fromPosition, data.get(toPosition));
        data.set(toPosition, fromItem);
        adapter.notifyItemMoved(fromPosition, toPosition);
        // listener is called without a null check, so setOrderListener must run before the first
        // drag.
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

    public interface ItemOrderListener {
        void onOrderChanged(TaskItemAdapter adapter);
    }
}
