package app.print.ui;

import android.content.Context;

public final class GlideRequestManagerFactory implements g.e.a.o.l_2.b_2 {
    @Override
    public g.e.a.i_2 a(g.e.a.b_2 glide, g.e.a.o.h_2 lifecycle, g.e.a.o.m_2 requestManagerTreeNode, Context context) {
        return new AppGlideRequests(glide, lifecycle, requestManagerTreeNode, context);
    }
}
