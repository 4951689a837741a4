/*
 * Forwards each fling's vertical velocity to LoopView.scrollBy and returns true so the fling
 * counts as consumed; horizontal velocity is ignored.
 */
package wheel.loop;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.welnetra.common.widget.wheelview.LoopView;

public final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final LoopView loopView;

    public FlingGestureListener(LoopView loopView) {
        this.loopView = loopView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        loopView.scrollBy(velocityY);
        return true;
    }
}
