/* Small working replacement of the neighbour attendance module's abnormal-handling choice, for running this module outside the host. */
package kd.wtc.wtbs.common.model.mobile;

import java.io.Serializable;

public class AbnormalDealModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String methodId;
    private String abnormalDate;

    public AbnormalDealModel() {
    }

    public AbnormalDealModel(String methodId, String abnormalDate) {
        this.methodId = methodId;
        this.abnormalDate = abnormalDate;
    }

    public String getMethodId() {
        return methodId;
    }

    public String getAbnormalDate() {
        return abnormalDate;
    }
}
