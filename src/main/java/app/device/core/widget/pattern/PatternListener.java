package app.device.core.widget.pattern;

import com.welnetra.common.widget.patternlocker.PatternLockerView;

import java.util.List;

/**
 * The same gesture callbacks as PatternChangedListener under other names: start, cell added,
 * pattern detected (finger lifted), cleared.
 */
public interface PatternListener {
    void onPatternStart(PatternLockerView view);

    void onPatternChanged(PatternLockerView view, List<Integer> hitList);

    void onPatternDetected(PatternLockerView view, List<Integer> hitList);

    void onPatternCleared(PatternLockerView view);
}
