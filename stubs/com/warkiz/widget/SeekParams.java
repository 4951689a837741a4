package com.warkiz.widget;

/** Stand-in for the indicator seek bar's SeekParams: the state reported while seeking. */
public class SeekParams {
    public IndicatorSeekBar seekBar;
    public int progress;
    public float progressFloat;
    public boolean fromUser;

    public SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
