/* Stand-in of the host platform's form data model interface: head values and entry rows of one form, for running this module outside the host. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    /** The form's data entity; head values are its properties, entries its collections. */
    DynamicObject getDataEntity(boolean includeEntry);

    /** The live row list of an entry. */
    DynamicObjectCollection getEntryEntity(String entryKey);

    /** Removes every row of an entry, in place. */
    void deleteEntryData(String entryKey);

    /** Appends one empty row and returns its index. */
    int createNewEntryRow(String entryKey);

    /** Appends rowCount empty rows and returns their indexes. */
    int[] batchCreateNewEntryRow(String entryKey, int rowCount);

    /** Sets a head value. */
    void setValue(String key, Object value);

    /** Sets a value on row rowIndex of the entry that holds the field. */
    void setValue(String key, Object value, int rowIndex);

    /** Reads a head value. */
    Object getValue(String key);
}
