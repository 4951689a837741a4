package app.device.core.widget.pattern;

import com.welnetra.common.widget.patternlocker.PatternLockerView;

import java.util.List;

/**
 * Callbacks of a PatternLockerView gesture; cells are numbered 0 to 8, row by row.
 */
public interface PatternChangedListener {
    /** A finger went down. */
    void onStarted(PatternLockerView view);

    /** A cell was added; the list holds every cell drawn so far. */
    void onProgress(PatternLockerView view, List<Integer> hitList);

    /** The finger was lifted over a drawn pattern. */
    void onComplete(PatternLockerView view, List<Integer> hitList);

    /** The drawn pattern was wiped. */
    void onCleared(PatternLockerView view);
}
