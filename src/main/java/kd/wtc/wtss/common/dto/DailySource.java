package kd.wtc.wtss.common.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;
import kd.wtc.wtss.common.enums.UnitDataEnum;

/**
 * A data source of the personal home page (daily detail source or quota source) with its
 * attendance items. Built either as a config entry (no-arg constructor and setters) or as data of
 * one date from a daily detail source row, one of its attendance items and the item's value.
 */
public class DailySource implements Serializable {

    private static final long serialVersionUID = 1L;

    private long datasoureId;

    private String datasoureName;

    private boolean adjustment;

    private boolean display;

    private String datasoureUnit;

    /** Business classification text of the source (the code itself where no text is known). */
    private String busClassify;

    /** Business classification code of the source ("busclassify"). */
    private String busClassifyNo;

    /** Bill type code handed to the client; the business classification code. */
    private String busClassifyType;

    private int index;

    private List<AttItem> attItems = new ArrayList<>(4);

    public DailySource() {
    }

    /**
     * Data of one source on one date.
     *
     * @param dailySource a daily detail source row (id, name, busclassify, unit)
     * @param attItem     one attendance item of the source (id, name)
     * @param value       the item's value as text
     */
    public DailySource(DynamicObject dailySource, DynamicObject attItem, String value) {
        this.datasoureId = dailySource.getLong("id");
        this.datasoureName = dailySource.getString("name");
        this.datasoureUnit = dailySource.getString("unit");
        this.busClassifyNo = dailySource.getString("busclassify");
        this.busClassifyType = this.busClassifyNo;
        this.busClassify = getComboText(dailySource, "busclassify", this.busClassifyNo);
        this.attItems.add(new AttItem(dailySource, attItem, value));
    }

    /**
     * Adds one more attendance item of the same source and date.
     */
    public void setAttItemForExist(DynamicObject dailySource, DynamicObject attItem, String value) {
        if (this.attItems == null) {
            this.attItems = new ArrayList<>(4);
        }
        this.attItems.add(new AttItem(dailySource, attItem, value));
    }

    /**
     * The text of a combo value as declared on the row's type, or the value itself.
     */
    private static String getComboText(DynamicObject row, String property, String value) {
        if (value == null || row.getDynamicObjectType() == null) {
            return value;
        }
        FieldProp prop = row.getDynamicObjectType().getProperties().get(property);
        if (prop instanceof ComboProp) {
            List<ValueMapItem> items = ((ComboProp) prop).getComboItems();
            if (items != null) {
                for (ValueMapItem item : items) {
                    if (value.equals(item.getValue()) && item.getName() != null) {
                        return item.getName().getLocaleValue();
                    }
                }
            }
        }
        return value;
    }

    public long getDatasoureId() {
        return datasoureId;
    }

    public void setDatasoureId(long datasoureId) {
        this.datasoureId = datasoureId;
    }

    public String getDatasoureName() {
        return datasoureName;
    }

    public void setDatasoureName(String datasoureName) {
        this.datasoureName = datasoureName;
    }

    public boolean isAdjustment() {
        return adjustment;
    }

    public void setAdjustment(boolean adjustment) {
        this.adjustment = adjustment;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public String getDatasoureUnit() {
        return datasoureUnit;
    }

    public void setDatasoureUnit(String datasoureUnit) {
        this.datasoureUnit = datasoureUnit;
    }

    public String getBusClassify() {
        return busClassify;
    }

    public void setBusClassify(String busClassify) {
        this.busClassify = busClassify;
    }

    public String getBusClassifyNo() {
        return busClassifyNo;
    }

    public void setBusClassifyNo(String busClassifyNo) {
        this.busClassifyNo = busClassifyNo;
    }

    public String getBusClassifyType() {
        return busClassifyType;
    }

    public void setBusClassifyType(String busClassifyType) {
        this.busClassifyType = busClassifyType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<AttItem> getAttItems() {
        return attItems;
    }

    public void setAttItems(List<AttItem> attItems) {
        this.attItems = attItems;
    }

    /**
     * One attendance item of a source: id and name, and for data its value and unit text.
     */
    public static class AttItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private long attItemId;

        private String attItemName;

        private BigDecimal attItemValue;

        private String unit;

        public AttItem() {
        }

        AttItem(DynamicObject dailySource, DynamicObject attItem, String value) {
            this.attItemId = attItem.getLong("id");
            this.attItemName = attItem.getString("name");
            this.attItemValue = (value == null || value.trim().isEmpty()) ? BigDecimal.ZERO : new BigDecimal(value.trim());
            this.unit = UnitDataEnum.getRetDesc(dailySource.getString("unit"));
        }

        public long getAttItemId() {
            return attItemId;
        }

        public void setAttItemId(long attItemId) {
            this.attItemId = attItemId;
        }

        public String getAttItemName() {
            return attItemName;
        }

        public void setAttItemName(String attItemName) {
            this.attItemName = attItemName;
        }

        public BigDecimal getAttItemValue() {
            return attItemValue;
        }

        public void setAttItemValue(BigDecimal attItemValue) {
            this.attItemValue = attItemValue;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }
}
