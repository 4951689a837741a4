package framework.adapter.base;

/**
 * The row type of an item and the layout of each type, for adapters with several row layouts.
 * Implementers name the layout method getLayoutId, getLayoutRes or getLayoutResId; each falls
 * through to the next.
 */
public interface ItemTypeProvider<T> {
    int getItemType(int position, T item);

    default int getItemViewType(int position, T item) { return getItemType(position, item); }

    default int getLayoutId(int viewType) { return getLayoutRes(viewType); }

    default int getLayoutRes(int viewType) { return getLayoutResId(viewType); }

    default int getLayoutResId(int viewType) { return 0; }

    default int getSpanSize(int position) { return 1; }
}
