package app.device.touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import framework.adapter.base.BaseAdapter2;

/**
 * Drag to reorder the rows of a list of rooms or scenes: each move swaps the row with its
 * neighbour in the adapter's data. hasMoved tells whether the order was changed; the listener
 * hears of each drag once, when the row is dropped.
 */
public class RoomSelector extends ItemTouchHelper.Callback {

    public boolean moved;
    public OnRoomSelectListener listener;
    /** Where the row being dragged started (-1: no move yet) and where it is now. */
    private int dragFrom = -1, dragTo;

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
        if (dragFrom < 0) dragFrom = from;
        dragTo = to;
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (dragFrom >= 0 && listener != null) listener.onRoomMoved(dragFrom, dragTo);
        dragFrom = -1;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public interface OnRoomSelectListener {
        /** A dragged row was dropped: it moved from one position to another. */
        default void onRoomMoved(int from, int to) {
        }
    }
}
