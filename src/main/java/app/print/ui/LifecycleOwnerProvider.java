/*
 * Supplies the lifecycle owner used to scope LiveData observers.
 */
package app.print.ui;

public interface LifecycleOwnerProvider {
    androidx.lifecycle.LifecycleOwner getLifecycleOwner();
}
