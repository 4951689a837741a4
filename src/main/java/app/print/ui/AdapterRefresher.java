package app.print.ui;

/**
 * No-argument callback that rebinds every adapter item, so the page list and count are read again.
 */
public final class AdapterRefresher extends h.x.d.m_2 implements h.x.c.a_2 {

    public final PageAdapter adapter;

    public AdapterRefresher(PageAdapter pageAdapter) {
        super(0);
        this.adapter = pageAdapter;
    }

    @Override
    public Object invoke() {
        adapter.notifyDataSetChanged();
        return h.q.a;
    }
}
