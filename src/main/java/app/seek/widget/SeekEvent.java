/*
 * A mutable holder for one seek-bar update, holding the bar, its progress and whether the user
 * moved it; SeekListener.onSeeking builds it for onSeekBarUpdate.
 */
package app.seek.widget;

import com.warkiz.widget.IndicatorSeekBar;

/**
 * A seek bar's progress while it moves.
 */
public class SeekEvent {
    public IndicatorSeekBar seekBar;
    public int progress;
    public boolean fromUser;

    public SeekEvent(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
