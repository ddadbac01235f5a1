package kd.sdk.wtc.wtss.business.homepage;

/**
 * The plugin sets the preset column whose text replaces the punch address; none set gives an
 * empty address.
 */
public class SignAddressChooseEvent {

    private ChoosePreSetBiz useColumn;

    public SignAddressChooseEvent() {
    }

    public ChoosePreSetBiz getUseColumn() {
        return useColumn;
    }

    public void setUseColumn(ChoosePreSetBiz useColumn) {
        this.useColumn = useColumn;
    }

    /**
     * The preset columns of a punch record.
     */
    public enum ChoosePreSetBiz {
        PRESETBIZ1,
        PRESETBIZ2
    }
}
