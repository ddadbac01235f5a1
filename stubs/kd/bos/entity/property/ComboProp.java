/* Stand-in of the host platform's combo field property: a field with a list of items, for running this module outside the host. */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {

    private final List<ValueMapItem> items = new ArrayList<>();

    public ComboProp(String name) {
        super(name);
    }

    public void addItem(ValueMapItem item) {
        items.add(item);
    }

    public List<ValueMapItem> getComboItems() {
        return items;
    }
}
