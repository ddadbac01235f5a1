/* Stand-in of the host platform's field property metadata (its name), for running this module outside the host. */
package kd.bos.entity.property;

import java.io.Serializable;

public class FieldProp implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public FieldProp(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
