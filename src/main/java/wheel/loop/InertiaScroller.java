/*
 * Each run is one inertia frame for the wheel. It moves totalScrollY by velocity × 10 / 1000
 * pixels, slows the speed by 20, and posts message 1000 to redraw. Once the speed is 20 or less,
 * it cancels the wheel's scheduled future and posts 2000 so a smooth scroll settles the position.
 */
package wheel.loop;

import com.welnetra.common.widget.wheelview.LoopView;

/**
 * 惯性滚动任务。
 * <p>
 * 模拟手指松开后的惯性滑动效果，
 * 根据初始速度逐步减速直至停止，
 * 并在必要时触发回弹动画。
 */
public final class InertiaScroller implements Runnable {

    public final LoopView loopView;
    public final float initialVelocity;
    public float velocity;

    /**
     * 构造方法。
     *
     * @param loopView 循环视图
     * @param initialVelocity 初始速度
     */
    public InertiaScroller(LoopView loopView, float initialVelocity) {
        this.loopView = loopView;
        this.initialVelocity = initialVelocity;
        // Integer.MAX_VALUE marks "not yet started", so the clamp below runs only on the first
        // frame.
        velocity = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (velocity == Integer.MAX_VALUE)
            velocity = Math.abs(initialVelocity) <= 2000F ? initialVelocity : (initialVelocity > 0.0F ? 2000F : -2000F);

        if (Math.abs(velocity) >= 0.0F && Math.abs(velocity) <= 20F) {
            loopView.cancelFuture();
            loopView.handler.sendEmptyMessage(2000);
            return;
        }

        // At 2000 the wheel moves 20 px this frame. Because the offset is subtracted, positive
        // velocity lowers totalScrollY.
        int offset = (int) ((10F * velocity) / 1000F);
        loopView.totalScrollY = loopView.totalScrollY - offset;

        if (!loopView.isLoop) {
            float itemHeight = loopView.lineSpacingMultiplier * loopView.maxTextHeight;
            // In non-loop mode the scroll is bounded by the first and last items relative to
            // initPosition. For example, initPosition 2 and item height 50 give a lower limit of
            // -100.
            if (loopView.totalScrollY <= (int) ((float) (-loopView.initPosition) * itemHeight)) {
                // Pinning at an end and setting speed 40 means the decrement below leaves 20. The
                // next frame then stops and hands over to the smooth scroll.
                velocity = 40F;
                loopView.totalScrollY = (int) ((float) (-loopView.initPosition) * itemHeight);
            } else if (loopView.totalScrollY >= (int) ((float) (loopView.items.size() - 1 - loopView.initPosition) * itemHeight)) {
                loopView.totalScrollY = (int) ((float) (loopView.items.size() - 1 - loopView.initPosition) * itemHeight);
                velocity = -40F;
            }
        }

        // Moves the speed 20 closer to zero on each frame, whatever its sign.
        velocity = velocity < 0.0F ? velocity + 20F : velocity - 20F;
        loopView.handler.sendEmptyMessage(1000);
    }
}
