/*
 * Lets an item report whether it can currently be selected.
 */
package app.device.listener;

public interface Selectable {
    boolean isSelectable();
}
