/*
 * Eases the wheel by initialDistance pixels. Each run moves 10% of what remains, at least 1 px in
 * the right direction, and posts 1000 to redraw. For example, 25 moves 2, 2, 2, 1 and so on down
 * to 0. When nothing remains, the task cancels its future and posts 3000 to report the selection.
 */
package wheel.loop;

import com.welnetra.common.widget.wheelview.LoopView;

public final class ScrollStepTask implements Runnable {

    public final LoopView loopView;
    public int initialDistance;
    public int remainingDistance;
    public int step;

    public ScrollStepTask(LoopView loopView, int initialDistance) {
        this.loopView = loopView;
        this.initialDistance = initialDistance;
        // Integer.MAX_VALUE marks the first run, when the remainder is loaded from
        // initialDistance.
        remainingDistance = Integer.MAX_VALUE;
        step = 0;
    }

    @Override
    public final void run() {
        if (remainingDistance == Integer.MAX_VALUE) {
            remainingDistance = initialDistance;
        }

        step = (int) ((float) remainingDistance * 0.1F);
        if (step == 0)
            step = remainingDistance >= 0 ? 1 : -1;

        // Checked after the step is computed, so the run that finds 0 remaining moves nothing.
        if (Math.abs(remainingDistance) <= 0) {
            loopView.cancelFuture();
            loopView.handler.sendEmptyMessage(3000);
            return;
        }

        loopView.totalScrollY = loopView.totalScrollY + step;

        loopView.handler.sendEmptyMessage(1000);
        remainingDistance = remainingDistance - step;
    }
}
