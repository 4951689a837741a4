package app.device.touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import framework.adapter.base.BaseAdapter2;

/**
 * Drag to reorder the rows of a list of rooms or scenes: each move swaps the row with its
 * neighbour in the adapter's data. hasMoved tells whether the order was changed.
 */
public class RoomSelector extends ItemTouchHelper.Callback {

    public boolean moved;
    public OnRoomSelectListener listener;

    public void setListener(OnRoomSelectListener listener) {
        this.listener = listener;
    }

    public boolean hasMoved() {
        return moved;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (!(recyclerView.getAdapter() instanceof BaseAdapter2)) {
            return false;
        }
        BaseAdapter2<?> adapter = (BaseAdapter2<?>) recyclerView.getAdapter();
        List<?> data = adapter.getData();
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (data == null || from < 0 || to < 0 || from >= data.size() || to >= data.size()) {
            return false;
        }
        Collections.swap(data, from, to);
        adapter.notifyItemMoved(from, to);
        moved = true;
        if (listener != null) {
            listener.onRoomMoved(from, to);
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public interface OnRoomSelectListener {
        /** A row moved from one position to the next. */
        default void onRoomMoved(int from, int to) {
        }
    }
}
