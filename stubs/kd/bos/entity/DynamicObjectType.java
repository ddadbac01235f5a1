/* Stand-in of the host platform's data-entity type: a name and its known properties, for running this module outside the host. */
package kd.bos.entity;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.entity.property.FieldProp;

public class DynamicObjectType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    // Property names are matched without regard to case (files read both startDate and startdate).
    private final Map<String, FieldProp> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Properties known to this type: declared ones and those a value was set for. */
    public Map<String, FieldProp> getProperties() {
        return properties;
    }

    public void declare(FieldProp p) {
        properties.put(p.getName(), p);
    }

    @Override
    public String toString() {
        return name;
    }
}
