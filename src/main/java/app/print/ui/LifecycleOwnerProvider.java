package app.print.ui;

public interface LifecycleOwnerProvider {
    d.n.m_2 getLifecycleOwner();
}
