/*
 * Turns the wheel's message codes into actions on the handler's thread: 1000 redraws, 2000 starts
 * a FLING smooth scroll, and 3000 fires item selection. InertiaScroller and ScrollStepTask post
 * these codes; other codes are ignored.
 */
package wheel.loop;

import android.os.Handler;
import android.os.Message;

import com.welnetra.common.widget.wheelview.LoopView;

public final class LoopHandler extends Handler {

    public final LoopView loopView;

    public LoopHandler(LoopView loopView) {
        this.loopView = loopView;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1000:
                loopView.invalidate();
                break;

            case 2000:
                loopView.smoothScroll(LoopView.ScrollAction.FLING);
                break;

            case 3000:
                loopView.onItemSelected();
                break;
        }
    }
}
