package app.print.ui;

import androidx.lifecycle.LiveData;

public interface LifecycleObservable<T> extends LifecycleOwnerProvider {
    final class ObserveHelper {
        public static <E, T> d.n.u<T> observe(LifecycleObservable<E> observable, LiveData<T> liveData, h.x.c.l_2<? super T, h.q> func) {
            h.x.d.l_2.e(liveData, "$this$observe");
            h.x.d.l_2.e(func, "func");
            h.x.d.l_2.e(liveData, "$this$observe");
            h.x.d.l_2.e(func, "func");
            LambdaObserver<T> lambdaObserver = new LambdaObserver<>(func);
            liveData.g(observable.getLifecycleOwner(), lambdaObserver);
            return lambdaObserver;
        }
    }
}
