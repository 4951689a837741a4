package app.adapter;

import framework.adapter.base.BaseAdapter2;
import framework.adapter.base.ItemTypeProvider;

/** The row type of the item being filled, as the filling adapter's ItemTypeProvider gives it. */
public class ItemTypeHelper {

    @SuppressWarnings("unchecked")
    public static <T> int getItemType(int position, T item) {
        ItemTypeProvider<T> provider = (ItemTypeProvider<T>) BaseAdapter2.getBindingProvider();
        return provider == null ? 0 : provider.getItemType(position, item);
    }
}
