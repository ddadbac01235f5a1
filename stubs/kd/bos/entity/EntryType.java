/* Stand-in of the host platform's entry (row) type, for running this module outside the host. */
package kd.bos.entity;

public class EntryType extends DynamicObjectType {

    public EntryType(String name) {
        super(name);
    }
}
