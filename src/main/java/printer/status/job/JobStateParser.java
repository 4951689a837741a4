/*
 * Converts job-state keywords into JobStateReason objects by searching JobStateReason.ALL for each
 * keyword in turn.
 */
package printer.status.job;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class JobStateParser {

    /**
     * Output keeps the input's order, length and duplicates, and a null list yields an empty list.
     * Example: ["job-printing", "foo"] gives ALL's Printing object, then OtherState.INSTANCE.
     */
    public static final List<JobStateReason> parse(List<String> keywords) {
        List<JobStateReason> result = null;
        if (keywords != null) {
            List<String> source = keywords;
            Collection<JobStateReason> destination = new ArrayList<>(source.size());
            for (String keyword : source) {
                // Linear scan from the start of ALL for every keyword; the first reason whose
                // keyword equals it wins, and value is reset to null after each miss so that a
                // full miss leaves null.
                Iterator<JobStateReason> iterator = JobStateReason.companion.getAll().iterator();
                JobStateReason value = null;
                while (true) {
                    if (!iterator.hasNext()) break;
                    value = iterator.next();
                    if (Objects.equals(value.getKeyword(), keyword)) {
                        break;
                    }
                    value = null;
                }
                // Keywords with no matching reason map to OtherState
                JobStateReason element = value;
                if (element == null) {
                    element = JobStateReason.OtherState.INSTANCE;
                }
                destination.add(element);
            }
            result = new ArrayList<>(destination);
        }
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

}
