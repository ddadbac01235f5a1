/* Small working replacement of the neighbour attendance module's key/value tuple (the host's pair under the module's name), for running this module outside the host. */
package kd.wtc.wtbs.common.util;

import kd.bos.util.Pair;

public class Tuple<K, V> extends Pair<K, V> {

    private static final long serialVersionUID = 1L;

    public Tuple(K key, V value) {
        super(key, value);
    }
}
