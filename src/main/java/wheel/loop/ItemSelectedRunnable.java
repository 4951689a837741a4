/*
 * Reports the wheel's current selection to its onItemSelectedListener, which must be set before
 * this runs.
 */
package wheel.loop;

import com.welnetra.common.widget.wheelview.LoopView;

public final class ItemSelectedRunnable implements Runnable {

    public final LoopView loopView;

    public ItemSelectedRunnable(LoopView loopView) {
        this.loopView = loopView;
    }

    @Override
    public final void run() {
        loopView.onItemSelectedListener.onItemSelected(loopView.getSelectedItem());
    }
}
