/*
 * Adapts a list of items to a RecyclerView. Each row's type comes from the ItemTypeProvider, is 0
 * without one, or is FOOT_TYPE for the foot row. onCreateViewHolder inflates layoutId or the
 * provider's layout for that type. onBindViewHolder records the provider in bindingProvider and
 * calls convert through the four-argument overload and convertWithPayloads. The mutators change
 * mData and send the matching change notice, counting the foot row when it appears.
 */
package framework.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import framework.adapter.ViewHelper;

/**
 * A RecyclerView adapter over a list of items: one row layout, or the layouts an ItemTypeProvider
 * gives per row type. Subclasses fill each row in convert. With a foot view set and load-more
 * enabled, a non-empty list ends with the foot view as one more row.
 */
public abstract class BaseAdapter2<T> extends RecyclerView.Adapter<ViewHelper> {
    /**
     * Static, so one value shared by every adapter: the provider of whichever adapter bound a row
     * last.
     */
    private static ItemTypeProvider<?> bindingProvider;
    protected Context mContext;
    protected Context context;
    protected ArrayList<T> mData = new ArrayList<>();
    protected ItemTypeProvider<T> mItemTypeProvider;
    /**
     * Both provider fields get the same value and only itemTypeProvider is read; with the first
     * constructor both stay null, so every row is type 0 with layoutId.
     */
    protected ItemTypeProvider<T> itemTypeProvider;
    protected int layoutId;
    protected boolean loadMoreEnabled;
    protected View footView;
    /**
     * Must differ from every type the provider returns.
     */
    private static final int FOOT_TYPE = Integer.MIN_VALUE;

    public BaseAdapter2(Context context, int layoutId) {
        this.mContext = this.context = context;
        this.layoutId = layoutId;
    }

    public BaseAdapter2(Context context, List<T> data, ItemTypeProvider<T> provider) {
        this.mContext = this.context = context;
        this.mItemTypeProvider = this.itemTypeProvider = provider;
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not show.
        if (data != null) mData.addAll(data);
    }

    /** The provider of the adapter whose row is being filled (see app.adapter.ItemTypeHelper). */
    public static ItemTypeProvider<?> getBindingProvider() { return bindingProvider; }

    public abstract void convert(ViewHelper helper, T item, int position);

    public void convert(ViewHelper helper, T item, int position, List<Object> payloads) {
        convertWithPayloads(helper, item, position, payloads);
    }

    /**
     * Ignores payloads by default; override this or the four-argument convert to apply partial
     * updates.
     */
    public void convertWithPayloads(ViewHelper helper, T item, int position, List<Object> payloads) {
        convert(helper, item, position);
    }

    private boolean isFoot(int position) { return hasFoot() && position == mData.size(); }

    /**
     * With a foot view and load-more, 5 items give 6 rows with the foot at position 5; an empty
     * list gives 0 rows.
     */
    private boolean hasFoot() { return footView != null && loadMoreEnabled && !mData.isEmpty(); }

    @Override
    public int getItemViewType(int position) {
        if (isFoot(position)) return FOOT_TYPE;
        return itemTypeProvider == null ? 0 : itemTypeProvider.getItemType(position, mData.get(position));
    }

    @NonNull
    @Override
    public ViewHelper onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == FOOT_TYPE) {
            // A View can have only one parent, so the shared foot view is taken out of any parent
            // before it becomes a new holder's root.
            if (footView.getParent() instanceof ViewGroup) ((ViewGroup) footView.getParent()).removeView(footView);
            return new ViewHelper(footView);
        }
        int layout = itemTypeProvider == null ? layoutId : itemTypeProvider.getLayoutId(viewType);
        return new ViewHelper(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHelper holder, int position) {
        if (isFoot(position)) return;
        // Set before convert so convert can read it through getBindingProvider.
        bindingProvider = itemTypeProvider;
        convert(holder, mData.get(position), position, new ArrayList<>()); // a full bind, through the overloads adapters bind their rows in
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHelper holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty() || isFoot(position)) {
            onBindViewHolder(holder, position);
        } else {
            bindingProvider = itemTypeProvider;
            convert(holder, mData.get(position), position, payloads);
        }
    }

    @Override
    public int getItemCount() { return mData.size() + (hasFoot() ? 1 : 0); }

    public T getItem(int position) { return mData.get(position); }

    /**
     * getData, getItems and getList return the live list; setData replaces it, so a reference kept
     * from before is no longer shown.
     */
    public ArrayList<T> getData() { return mData; }

    public ArrayList<T> getItems() { return mData; }

    public ArrayList<T> getList() { return mData; }

    /** Shows the items in place of the current ones. */
    public void setData(List<T> data) {
        mData = new ArrayList<>();
        if (data != null) mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setItems(List<T> data) { setData(data); }

    public void setList(List<T> data) { setData(data); }

    public void replaceData(List<T> data) { setData(data); }

    public void resetData(List<T> data) { setData(data); }

    public void resetData() { clear(); }

    public void updateData(List<T> data) { setData(data); }

    /** Appends the items after the current ones. */
    public void addData(List<T> data) {
        if (data == null) return;
        int start = mData.size();
        boolean hadFoot = hasFoot();
        mData.addAll(data);
        // Counts the foot row when this insert makes it appear: 3 items added to an empty list
        // insert 4 rows at 0, while 3 added to 5 insert 3 at 5 and push the foot to 8.
        notifyItemRangeInserted(start, data.size() + (!hadFoot && hasFoot() ? 1 : 0));
    }

    public void addAll(List<T> data) { addData(data); }

    public void appendData(List<T> data) { addData(data); }

    public void addItems(List<T> data) { addData(data); }

    public void addData(T item) { addItem(item); }

    public void addItem(T item) {
        boolean hadFoot = hasFoot();
        mData.add(item);
        // With foot view and load-more on, the first item added to an empty list brings the foot
        // row too, so 2 rows are inserted.
        notifyItemRangeInserted(mData.size() - 1, !hadFoot && hasFoot() ? 2 : 1);
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void clearItems() { clear(); }

    public void clearData() { clear(); }

    public void remove(int position) {
        // Out-of-range positions, including -1 from remove(T) when the item is missing, are
        // ignored.
        if (position < 0 || position >= mData.size()) return;
        mData.remove(position);
        if (mData.isEmpty()) { // the foot row goes with the last item
            notifyDataSetChanged();
            return;
        }
        notifyItemRemoved(position);
        // Rebinds the rows that moved up so convert sees their new positions: removing position 1
        // of 5 rebinds positions 1 to 3.
        notifyItemRangeChanged(position, mData.size() - position);
    }

    /**
     * indexOf matches by equals and removes only the first match.
     */
    public void remove(T item) { remove(mData.indexOf(item)); }

    public void removeItem(T item) { remove(item); }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setFootView(View view) {
        footView = view;
        notifyDataSetChanged();
    }
}
