package kd.wtc.wtss.common.dto.mobilehome;

import java.util.ArrayList;
import java.util.List;

/**
 * The team statistic cards of a rule split into the shown ones and the others. Both lists start
 * empty and are filled in place.
 */
public class AttDataSourceModelConfigData {

    private List<AttDataSourceModel> showList = new ArrayList<>(8);

    private List<AttDataSourceModel> othersConfigList = new ArrayList<>(8);

    public AttDataSourceModelConfigData() {
    }

    public List<AttDataSourceModel> getShowList() {
        return showList;
    }

    public void setShowList(List<AttDataSourceModel> showList) {
        this.showList = showList;
    }

    public List<AttDataSourceModel> getOthersConfigList() {
        return othersConfigList;
    }

    public void setOthersConfigList(List<AttDataSourceModel> othersConfigList) {
        this.othersConfigList = othersConfigList;
    }
}
