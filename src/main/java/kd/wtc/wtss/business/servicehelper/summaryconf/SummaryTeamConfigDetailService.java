/*
 * Reads and saves a user's chosen order of attendance data sources for the team home page, kept in
 * wtp_sumconfdetail records matched by user, rule, statistics type, layout and scene.
 * queryTeamStaConfigList loads the rule's daily or per-period statistics config and picks the
 * entry list for the layout. It then drops entries for the other terminal, marks the user's saved
 * sources as shown, and hands both lists to returnConfigData. update and insert store the source
 * ids as a JSON string, and both sides find records through queryOneConfig, which normalizes scene
 * the same way insert does. One shared instance is reached through getInstance.
 */
package kd.wtc.wtss.business.servicehelper.summaryconf;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;

/**
 * @ description: 团队汇总展示配置详情
 */
public class SummaryTeamConfigDetailService extends HRBaseServiceHelper {

    private static final Log LOG = LogFactory.getLog(SummaryTeamConfigDetailService.class);

    /**
     * Loads daily statistics configs by id; queryTeamStaConfigList uses it when configType is A.
     */
    HRBaseServiceHelper daiStaConfigServiceHelper = new HRBaseServiceHelper("wtp_dailystaconfig");

    /**
     * Loads per-period statistics configs by id for any configType other than A.
     */
    HRBaseServiceHelper perStaConfigServiceHelper = new HRBaseServiceHelper("wtp_perstaconfig");

    /**
     *用于调用HRBaseServiceHelper父类的方法，初始化对应表需要用到该方法
     **/
    private SummaryTeamConfigDetailService() {
        // Binds the inherited saveOne, updateOne and queryOne to the summary detail entity.
        super("wtp_sumconfdetail");
    }

    private static class SummaryConfigDetailServiceHelper {
        /**
         * Created on the first getInstance call; JVM class initialization makes this lazy creation
         * happen once, even across threads.
         */
        private static final SummaryTeamConfigDetailService SUM_CONF_DETAIL = new SummaryTeamConfigDetailService();
    }

    public static SummaryTeamConfigDetailService getInstance() {
        return SummaryConfigDetailServiceHelper.SUM_CONF_DETAIL;
    }

    /**
     * 自定义方法，实现数据的 插入
     */
    public void insert(long schemeId, long ruleId, long userId, List<AttDataSourceModel> showList, String configType, String applyLayout, String scene) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("insert param userId:{},showList:{}", userId, SerializationUtils.toJsonString(showList));
        }
        // Builds a fresh record whose sourcejsonstr holds only the ids from showList, in list
        // order, so names and flags are not stored.
        DynamicObject dynamicObject = generateEmptyDynamicObject();
        //添加属性
        dynamicObject.set("sourcejsonstr", getSourceListToString(showList));
        dynamicObject.set("user", userId);
        dynamicObject.set("mobilescheme", schemeId);
        dynamicObject.set("mobilerule", ruleId);
        // Home page type 2 is fixed here and is one of the filters queryOneConfig applies.
        dynamicObject.set("homepagetype", "2");
        // configType is stored unchanged as teamstatype, while queryTeamStaConfigList looks
        // records up with 1 for daily and 2 for per-period, so callers need those codes for the
        // saved order to be read back.
        dynamicObject.set("teamstatype", configType);
        dynamicObject.set("applylayout", applyLayout);
        // Stored as queryOneConfig looks it up: any scene other than 1, including null, is 2.
        dynamicObject.set("scene","1".equals(scene) ? scene :"2");
        // A new id is generated on every call; insert itself does not look for an existing record,
        // which update does before calling it.
        dynamicObject.set("id", ID.genLongId());
        dynamicObject.set("createtime", WTCDateUtils.toDate(LocalDateTime.now()));
        dynamicObject.set("modifytime",WTCDateUtils.toDate(LocalDateTime.now()));
        //保存
        saveOne(dynamicObject);
    }

    /**
     * 查询团队首页展示的数据源
     *
     * @param userId 员工
     * @param userType 当前登录人类型
     * @param configType 展示（A:日数据,B:月统计）
     * @param applyLayout 应用布局
     * @param ruleId 规则id
     */
    public Map<String, Object> queryTeamStaConfigList(long userId, long ruleId, String userType, String configType, String applyLayout) {
        LOG.info("teamhome queryTeamStaConfigList start ruleId:{}", ruleId);
        // The rule must exist and have a daily statistics config, even on the per-period path;
        // otherwise the method returns null.
        DynamicObject mobileRule = SchemaServiceHelper.getInstance().queryRuleData(ruleId);
        //考勤数据源
        DynamicObject staConfig;
        DynamicObject staConfigSourceDyn;
        String teamStaType;
        long staConfigId;
        if (null != mobileRule && null != mobileRule.getDynamicObject("dailystaconfig")) {
            //判断该用户是日数据方案还是月方案(A:日数据,B:月统计)
            if (configType.equals("A")) {
                staConfig = mobileRule.getDynamicObject("dailystaconfig");
                staConfigId = staConfig.getLong("id");
                teamStaType = "1";
                staConfigSourceDyn = daiStaConfigServiceHelper.queryOne(staConfigId);
            } else {
                // The per-period config is optional on the rule; without it there is nothing to
                // show and null is returned.
                staConfig = mobileRule.getDynamicObject("perstaconfig");
                if (staConfig == null) {
                    return null;
                }
                staConfigId = staConfig.getLong("id");
                teamStaType = "2";
                staConfigSourceDyn = perStaConfigServiceHelper.queryOne(staConfigId);
            }
        } else {
            return null;
        }
        // 日数据源的数据
        DynamicObjectCollection staConfigEntryDyn;
        String entryBaseName;
        String entryDisplayName;
        String entryAdjName;
        String terminal;
        // Layout 1 reads the list entries, 2 the ranking entries and any other value the chart
        // entries; each layout has its own field names for source, display, adjustment and
        // terminal.
        if (applyLayout.equals("1")) {
            staConfigEntryDyn = staConfigSourceDyn.getDynamicObjectCollection("entryentity");
            entryBaseName = "stasource";
            entryDisplayName = "display";
            entryAdjName = "adjustment";
            terminal="terminal";
        } else if (applyLayout.equals("2")) {
            staConfigEntryDyn = staConfigSourceDyn.getDynamicObjectCollection("rankentryentity");
            entryBaseName = "rankstasource";
            entryDisplayName = "rankdisplay";
            entryAdjName = "rankadjustment";
            terminal="rankterminal";
        } else {
            staConfigEntryDyn = staConfigSourceDyn.getDynamicObjectCollection("chartentryentity");
            entryBaseName = "chartstasource";
            entryDisplayName = "chartdisplay";
            entryAdjName = "chartadjustment";
            terminal="chartterminal";
        }
        // Trims the entries to the current user type before anything reads them, so both the
        // saved-order list and the full list skip entries for the other terminal.
        setEntityInfo(userType, staConfigEntryDyn,terminal);
        //日数据源的数据放入AttDataSourceModel
        List<AttDataSourceModel> attDataSourceModel = new ArrayList<>(staConfigEntryDyn.size());
        //查询表中的数据
        DynamicObject query = queryOneConfig(userId, ruleId, teamStaType, applyLayout, userType);
        List<AttDataSourceModel> showSortList = new ArrayList<>(staConfigEntryDyn.size());
        // The saved record was looked up with userType passed as the scene, so userType 1 matches
        // scene 1 and any other value matches scene 2.
        if (query != null) {
            // When a saved record exists, every entry's display flag is reset and only saved ids
            // are switched back on; these flags change the loaded objects in memory and are not
            // saved here.
            List<Long> userSourceIds = SerializationUtils.fromJsonStringToList(query.getString("sourcejsonstr"), Long.class);
            //配置表中的数据
            for (DynamicObject entity : staConfigEntryDyn) {
                //显示置false ,当前设置的下方集合操作，将数据源的显示全部放置false
                entity.set(entryDisplayName, false);
            }
            // Walks the saved ids in saved order, so showSortList follows the user's order; a null
            // id or one with no matching entry is skipped, and a repeated id is added again.
            for (Long userSourceId : userSourceIds) {
                for (DynamicObject entity : staConfigEntryDyn) {
                    //保存在数据就放置true
                    if (entity.getDynamicObject(entryBaseName) != null && userSourceId != null && entity.getDynamicObject(entryBaseName).getLong("id") == userSourceId) {
                        entity.set(entryDisplayName, true);
                        AttDataSourceModel attDataSortSource = new AttDataSourceModel();
                        attDataSortSource.setAttDataSourceId(entity.getDynamicObject(entryBaseName).getLong("id"));
                        attDataSortSource.setAttDataSourceName(entity.getDynamicObject(entryBaseName).getString("name"));
                        attDataSortSource.setDisplay(entity.getBoolean(entryDisplayName));
                        attDataSortSource.setAdjustment(entity.getBoolean(entryAdjName));
                        showSortList.add(attDataSortSource);
                        break;
                    }
                }
            }
        }
        //显示的
        for (DynamicObject entity : staConfigEntryDyn) {
            AttDataSourceModel attDataSource = new AttDataSourceModel();
            // An entry without a source still gets a model, with id and name left unset.
            if (entity.getDynamicObject(entryBaseName) != null) {
                attDataSource.setAttDataSourceId(entity.getDynamicObject(entryBaseName).getLong("id"));
                attDataSource.setAttDataSourceName(entity.getDynamicObject(entryBaseName).getString("name"));
            }
            attDataSource.setDisplay(entity.getBoolean(entryDisplayName));
            attDataSource.setAdjustment(entity.getBoolean(entryAdjName));
            attDataSourceModel.add(attDataSource);
        }
        LOG.info("teamhome queryTeamStaConfigList end");
        // sourceId in the result is the id of the statistics config used, daily or per-period.
        return  returnConfigData(attDataSourceModel, staConfigId, showSortList);
    }

    /**
     * Removes entries meant for the other terminal: for userType 1 those whose terminal is 0, for
     * any other user type those whose terminal is 1; other terminal values stay for both.
     */
    private void setEntityInfo(String userType, DynamicObjectCollection staConfigEntryDyn, String terminal) {
        List<DynamicObject> staDelDyn = new ArrayList<>();
        if ("1".equals(userType)) {
            for (DynamicObject dynObj : staConfigEntryDyn) {
                if (dynObj.get(terminal).equals("0")) {
                    staDelDyn.add(dynObj);
                }
            }
        } else {
            for (DynamicObject dynObj : staConfigEntryDyn) {
                if (dynObj.get(terminal).equals("1")) {
                    staDelDyn.add(dynObj);
                }
            }
        }
        // Matches are gathered first and removed after the loop, since removing while iterating
        // the collection would break the iteration; only the in-memory config changes.
        staConfigEntryDyn.removeAll(staDelDyn);
    }

    /**
     * 此方法封装返回数据
     *
     * @param dayAttStatisticsData 考勤数据源数据集
     * @param dayConfigId 日数据
     * @param showSortList 当前用户展示数据源
     */
    public Map<String, Object> returnConfigData(List<AttDataSourceModel> dayAttStatisticsData, long dayConfigId, List<AttDataSourceModel> showSortList) {
        // Splits the sources by display flag into shown and others, each keeping input order.
        List<AttDataSourceModel> showList = new ArrayList<>(dayAttStatisticsData.size());
        List<AttDataSourceModel> othersConfigList =new ArrayList<>(dayAttStatisticsData.size());
        for (AttDataSourceModel attDataSou : dayAttStatisticsData) {
            //判断是否要展示的数据
            if (attDataSou.isDisplay()) {
                showList.add(attDataSou);
            } else {
                othersConfigList.add(attDataSou);
            }
        }
        // The map always holds three keys: sourceId, show and others.
        Map<String, Object> map = new HashMap<>(3);
        map.put("sourceId", dayConfigId);
        //当进行第一次设置显示，默认展示所有数据
        if (showSortList.size()==0) {
            map.put("show", showList);
        } else {
            map.put("show", showSortList);
        }
        map.put("others", othersConfigList);
        if (LOG.isDebugEnabled()) {
            LOG.debug("returnConfigData return map:{}", SerializationUtils.toJsonString(map));
        }
        return map;
    }

    /**
     * 自定义方法，实现数据的 修改（不存在时插入）
     */
    public void update(long userId, long schemeId, long ruleId, List<AttDataSourceModel> showList, String configType, String applyLayout, String scene, Map<String, String> returnData) {
        // A null list leaves the stored record untouched and writes nothing to returnData.
        if (null == showList) {
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("update param userId:{},showList:{}", userId, SerializationUtils.toJsonString(showList));
        }
        // configType is matched against teamstatype here, so it should be the same code that
        // insert stores and queryTeamStaConfigList uses, 1 or 2.
        DynamicObject query = queryOneConfig(userId, ruleId, configType, applyLayout, scene);
        if (null==query) {
            this.insert(schemeId,ruleId,userId,showList,configType,applyLayout,scene);
            return ;
        }
        //数据是否一致
        if (getSourceListToString(showList).equals(query.get("sourcejsonstr"))) {
            returnData.put("data_change", "1");
            return;
        }
        //添加属性
        query.set("mobilescheme", schemeId);
        query.set("mobilerule", ruleId);
        query.set("modifytime",WTCDateUtils.toDate(LocalDateTime.now()));
        query.set("sourcejsonstr", getSourceListToString(showList));
        //修改
        this.updateOne(query);
    }

    private String getSourceListToString(List<AttDataSourceModel> showList) {
        // Turns the models into their ids in list order, so sources 10 and 20 become the JSON
        // array [10,20].
        return SerializationUtils.toJsonString(showList.stream().map(AttDataSourceModel::getAttDataSourceId).collect(Collectors.toList()));
    }

    /**
     * 根据userId和规则id查询详情数据
     * @return 详情数据
     */
    public DynamicObject queryOneConfig(long userId, long ruleId, String teamStaType, String applyLayout, String scene) {
        // Same scene rule as insert, so a null or unknown scene finds records saved under scene 2.
        scene ="1".equals(scene) ? scene :"2";
        // Only these fields are loaded; update edits some of them and saves the record back.
        String join = String.join(",", "sourcejsonstr", "user", "persumconfig", "modifytime", "mobilescheme", "mobilerule");
        // All six filters must match, with homepagetype fixed at 2 as insert writes it.
        return this.queryOne(join, new QFilter[]{new QFilter("user", "=", userId), new QFilter("mobilerule", "=", ruleId), new QFilter("homepagetype", "=", "2"),
                                new QFilter("teamstatype","=",teamStaType),
                                new QFilter("applylayout","=",applyLayout),
                                new QFilter("scene","=",scene)});
    }

}
