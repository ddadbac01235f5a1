/* Small working replacement of the neighbour attendance module's person-period query parameters, for running this module outside the host. */
package kd.wtc.wtbs.common.model.period;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public class PerAttPeriodQueryParam {

    private Set<Long> attFileBoIdSet;
    private Set<Long> attPersonIdSet;
    private String properties;
    private QFilter extendQFilter;

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
    }

    public Set<Long> getAttPersonIdSet() {
        return attPersonIdSet;
    }

    public void setAttPersonIdSet(Set<Long> attPersonIdSet) {
        this.attPersonIdSet = attPersonIdSet;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public QFilter getExtendQFilter() {
        return extendQFilter;
    }

    public void setExtendQFilter(QFilter extendQFilter) {
        this.extendQFilter = extendQFilter;
    }
}
