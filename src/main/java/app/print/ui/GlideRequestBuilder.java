package app.print.ui;

import android.content.Context;

/**
 * Each override calls the superclass and casts the result to this class. The declared return type
 * stays g.e.a.h_2 or g.e.a.r.a_2, so the cast only checks at runtime that the superclass returned
 * this subclass; any other type throws ClassCastException.
 */
public class GlideRequestBuilder<TranscodeType> extends g.e.a.h_2 implements Cloneable {
    public GlideRequestBuilder(g.e.a.b_2 glide, g.e.a.i_2 requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The model and string overloads return g.e.a.h_2, so chained builder calls keep this subclass
     * at runtime.
     */
    @Override
    public g.e.a.h_2 E0(Object model) {
        return (GlideRequestBuilder) super.E0(model);
    }

    @Override
    public g.e.a.h_2 F0(String value) {
        return (GlideRequestBuilder) super.F0(value);
    }

    @Override
    public g.e.a.r.a_2 Q() {
        return (GlideRequestBuilder) super.Q();
    }

    @Override
    public g.e.a.r.a_2 R() {
        return (GlideRequestBuilder) super.R();
    }

    @Override
    public g.e.a.r.a_2 X() {
        return (GlideRequestBuilder) super.X();
    }

    @Override
    public g.e.a.r.a_2 a(g.e.a.r.a_2 options) {
        // a(options) goes through s0_3 rather than super.a, so both names take the same path.
        return (GlideRequestBuilder) super.s0_3(options);
    }

    @Override
    public g.e.a.r.a_2 a0(int width, int height) {
        return (GlideRequestBuilder) super.a0(width, height);
    }

    @Override
    public g.e.a.r.a_2 b0(int resourceId) {
        return (GlideRequestBuilder) super.b0(resourceId);
    }

    @Override
    public Object clone() {
        // clone and e_5 both go through w0_3, so all three return the same kind of copy.
        return (GlideRequestBuilder) super.w0_3();
    }

    @Override
    public g.e.a.r.a_2 d0(g.e.a.f_2 priority) {
        return (GlideRequestBuilder) super.d0(priority);
    }

    @Override
    public g.e.a.r.a_2 e_5() {
        return (GlideRequestBuilder) super.w0_3();
    }

    @Override
    public g.e.a.r.a_2 f(Class resourceClass) {
        return (GlideRequestBuilder) super.f(resourceClass);
    }

    @Override
    public g.e.a.r.a_2 g(g.e.a.n.o.j_2 strategy) {
        return (GlideRequestBuilder) super.g(strategy);
    }

    @Override
    public g.e.a.r.a_2 h() {
        return (GlideRequestBuilder) super.h();
    }

    @Override
    public g.e.a.r.a_2 i(g.e.a.n.q.d.m_2 strategy) {
        return (GlideRequestBuilder) super.i(strategy);
    }

    @Override
    public g.e.a.r.a_2 i0(g.e.a.n.h_2 option, Object value) {
        return (GlideRequestBuilder) super.i0(option, value);
    }

    @Override
    public g.e.a.r.a_2 j(int resourceId) {
        return (GlideRequestBuilder) super.j(resourceId);
    }

    @Override
    public g.e.a.r.a_2 j0(g.e.a.n.g_2 key) {
        return (GlideRequestBuilder) super.j0(key);
    }

    @Override
    public g.e.a.r.a_2 k(int errorId) {
        return (GlideRequestBuilder) super.k(errorId);
    }

    @Override
    public g.e.a.r.a_2 k0(float sizeMultiplier) {
        return (GlideRequestBuilder) super.k0(sizeMultiplier);
    }

    @Override
    public g.e.a.r.a_2 l0(boolean onlyRetrieveFromCache) {
        return (GlideRequestBuilder) super.l0(onlyRetrieveFromCache);
    }

    @Override
    public g.e.a.r.a_2 m0(g.e.a.n.m_2 transformation) {
        return (GlideRequestBuilder) super.m0(transformation);
    }

    @Override
    public g.e.a.r.a_2 q0(boolean isTransformationAllowed) {
        return (GlideRequestBuilder) super.q0(isTransformationAllowed);
    }

    @Override
    public g.e.a.h_2 r0(g.e.a.r.e_2 listener) {
        return (GlideRequestBuilder) super.r0(listener);
    }

    @Override
    public g.e.a.h_2 s0_3(g.e.a.r.a_2 options) {
        return (GlideRequestBuilder) super.s0_3(options);
    }

    @Override
    public g.e.a.h_2 w0_3() {
        return (GlideRequestBuilder) super.w0_3();
    }
}
