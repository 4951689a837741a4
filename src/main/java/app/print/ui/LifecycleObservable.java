/*
 * Lets an implementer observe LiveData scoped to the lifecycle owner it provides.
 * ObserveHelper.observe wraps the callback in a LambdaObserver, registers it on the LiveData with
 * that owner, and returns it. LiveData then delivers only while the owner is active and drops the
 * registration when the owner is destroyed.
 */
package app.print.ui;

import androidx.lifecycle.LiveData;

public interface LifecycleObservable<T> extends LifecycleOwnerProvider {
    final class ObserveHelper {
        public static <E, T> androidx.lifecycle.Observer<T> observe(LifecycleObservable<E> observable, LiveData<T> liveData, kotlin.jvm.functions.Function1<? super T, kotlin.Unit> func) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(liveData, "$this$observe");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(func, "func");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(liveData, "$this$observe");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(func, "func");
            LambdaObserver<T> lambdaObserver = new LambdaObserver<>(func);
            liveData.observe(observable.getLifecycleOwner(), lambdaObserver);
            return lambdaObserver;
        }
    }
}
