package app.seek.widget;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * A seek bar listener in three steps: onSeekBarUpdate while the bar moves, then onSeekChanged
 * and onSeekStopTracking when the finger is lifted.
 */
public interface SeekListener extends OnSeekChangeListener {

    void onSeekBarUpdate(SeekEvent seekEvent);

    void onSeekChanged(IndicatorSeekBar seekBar);

    void onSeekStopTracking(IndicatorSeekBar seekBar);

    @Override
    default void onSeeking(SeekParams seekParams) {
        onSeekBarUpdate(new SeekEvent(seekParams.seekBar, seekParams.progress, seekParams.fromUser));
    }

    @Override
    default void onStartTrackingTouch(IndicatorSeekBar seekBar) {
    }

    @Override
    default void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        onSeekChanged(seekBar);
        onSeekStopTracking(seekBar);
    }
}
