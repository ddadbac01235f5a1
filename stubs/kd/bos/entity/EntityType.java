/* Stand-in of the host platform's entity (bill/basedata) type, for running this module outside the host. */
package kd.bos.entity;

public class EntityType extends DynamicObjectType {

    public EntityType(String name) {
        super(name);
    }
}
