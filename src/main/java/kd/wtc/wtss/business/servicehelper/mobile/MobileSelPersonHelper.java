/*
 * Static helpers for the mobile person-selection page. One sets the "org" control's colour and
 * style for its selected or unselected state through a metadata update on the view. The other
 * three turn the list of followed user entries into a boid list, a person-name list or a
 * boid-to-person-id map, and each returns null instead of an empty collection for a null or empty
 * list.
 */
package kd.wtc.wtss.business.servicehelper.mobile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;
import kd.wtc.wtbs.common.model.UserListEntry;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;

public class MobileSelPersonHelper {

    /**
     * 组织控件点击高亮
     */
    public static void  setOrgSelectColor(Boolean flag, IFormView view) {
        String select = "eyJ0eXBlIjowLCJjb250ZW50IjoiJCAuXzJMenlucXdpe1xubWF4LXdpZHRoOjE4MHB4O1xufVxuJCAua2Rmb250LWppbnJ1e1xuIGNvbG9yOiMyNzZGRjU7XG59XG4kIC5rZGZvbnQtamlucnU6YmVmb3Jle1xuIGNvbnRlbnQ6XCJcXGVkODZcIiAhaW1wb3J0YW50O1xufSJ9";
        String unSelect = "eyJ0eXBlIjowLCJjb250ZW50IjoiJCAuXzJMenlucXdpe1xubWF4LXdpZHRoOjE4MHB4O1xufVxuJCAua2Rmb250LWppbnJ1OmJlZm9yZXtcbiBjb250ZW50OlwiXFxlZDg2XCIgIWltcG9ydGFudDtcbn0ifQ==";
        HashMap<String, Object> fieldMap = new HashMap<>(16);
        // A true flag applies the highlight colour and the select style to the "org" control;
        // otherwise only the unselect style is applied.
        if (Boolean.TRUE.equals(flag)) {
            fieldMap.put("fc", "#276FF5");
        }
        fieldMap.put("cstyles", Boolean.TRUE.equals(flag) ? select : unSelect);
        view.updateControlMetadata("org",fieldMap);
    }

    /**
     * 获取我关注的boidlist
     */
    public static List<Long> getAttFileBoIdList(List<UserListEntry> attFileList) {
        // Callers must handle null rather than an empty list, and a boid that is not a number
        // makes Long.parseLong throw NumberFormatException.
        if (CollectionUtils.isEmpty(attFileList)) {
            return null;
        }
        return attFileList.stream().map(attfile -> Long.parseLong(attfile.getBoid())).collect(Collectors.toList());
    }

    /**
     * 获取我关注的人员姓名list
     */
    public static List<String> getAttFileNameList(List<UserListEntry> attFileList) {
        if (CollectionUtils.isEmpty(attFileList)) {
            return null;
        }
        return attFileList.stream().map(UserListEntry::getPersonName).collect(Collectors.toList());
    }

    /**
     * 获取我关注的boid与人员id映射
     *
     */
    public static Map<Long, Long> getAttFileMap(List<UserListEntry> attFileList) {
        if (CollectionUtils.isEmpty(attFileList)) {
            return null;
        }
        // Collectors.toMap throws IllegalStateException when two entries share a boid, and both
        // boid and person id must parse as longs.
        return attFileList.stream().collect(Collectors.toMap(attfile -> Long.parseLong(attfile.getBoid()), attfile -> Long.parseLong(attfile.getPersonId())));
    }
}
