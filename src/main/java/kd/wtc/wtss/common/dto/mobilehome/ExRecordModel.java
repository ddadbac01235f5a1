package kd.wtc.wtss.common.dto.mobilehome;

import java.util.Map;

/**
 * An abnormal record of a day that is not tied to a punch: its type, punch points, handling
 * methods and filter type, and whether the user may deal with it.
 */
public class ExRecordModel {

    private String exType;

    private String punchcardPoint;

    private String exProcess;

    private String filtertype;

    private boolean canDeal;

    public ExRecordModel() {
    }

    /**
     * @param ex      one abnormal record (keys exType, punchcardPoint, exProcess, filtertype)
     * @param canDeal whether the user may deal with it
     */
    public ExRecordModel(Map<String, String> ex, boolean canDeal) {
        if (ex != null) {
            this.exType = ex.get("exType");
            this.punchcardPoint = ex.get("punchcardPoint");
            this.exProcess = ex.get("exProcess");
            this.filtertype = ex.get("filtertype");
        }
        this.canDeal = canDeal;
    }

    public String getExType() {
        return exType;
    }

    public void setExType(String exType) {
        this.exType = exType;
    }

    public String getPunchcardPoint() {
        return punchcardPoint;
    }

    public void setPunchcardPoint(String punchcardPoint) {
        this.punchcardPoint = punchcardPoint;
    }

    public String getExProcess() {
        return exProcess;
    }

    public void setExProcess(String exProcess) {
        this.exProcess = exProcess;
    }

    public String getFiltertype() {
        return filtertype;
    }

    public void setFiltertype(String filtertype) {
        this.filtertype = filtertype;
    }

    public boolean isCanDeal() {
        return canDeal;
    }

    public void setCanDeal(boolean canDeal) {
        this.canDeal = canDeal;
    }
}
