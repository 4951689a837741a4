/*
 * Adapts a Kotlin one-argument function to a LiveData Observer by passing each emitted value to
 * the function and discarding its result.
 */
package app.print.ui;

public final class LambdaObserver<T> implements androidx.lifecycle.Observer<T> {
    public final kotlin.jvm.functions.Function1 function;

    public LambdaObserver(kotlin.jvm.functions.Function1 function) {
        this.function = function;
    }

    @Override
    public final void onChanged(T t) {
        this.function.invoke(t);
    }
}
