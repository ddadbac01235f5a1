/* Stand-in of the host platform's form data model: head values and entry rows kept in one in-memory DynamicObject, for running this module outside the host. */
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.FieldProp;

/**
 * Head values are properties of the data entity; each entry is the data entity's collection
 * under the entry key, so the rows carry the entry's EntryType. A field set with a row index
 * goes to the entry it was declared in (declareEntry); an undeclared field goes to the entry
 * that rows were last created in.
 */
public abstract class AbstractFormDataModel implements IDataModel {
    private final DynamicObject dataEntity;
    private final Map<String, String> fieldEntry = new HashMap<>();
    private String lastEntry;

    protected AbstractFormDataModel(String entityNumber) {
        this.dataEntity = new DynamicObject(entityNumber);
    }

    /** Declares an entry of the form and the fields its rows hold (the form layout). */
    public void declareEntry(String entryKey, String... fieldKeys) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (String fieldKey : fieldKeys) {
            fieldEntry.put(fieldKey, entryKey);
            rows.getDynamicObjectType().declare(new FieldProp(fieldKey));
        }
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        lastEntry = entryKey;
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        int[] indexes = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            indexes[i] = createNewEntryRow(entryKey);
        }
        lastEntry = entryKey;
        return indexes;
    }

    /** Appends one row per row of the setter, with its field values; returns the new indexes. */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[valueSetter.getCount()];
        for (int i = 0; i < valueSetter.getCount(); i++) {
            DynamicObject row = rows.addNew();
            for (Map.Entry<String, Object> field : valueSetter.getRow(i).entrySet()) {
                row.set(field.getKey(), field.getValue());
            }
            indexes[i] = rows.size() - 1;
        }
        lastEntry = entryKey;
        return indexes;
    }

    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        String entryKey = fieldEntry.containsKey(key) ? fieldEntry.get(key) : lastEntry;
        if (entryKey == null) {
            throw new IllegalArgumentException("Field " + key + " belongs to no entry: declare it with declareEntry.");
        }
        getEntryEntity(entryKey).get(rowIndex).set(key, value);
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }
}
