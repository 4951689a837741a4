/*
 * Wraps a PageAdapter as a zero-argument Kotlin function. Invoking it calls notifyDataSetChanged,
 * so every visible page row is bound again.
 */
package app.print.ui;

public final class AdapterRefresher extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final PageAdapter adapter;

    public AdapterRefresher(PageAdapter pageAdapter) {
        super(0);
        this.adapter = pageAdapter;
    }

    @Override
    public Object invoke() {
        adapter.notifyDataSetChanged();
        return kotlin.Unit.INSTANCE;
    }
}
