package app.print.ui;

/**
 * Forwards every observed value to the wrapped function without filtering.
 */
public final class LambdaObserver<T> implements d.n.u<T> {
    public final h.x.c.l_2 function;

    public LambdaObserver(h.x.c.l_2 function) {
        this.function = function;
    }

    @Override
    public final void a(T t) {
        this.function.invoke(t);
    }
}
