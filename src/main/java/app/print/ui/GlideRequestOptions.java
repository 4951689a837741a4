package app.print.ui;

/**
 * Each override calls the superclass and casts the result to this class. The declared return type
 * stays g.e.a.r.a_2, so the cast only checks at runtime that the superclass returned this
 * subclass; any other type throws ClassCastException.
 */
public final class GlideRequestOptions extends g.e.a.r.f_2 implements Cloneable {
    @Override
    public g.e.a.r.a_2 P() {
        return (GlideRequestOptions) super.P();
    }

    @Override
    public g.e.a.r.a_2 Q() {
        return (GlideRequestOptions) super.Q();
    }

    @Override
    public g.e.a.r.a_2 R() {
        return (GlideRequestOptions) super.R();
    }

    @Override
    public g.e.a.r.a_2 X() {
        return (GlideRequestOptions) super.X();
    }

    @Override
    public g.e.a.r.a_2 a(g.e.a.r.a_2 options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public g.e.a.r.a_2 a0(int width, int height) {
        return (GlideRequestOptions) super.a0(width, height);
    }

    @Override
    public g.e.a.r.a_2 b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public g.e.a.r.a_2 b0(int resourceId) {
        return (GlideRequestOptions) super.b0(resourceId);
    }

    @Override
    public g.e.a.r.a_2 c() {
        return (GlideRequestOptions) super.c();
    }

    /**
     * clone and e_5 share the same superclass path, so both return a GlideRequestOptions.
     */
    @Override
    public Object clone() {
        return (GlideRequestOptions) super.e_5();
    }

    @Override
    public g.e.a.r.a_2 d() {
        return (GlideRequestOptions) super.d();
    }

    @Override
    public g.e.a.r.a_2 d0(g.e.a.f_2 priority) {
        return (GlideRequestOptions) super.d0(priority);
    }

    @Override
    public g.e.a.r.a_2 e_5() {
        return (GlideRequestOptions) super.e_5();
    }

    @Override
    public g.e.a.r.a_2 f(Class resourceClass) {
        return (GlideRequestOptions) super.f(resourceClass);
    }

    @Override
    public g.e.a.r.a_2 g(g.e.a.n.o.j_2 strategy) {
        return (GlideRequestOptions) super.g(strategy);
    }

    @Override
    public g.e.a.r.a_2 i(g.e.a.n.q.d.m_2 transformation) {
        return (GlideRequestOptions) super.i(transformation);
    }

    @Override
    public g.e.a.r.a_2 i0(g.e.a.n.h_2 option, Object value) {
        return (GlideRequestOptions) super.i0(option, value);
    }

    @Override
    public g.e.a.r.a_2 j(int resourceId) {
        return (GlideRequestOptions) super.j(resourceId);
    }

    @Override
    public g.e.a.r.a_2 j0(g.e.a.n.g_2 key) {
        return (GlideRequestOptions) super.j0(key);
    }

    @Override
    public g.e.a.r.a_2 k(int errorId) {
        return (GlideRequestOptions) super.k(errorId);
    }

    @Override
    public g.e.a.r.a_2 k0(float sizeMultiplier) {
        return (GlideRequestOptions) super.k0(sizeMultiplier);
    }

    @Override
    public g.e.a.r.a_2 l() {
        return (GlideRequestOptions) super.l();
    }

    @Override
    public g.e.a.r.a_2 l0(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.l0(onlyRetrieveFromCache);
    }

    @Override
    public g.e.a.r.a_2 m(g.e.a.n.b_2 format) {
        return (GlideRequestOptions) super.m(format);
    }

    @Override
    public g.e.a.r.a_2 m0(g.e.a.n.m_2 transform) {
        return (GlideRequestOptions) super.m0(transform);
    }

    @Override
    public g.e.a.r.a_2 q0(boolean isTransformationAllowed) {
        return (GlideRequestOptions) super.q0(isTransformationAllowed);
    }

    /**
     * Same call as a(options), but the return type is GlideRequestOptions, so callers can chain
     * without casting.
     */
    public GlideRequestOptions applyOptions(g.e.a.r.a_2<?> options) {
        return (GlideRequestOptions) super.a(options);
    }
}
