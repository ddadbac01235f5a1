/*
 * Fills a mobile table for attendance confirmation data: handleData turns each record of
 * adBatchDataList into a row built from the template columns, writing the item name, the unit
 * label and the values. modifyType chooses the layout. When it is null, the row uses attitem and
 * the plain columns. Otherwise it uses diff_attitem and columns whose names carry a suffix for the
 * change type. A record whose item cannot be resolved produces no row. getFmtInfo adds no
 * formatting.
 */
package kd.wtc.wtss.business.servicehelper.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.mcontrol.mobtable.IMobTablePackageDataHandler;
import kd.bos.form.mcontrol.mobtable.MobTableRowBuilder;
import kd.bos.form.mcontrol.mobtable.MobTableRowData;
import kd.bos.form.mcontrol.mobtable.events.MobTableHandleResult;
import kd.bos.form.mcontrol.mobtable.events.MobTablePackageDataHandlerArgs;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;

public class AttConfirmBillDataHandler implements IMobTablePackageDataHandler {
    /**
     * These are the records shown, one row per record with an item; handleData reads them without
     * changing the list.
     */
    private List<DynamicObject> adBatchDataList;
    /**
     * Null selects the plain view; the values A, B, C and D select the suffixes _add, _modify,
     * _remove and _all.
     */
    private String modifyType;
    
    public AttConfirmBillDataHandler(List<DynamicObject> adBatchDataList, String modifyType){
        this.adBatchDataList = adBatchDataList;
        this.modifyType = modifyType;
    }

    @Override
    public MobTableHandleResult handleData(MobTablePackageDataHandlerArgs mobTablePackageDataHandlerArgs) {
        List<MobTableColumn> mobTableColumns = mobTablePackageDataHandlerArgs.getMobTableColumns();
        int length = adBatchDataList.size();
        List<MobTableRowData> mobTableRowDataList = new ArrayList<>(16);
        MobTableHandleResult result = new MobTableHandleResult();
        DynamicObject adBatchInfo;
        MobTableRowData mobTableRowData;
        for (int index = 0 ; index < length; index += 1 ){
            adBatchInfo =  adBatchDataList.get(index);
            // 构造行对象
            mobTableRowData = MobTableRowBuilder.buildTemplateRowData(index, mobTableColumns);
            DynamicObject itemDy = null;

            // diff_value对于的是一个字段，但是通过代码控制的列来控制每一栏的子值分离
            if (modifyType == null) {
                // The instanceof check also rejects a property that is present but holds null or a
                // non-object value. In that case itemDy stays null and the record is dropped.
                if (adBatchInfo.containsProperty("attitem") && adBatchInfo.get("attitem") instanceof DynamicObject) {
                    itemDy = adBatchInfo.getDynamicObject("attitem");
                }

            } else {
                if (adBatchInfo.containsProperty("diff_attitem") && adBatchInfo.get("diff_attitem") instanceof DynamicObject) {
                    itemDy = adBatchInfo.getDynamicObject("diff_attitem");
                }
            }

            if (itemDy != null) {
                String itemName = itemDy.getLocaleString("name").getLocaleValue();
                String unitName =  "";
                // The unit is optional, so the label lookup runs only when the item type has a
                // unit property.
                if (itemDy.getDynamicObjectType().getProperties().get("unit") != null) {
                    // 非必填字段
                    List<ValueMapItem> unitItem = ((ComboProp) itemDy.getDynamicObjectType().getProperties().get("unit")).getComboItems();
                    // The map links each combo value to its localized label, and Collectors.toMap
                    // throws if two combo items share a value. If the stored unit matches no item,
                    // unitName becomes null.
                    Map<String, String> unitItemMap = unitItem.stream().collect(Collectors.toMap(ValueMapItem::getValue, e -> e.getName().getLocaleValue()));
                    unitName = unitItemMap.get(itemDy.get("unit"));
                }

                if (modifyType == null) {
                    mobTableRowData.setValue("attitemname", itemName);
                    mobTableRowData.setValue("attitemresult", adBatchInfo.get("value"));
                    mobTableRowData.setValue("attitemunit", unitName);
                    // The latest and last values are written only when the record carries those
                    // properties, so those cells can stay unset.
                    if (adBatchInfo.containsProperty("latestvalue")) {
                        mobTableRowData.setValue("attitemlatestresult", adBatchInfo.get("latestvalue"));
                    }

                    if (adBatchInfo.containsProperty("lastvalue")) {
                        mobTableRowData.setValue("attitemlastresult", adBatchInfo.get("lastvalue"));
                    }
                } else {
                    String table_fix = "";
                    // For example, B gives _modify, so the item name goes to diff_attitem_modify.
                    // An unknown code leaves the suffix empty, and the unsuffixed column names are
                    // used.
                    switch (modifyType) {
                        case "A":
                            table_fix = "_add";
                            break;
                        case "B":
                            table_fix = "_modify";
                            break;
                        case "C":
                            table_fix = "_remove";
                            break;
                        case "D":
                            table_fix = "_all";
                            break;
                        default:
                }
                    mobTableRowData.setValue("diff_attitem" + table_fix, itemName);
                    if (adBatchInfo.containsProperty("diff_latestvalue")) {
                        // The record's diff_latestvalue is shown in the diff_value column.
                        mobTableRowData.setValue("diff_value" + table_fix, adBatchInfo.get("diff_latestvalue"));
                    }
                    if (adBatchInfo.containsProperty("diff_lastvalue")) {
                        mobTableRowData.setValue("diff_lastvalue" + table_fix, adBatchInfo.get("diff_lastvalue"));
                    }
                    mobTableRowData.setValue("diff_unit" + table_fix, unitName);
                }

                mobTableRowDataList.add(mobTableRowData);
            }
        }
        result.setMobTableRowDataList(mobTableRowDataList);
        return result;
    }

    /**
     * Returns an empty immutable map, so no extra format settings are supplied for the table.
     */
    public Map<String, Object> getFmtInfo(MobTablePackageDataHandlerArgs mobTablePackageDataHandlerArgs) {
        return Collections.emptyMap();
    }
}
