// Stand-in for the print SDK's base of job and printer states: the reasons that come with a state.
package core.status;

import java.util.ArrayList;
import java.util.List;

public abstract class ReasonHolder<T> {
    public final List<T> reasons;

    public ReasonHolder(List<? extends T> reasons) {
        this.reasons = new ArrayList<>(reasons);
    }

    public final List<T> getReasons() {
        return reasons;
    }
}
