/* Stand-in of the host platform's chart axis: keeps its name, type, interval and the properties set on it, for running this module outside the host. */
package kd.bos.form.chart;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class Axis {
    private final String name;
    private final AxisType type;
    private final Map<String, Object> props = new LinkedHashMap<>();
    private BigDecimal interval;

    public Axis(String name, AxisType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setPropValue(String key, Object value) {
        props.put(key, value);
    }

    /** The value set under key, or null. */
    public Object getPropValue(String key) {
        return props.get(key);
    }

    public void setInterval(BigDecimal interval) {
        this.interval = interval;
    }
}
