package app.print.ui;

import android.content.Context;

public class AppGlideRequests extends g.e.a.i_2 {
    public AppGlideRequests(g.e.a.b_2 glide, g.e.a.o.h_2 lifecycle, g.e.a.o.m_2 requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public void y(g.e.a.r.f_2 options) {
        super.y(options instanceof GlideRequestOptions ? options : new GlideRequestOptions().applyOptions(options));
    }

    @Override
    public g.e.a.h_2 l(Class resourceClass) {
        return new GlideRequestBuilder<>(d, this, resourceClass, e);
    }

    @Override
    public g.e.a.h_2 m() {
        return (GlideRequestBuilder) super.m();
    }

    @Override
    public g.e.a.h_2 n() {
        return (GlideRequestBuilder) super.n();
    }

    @Override
    public g.e.a.h_2 s(Object model) {
        return (GlideRequestBuilder) super.s(model);
    }

    @Override
    public g.e.a.h_2 t(String string) {
        return (GlideRequestBuilder) super.t(string);
    }
}
