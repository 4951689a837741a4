package app.device.core.widget.pattern;

import com.welnetra.common.widget.patternlocker.PatternLockerView;

import java.util.List;

/**
 * The same gesture callbacks as PatternChangedListener under other names.
 */
public interface PatternListener {
    /** A finger went down. */
    void onPatternStart(PatternLockerView view);

    /** The finger was lifted: the list is the pattern drawn (PatternChangedListener.onComplete). */
    void onPatternChanged(PatternLockerView view, List<Integer> hitList);

    /** A cell was detected under the finger; the list holds every cell so far (onProgress). */
    void onPatternDetected(PatternLockerView view, List<Integer> hitList);

    /** The drawn pattern was wiped. */
    void onPatternCleared(PatternLockerView view);
}
