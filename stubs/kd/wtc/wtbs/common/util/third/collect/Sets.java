/* Small working replacement of the neighbour attendance module's set factory, for running this module outside the host. */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.Collections;
import java.util.HashSet;

public final class Sets {

    private Sets() {
    }

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        HashSet<E> set = new HashSet<>();
        if (elements != null) {
            Collections.addAll(set, elements);
        }
        return set;
    }
}
