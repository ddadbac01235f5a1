/*
 * Stores and reads each user's choice of which summary items to show. Each choice is one record of
 * the summary-detail entity, whose sourcejsonstr field holds a JSON array of the chosen source
 * IDs. The write paths look for an existing record by user and key fields, then either fill in a
 * new record or overwrite the one they found. The read paths load a personal-summary or quota
 * configuration and set each entry's display flag from the user's saved IDs. They then split the
 * entries into shown, count-type and duration-type lists and put the shown list into saved order.
 * Shown personal-summary items also get a value computed from attendance item figures, which are
 * fetched through a remote business-service call.
 */
package kd.wtc.wtss.business.servicehelper.summaryconf;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.common.dto.summaryconf.SummaryConfDetail;

/**
 * 汇总项选择服务类.
 */
public class SummaryConfigDetailService extends HRBaseServiceHelper {
    private static final Log LOGGER = LogFactory.getLog(SummaryConfigDetailService.class);
    /**
     * Helper for the personal summary configuration entity; queryInfo and query use it to reload a
     * full configuration so that its entry rows can be read.
     */
    HRBaseServiceHelper perSumConfigServiceHelper;
    private final HRBaseServiceHelper QUOTASOURCE_HELPER = new HRBaseServiceHelper("wtp_quotasource");
    /**
     * Helper for the quota configuration entity; queryQT loads a configuration and its entry rows
     * through it by ID.
     */
    private final HRBaseServiceHelper QUOTACONFIG_HELPER = new HRBaseServiceHelper("wtp_quotaconfig");

    /**
     * 自定义构造函数
     */
    private SummaryConfigDetailService() {
        // Binds the inherited generateEmptyDynamicObject, saveOne, updateOne and queryOne calls to
        // the summary-detail entity, so every record this class creates or reads belongs to it.
        super("wtp_sumconfdetail");
        perSumConfigServiceHelper = new HRBaseServiceHelper("wtp_persumconfig");
    }

    /**
     * Holder idiom: the JVM initialises this nested class, and so builds the single instance, only
     * on the first getInstance call, and class initialisation runs once even across threads.
     */
    private static class SummaryConfigDetailServiceHelper {
        private static final SummaryConfigDetailService SUM_CONF_DETAIL = new SummaryConfigDetailService();
    }
    public static SummaryConfigDetailService getInstance() {
        return SummaryConfigDetailServiceHelper.SUM_CONF_DETAIL;
    }

    /**
     * 保存用户统计项配置
     * @param perSumConfigId 个人汇总配置ID
     * @param userId         用户ID
     * @param showList       显示项
     */
    public void insert(long schemeId, long ruleId, long perSumConfigId, long userId, List<SummaryConfDetail> showList, int scene, String teamstatype) {
        // Always builds a new record and never checks for an existing one; update does that lookup
        // and falls back here. Only the ordered ID list taken from showList is persisted, so the
        // names, units and values in the DTOs are not stored.
        LOGGER.info("insert param perSumConfigId:{},userId:{},showList:{}", perSumConfigId, userId, SerializationUtils.toJsonString(showList));
        DynamicObject dynamicObject = generateEmptyDynamicObject();
        //保存显示项配置
        dynamicObject.set("sourcejsonstr", this.getSourceListToString(showList));
        //用户
        dynamicObject.set("user", userId);
        //个人汇总表ID
        dynamicObject.set("persumconfig", perSumConfigId);
        dynamicObject.set("mobilescheme", schemeId);
        dynamicObject.set("mobilerule", ruleId);
        // New records are always tagged with home page type 1, and update never changes this field
        // later.
        dynamicObject.set("homepagetype", "1");
        dynamicObject.set("teamstatype", teamstatype);
        //1移动端 2pc端
        dynamicObject.set("scene", scene + "");
        dynamicObject.set("id", ID.genLongId());
        // Creation and modification time come from two separate now() calls, so they can differ by
        // a few milliseconds.
        dynamicObject.set("createtime", WTCDateUtils.toDate(LocalDateTime.now()));
        dynamicObject.set("modifytime", WTCDateUtils.toDate(LocalDateTime.now()));
        saveOne(dynamicObject);
    }

    /**
     * pc保存用户统计项配置
     * @param perSumConfigId 个人汇总配置ID
     * @param userId         用户ID
     * @param showList       显示项
     */
    public void insertPC(long schemeId, long ruleId, long perSumConfigId, long userId, String showList, String teamstatype) {
        // Same as insert except that showList is already serialized and is stored unchanged, and
        // the scene is fixed at "2". The readers in this class parse sourcejsonstr as a JSON list
        // of Long values.
        LOGGER.info("insert param perSumConfigId:{},userId:{},showList:{}", perSumConfigId, userId, SerializationUtils.toJsonString(showList));
        DynamicObject dynamicObject = generateEmptyDynamicObject();
        //保存显示项配置
        dynamicObject.set("sourcejsonstr", showList);
        //用户
        dynamicObject.set("user", userId);
        //个人汇总表ID
        dynamicObject.set("persumconfig", perSumConfigId);
        dynamicObject.set("mobilescheme", schemeId);
        dynamicObject.set("mobilerule", ruleId);
        dynamicObject.set("homepagetype", "1");
        dynamicObject.set("teamstatype", teamstatype);
        //1移动端 2pc端
        dynamicObject.set("scene", "2");
        dynamicObject.set("id", ID.genLongId());
        dynamicObject.set("createtime", WTCDateUtils.toDate(LocalDateTime.now()));
        dynamicObject.set("modifytime", WTCDateUtils.toDate(LocalDateTime.now()));
        saveOne(dynamicObject);
    }

    /**
     * 查询用户统计项配置
     * @param userId               用户ID
     * @param type                 方案类别
     * @param personAttPeriodId    人员归档期间ID
     * @return
     */
    public Map<String, Object> queryInfo(long userId, String type, String personAttPeriodId, long mobileSchemeId, int scene, Long attFileBid) {
        // Builds the summary view for one archived employee. The configuration is chosen by scheme
        // and type, and the user's saved choice is the record with team statistic type "2" for
        // that configuration. Values are computed against attFileBid. The result has the keys
        // show, otherTimes and otherDuration, plus sourceId when a configuration is found.
        LOGGER.info("query param userId:{},type:{},personAttPeriodId:{},mobileSchemeId:{},attFileBid{}", userId, type, personAttPeriodId, mobileSchemeId, attFileBid);
        //根据方案获取个人汇总配置
        DynamicObject perSumConfig = SchemaServiceHelper.getInstance().getPerSumConfigByUser(mobileSchemeId, type);
        // Without a configuration the caller still gets the three list keys, each holding an empty
        // list, but no sourceId key.
        if (perSumConfig == null) {
            Map<String, Object> map = new HashMap<>(6);
            map.put("show",new ArrayList<>(1));
            map.put("otherTimes",new ArrayList<>(1));
            map.put("otherDuration",new ArrayList<>(1));
            return map;
        }
        // The id from the scheme lookup is used to reload the full configuration, so that its
        // entry rows are available below.
        long perSumConfigId = perSumConfig.getLong("id");
        //查询个人汇总配置数据
        DynamicObject perSumConfigDyn = perSumConfigServiceHelper.queryOne(perSumConfigId);
        //查询用户自定义配置 可能为null
        DynamicObject query = queryOne(userId, scene, "2", perSumConfigId);
        //获取个人汇总配置数据
        DynamicObjectCollection perSumConfigSourceDyn = perSumConfigDyn.getDynamicObjectCollection("entryentity");
        // query == null 不存在用户自定义配置
        boolean isUserConfigCanWork = query != null;
        // Only a saved user record changes the display flags; without one, every entry keeps the
        // display value stored in the configuration.
        if (isUserConfigCanWork) {
            //自定义配置数据源id
            List<Long> userSourceIds = SerializationUtils.fromJsonStringToList(query.getString("sourcejsonstr"), Long.class);
            if (CollectionUtils.isNotEmpty(userSourceIds)){
                // distinct keeps the first occurrence of each ID and the order of those
                // occurrences, so a saved "[30,10,30]" becomes [30,10], the order used for sorting
                // below.
                userSourceIds = userSourceIds.stream().distinct().collect(Collectors.toList());
            }
            LOGGER.info("query userSourceIds：{}", SerializationUtils.toJsonString(userSourceIds));
            //将数据源id填充到个人汇总配置分录 根据这个字段的值 分类 显示项 其他次数 其他时长
            for (DynamicObject entity : perSumConfigSourceDyn) {
                // Each pass resets display to false before testing, and break stops at the first
                // match, so with a non-empty list an entry ends up true only if its source ID is
                // in the list. With an empty list the inner loop never runs and the entry keeps
                // its configured flag.
                for (Long userSourceId : userSourceIds) {
                    entity.set("display", Boolean.FALSE);
                    // The entry's source id and the unboxed saved ID are compared as long values.
                    if (entity.getDynamicObject("persumsource").getLong("id") == userSourceId) {
                        entity.set("display", Boolean.TRUE);
                        break;
                    }
                }
            }
            // The flags just set on the shared entry rows decide which entries the assembler puts
            // into show.
            Map<String, Object> map = assemblyReturnValue(attFileBid, personAttPeriodId, perSumConfigId, perSumConfigSourceDyn, scene);
            List<SummaryConfDetail> showSummary = (List<SummaryConfDetail>) map.get("show");
            List<SummaryConfDetail> showSummarySort = new ArrayList<>(showSummary.size());
            //对查询的结果进行排序，根据用户上次保存的结果进行排序
            for (Long l: userSourceIds) {
                long userSourceId = l;
                for (SummaryConfDetail confDetail: showSummary) {
                    if (confDetail.getSourceId()==userSourceId){
                        showSummarySort.add(confDetail);
                    }
                }
            }
            map.put("show",showSummarySort);
            List<SummaryConfDetail> showList = (List<SummaryConfDetail>) map.get("show");
            // The sorted list is empty when nothing matched, or when the saved list was empty so
            // the flags came from the configuration and no ID could order them. The map is then
            // rebuilt from the same entries, which returns the unsorted show list and runs the
            // value calculations a second time.
            if (showList == null||showList.size()==0){
                return assemblyReturnValue(attFileBid, personAttPeriodId, perSumConfigId, perSumConfigSourceDyn, scene);
            }else {
                return map;
            }
        }else {
            // No saved record: the lists follow the configuration's own display flags, in entry
            // order.
            return assemblyReturnValue(attFileBid, personAttPeriodId, perSumConfigId, perSumConfigSourceDyn, scene);
        }
    }

    /**
     * 查询用户统计项配置
     * @param userId               用户ID
     * @param type                 方案类别
     * @param personAttPeriodId    人员归档期间ID
     * @return
     */
    @Deprecated
    public Map<String, Object> query(long userId, String type, String personAttPeriodId, long mobileSchemeId, int scene) {
        // Same flow as queryInfo, but shown values are computed from the user ID rather than an
        // archive file ID, through assemblyReturnValueByUserId.
        LOGGER.info("query param userId:{},type:{},personAttPeriodId:{},mobileSchemeId:{}", userId, type, personAttPeriodId, mobileSchemeId);
        //根据方案获取个人汇总配置
        DynamicObject perSumConfig = SchemaServiceHelper.getInstance().getPerSumConfigByUser(mobileSchemeId, type);
        if (perSumConfig == null) {
            Map<String, Object> map = new HashMap<>(6);
            map.put("show",new ArrayList<>(1));
            map.put("otherTimes",new ArrayList<>(1));
            map.put("otherDuration",new ArrayList<>(1));
            return map;
        }
        long perSumConfigId = perSumConfig.getLong("id");
        //查询个人汇总配置数据
        DynamicObject perSumConfigDyn = perSumConfigServiceHelper.queryOne(perSumConfigId);
        //查询用户自定义配置 可能为null
        DynamicObject query = queryOne(userId, scene, "2", perSumConfigId);
        //获取个人汇总配置数据
        DynamicObjectCollection perSumConfigSourceDyn = perSumConfigDyn.getDynamicObjectCollection("entryentity");
        // query == null 不存在用户自定义配置
        boolean isUserConfigCanWork = query != null;
        // The saved record is looked up with team statistic type "2", exactly as in queryInfo, so
        // both methods read the same choice.
        if (isUserConfigCanWork) {
            //自定义配置数据源id
            List<Long> userSourceIds = SerializationUtils.fromJsonStringToList(query.getString("sourcejsonstr"), Long.class);
            if (CollectionUtils.isNotEmpty(userSourceIds)){
                userSourceIds = userSourceIds.stream().distinct().collect(Collectors.toList());
            }
            LOGGER.info("query userSourceIds：{}", SerializationUtils.toJsonString(userSourceIds));
            //将数据源id填充到个人汇总配置分录 根据这个字段的值 分类 显示项 其他次数 其他时长
            for (DynamicObject entity : perSumConfigSourceDyn) {
                for (Long userSourceId : userSourceIds) {
                    entity.set("display", Boolean.FALSE);
                    if (entity.getDynamicObject("persumsource").getLong("id") == userSourceId) {
                        entity.set("display", Boolean.TRUE);
                        break;
                    }
                }
            }
            // Uses the user-ID based assembler; the sorting and the empty fallback below match
            // queryInfo.
            Map<String, Object> map = assemblyReturnValueByUserId(userId, personAttPeriodId, perSumConfigId, perSumConfigSourceDyn, scene);
            List<SummaryConfDetail> showSummary = (List<SummaryConfDetail>) map.get("show");
            List<SummaryConfDetail> showSummarySort = new ArrayList<>(showSummary.size());
            //对查询的结果进行排序，根据用户上次保存的结果进行排序
            for (Long l: userSourceIds) {
                long userSourceId = l;
                for (SummaryConfDetail confDetail: showSummary) {
                    if (confDetail.getSourceId()==userSourceId){
                        showSummarySort.add(confDetail);
                    }
                }
            }
            map.put("show",showSummarySort);
            List<SummaryConfDetail> showList = (List<SummaryConfDetail>) map.get("show");
            if (showList == null||showList.size()==0){
                // Fallback for an empty sorted list; it calls the user-ID based value calculation
                // a second time.
                return assemblyReturnValueByUserId(userId, personAttPeriodId, perSumConfigId, perSumConfigSourceDyn, scene);
            }else {
                return map;
            }
        }else {
            return assemblyReturnValueByUserId(userId, personAttPeriodId, perSumConfigId, perSumConfigSourceDyn, scene);
        }
    }

    /**
     * 查询快捷入口统计项配置
     * @param userId               用户ID
     * @param type                 方案类别
     * @param quotaConfigId        快捷入口配置
     * @return
     */
    public Map<String, Object> queryQT(long userId, String type, Long quotaConfigId, int scene) {
        // Variant for a quota configuration. The configuration is loaded directly by
        // quotaConfigId, and the user record is found with team statistic type "3" and that ID in
        // its persumconfig field. No item values are computed; shown items carry their set of
        // attendance item IDs instead.
        LOGGER.info("queryQT param userId:{},type:{},personAttPeriodId:{}", userId, type, quotaConfigId);

        DynamicObject quotaConfig = QUOTACONFIG_HELPER.queryOne(quotaConfigId);
        // A missing configuration yields the three empty lists and no sourceId.
        if (quotaConfig == null) {
            Map<String, Object> map = new HashMap<>(6);
            map.put("show",new ArrayList<>(1));
            map.put("otherTimes",new ArrayList<>(1));
            map.put("otherDuration",new ArrayList<>(1));
            return map;
        }

        DynamicObject query = queryOne(userId, scene, "3", quotaConfigId);
        // The quota configuration's entry rows play the role that personal-summary entries play in
        // queryInfo, and their display flags are changed in place.
        DynamicObjectCollection quotaSourceDyn = quotaConfig.getDynamicObjectCollection("entryentity");
        // query == null 不存在用户自定义配置
        boolean isUserConfigCanWork = query != null;
        if (isUserConfigCanWork) {
            //自定义配置数据源id
            List<Long> userSourceIds = SerializationUtils.fromJsonStringToList(query.getString("sourcejsonstr"), Long.class);
            if (CollectionUtils.isNotEmpty(userSourceIds)){
                userSourceIds = userSourceIds.stream().distinct().collect(Collectors.toList());
            }
            LOGGER.info("query userSourceIds：{}", SerializationUtils.toJsonString(userSourceIds));
            //将数据源id填充到个人汇总配置分录 根据这个字段的值 分类 显示项 其他次数 其他时长
            for (DynamicObject dy : quotaSourceDyn) {
                for (Long userSourceId : userSourceIds) {
                    dy.set("display", Boolean.FALSE);
                    // The entry's source ID is read through the base-data helper from the
                    // quotasource field, not from a nested getLong.
                    if (WTCDynamicObjectUtils.getBaseDataId(dy, "quotasource") == userSourceId) {
                        dy.set("display", Boolean.TRUE);
                        break;
                    }
                }
            }

            // The assembler splits the flagged entries; the saved-order sort and the empty
            // fallback follow the same rules as queryInfo.
            Map<String, Object> map = assemblyReturnValueForQT(quotaConfigId, quotaSourceDyn, scene);
            List<SummaryConfDetail> showSummary = (List<SummaryConfDetail>) map.get("show");
            List<SummaryConfDetail> showSummarySort = new ArrayList<>(showSummary.size());
            //对查询的结果进行排序，根据用户上次保存的结果进行排序
            for (Long l: userSourceIds) {
                long userSourceId = l;
                for (SummaryConfDetail confDetail: showSummary) {
                    if (confDetail.getSourceId()==userSourceId){
                        showSummarySort.add(confDetail);
                    }
                }
            }
            map.put("show",showSummarySort);
            List<SummaryConfDetail> showList = (List<SummaryConfDetail>) map.get("show");
            if (showList == null||showList.size()==0){
                // Rebuilding repeats only the split, since this path computes no values.
                return assemblyReturnValueForQT(quotaConfigId, quotaSourceDyn, scene);
            }else {
                return map;
            }
        }else {
            return assemblyReturnValueForQT(quotaConfigId, quotaSourceDyn, scene);
        }
    }

    /**
     * 组装返回值
     * @param userId               用户ID
     * @param personAttPeriodId    人员归档期间ID
     * @param perSumConfigId       个人汇总配置ID
     * @param perSumConfigSourceDyn 个人汇总配置ID 数据
     * @return
     */
    private Map<String, Object> assemblyReturnValueByUserId(long userId, String personAttPeriodId, long perSumConfigId, DynamicObjectCollection perSumConfigSourceDyn, final int scene) {
        // Filters the entries by terminal, then splits them. Displayed entries go to show with a
        // computed value. Hidden entries go to otherTimes when the source datatype is "0" and to
        // otherDuration when it is "1"; hidden entries of any other datatype appear in no list.
        // Each list is sized to the entry count, the most it can hold.
        List<SummaryConfDetail> showList = new ArrayList<>(perSumConfigSourceDyn.size());
        List<SummaryConfDetail> frequencyList = new ArrayList<>(perSumConfigSourceDyn.size());
        List<SummaryConfDetail> durationList = new ArrayList<>(perSumConfigSourceDyn.size());

        //终端场景
        String sceneStr = "2";
        // sceneStr is "21" for scene 1 and "20" for any other scene. An entry is kept when its
        // terminal is null or is a substring of sceneStr. For scene 1, terminals "2" and "1" pass
        // and "0" is skipped; for scene 2, "2" and "0" pass and "1" is skipped.
        if (scene == 1){
            sceneStr += "1";
        }else {
            sceneStr += "0";
        }
        for (DynamicObject entity : perSumConfigSourceDyn) {
            if (entity.getString("terminal")!=null && !sceneStr.contains(entity.getString("terminal"))){
                continue;
            }
            SummaryConfDetail scd = new SummaryConfDetail();
            //数据源
            DynamicObject source = entity.getDynamicObject("persumsource");
            scd.setSourceId(source.getLong("id"));
            scd.setName(source.getString("name"));
            // display is the flag set by the caller's loop, or the one stored in the configuration
            // when the caller set none.
            scd.setDisplay(entity.getBoolean("display"));
            scd.setAdjustment(entity.getBoolean("adjustment"));
            scd.setDatatype(source.getString("datatype"));
            scd.setUnit(source.getString("unit"));
            if (scd.isDisplay()) {
                // Values are computed only for shown items, so hidden items never trigger the
                // remote item query.
                calculateAttItemStatisticsByUserId(source, scd, personAttPeriodId, userId);
                showList.add(scd);
            } else if (HRStringUtils.equals(scd.getDatatype(), "0")){
                frequencyList.add(scd);
            } else if (HRStringUtils.equals(scd.getDatatype(), "1")) {
                durationList.add(scd);
            }
        }
        Map<String, Object> map = new HashMap<>(8);
        // sourceId holds the personal summary configuration ID, not a data source ID.
        map.put("sourceId", perSumConfigId);
        map.put("show", showList);
        map.put("otherTimes", frequencyList);
        map.put("otherDuration", durationList);
        LOGGER.info("query return map:{}", SerializationUtils.toJsonString(map));
        return map;
    }

    /**
     * 组装返回值
     * @param personAttPeriodId    人员归档期间ID
     * @param perSumConfigId       个人汇总配置ID
     * @param perSumConfigSourceDyn 个人汇总配置ID 数据
     * @return
     */
    private Map<String, Object> assemblyReturnValue(Long attFileBid, String personAttPeriodId, long perSumConfigId, DynamicObjectCollection perSumConfigSourceDyn, final int scene) {
        // Same filter, split and map keys as assemblyReturnValueByUserId; only the value
        // calculation differs, as it is looked up by attFileBid.
        List<SummaryConfDetail> showList = new ArrayList<>(perSumConfigSourceDyn.size());
        List<SummaryConfDetail> frequencyList = new ArrayList<>(perSumConfigSourceDyn.size());
        List<SummaryConfDetail> durationList = new ArrayList<>(perSumConfigSourceDyn.size());

        //终端场景
        String sceneStr = "2";
        // Same terminal rule: scene 1 gives "21", any other scene gives "20".
        if (scene == 1){
            sceneStr += "1";
        }else {
            sceneStr += "0";
        }
        for (DynamicObject entity : perSumConfigSourceDyn) {
            if (entity.getString("terminal")!=null && !sceneStr.contains(entity.getString("terminal"))){
                continue;
            }
            SummaryConfDetail scd = new SummaryConfDetail();
            //数据源
            DynamicObject source = entity.getDynamicObject("persumsource");
            scd.setSourceId(source.getLong("id"));
            scd.setName(source.getString("name"));
            scd.setDisplay(entity.getBoolean("display"));
            scd.setAdjustment(entity.getBoolean("adjustment"));
            scd.setDatatype(source.getString("datatype"));
            scd.setUnit(source.getString("unit"));
            if (scd.isDisplay()) {
                // attFileBid is passed through unchanged to the remote query and may be null here.
                calculateAttItemStatistics(source, scd, personAttPeriodId, attFileBid);
                showList.add(scd);
            } else if (HRStringUtils.equals(scd.getDatatype(), "0")){
                frequencyList.add(scd);
            } else if (HRStringUtils.equals(scd.getDatatype(), "1")) {
                durationList.add(scd);
            }
        }
        Map<String, Object> map = new HashMap<>(8);
        map.put("sourceId", perSumConfigId);
        map.put("show", showList);
        map.put("otherTimes", frequencyList);
        map.put("otherDuration", durationList);
        LOGGER.info("query return map:{}", SerializationUtils.toJsonString(map));
        return map;
    }

    /**
     * 组装返回值 快捷入口
     * @param quotaConfigId         快捷入口配置id
     * @param quotaSourceDyn        快捷入口配置 分录 数据
     * @return
     */
    private Map<String, Object> assemblyReturnValueForQT(Long quotaConfigId, DynamicObjectCollection quotaSourceDyn, final int scene) {
        // Same filter and split as the other assemblers, but each source comes from the
        // quotasource field and no value is computed. Instead, each item carries the IDs of the
        // attitem references on its source's entry rows.
        List<SummaryConfDetail> showList = new ArrayList<>(quotaSourceDyn.size());
        List<SummaryConfDetail> frequencyList = new ArrayList<>(quotaSourceDyn.size());
        List<SummaryConfDetail> durationList = new ArrayList<>(quotaSourceDyn.size());

        //终端场景
        String sceneStr = "2" + ("1".equals(String.valueOf(scene))? "1" : "0");
        // The filter string is built inline: String.valueOf(scene) equals "1" only for scene 1,
        // which gives "21"; every other scene gives "20".
        for (DynamicObject entity : quotaSourceDyn) {
            if (entity.getString("terminal")!=null && !sceneStr.contains(entity.getString("terminal"))){
                continue;
            }
            SummaryConfDetail scd = new SummaryConfDetail();
            //汇总项
            DynamicObject source = entity.getDynamicObject("quotasource");
            //获取资源项
            DynamicObjectCollection attItemCollection = source.getDynamicObjectCollection("entryentity");
            //获取所有资源项ID
            Set<Long> attItemIdSet = attItemCollection.stream().map(attitem -> WTCDynamicObjectUtils.getBaseDataId(attitem, "attitem"))
                    .collect(Collectors.toSet());

            //汇总配置
            scd.setSourceId(source.getLong("id"));
            scd.setName(source.getString("name"));
            scd.setDisplay(entity.getBoolean("display"));
            scd.setAdjustment(entity.getBoolean("adjustment"));
            scd.setDatatype(source.getString("datatype"));
            scd.setUnit(source.getString("unit"));
            // The item IDs are collected into a set, so duplicate attitem references on a source
            // appear once.
            scd.setAttItems(attItemIdSet);
            if (scd.isDisplay()) {
                showList.add(scd);
            } else if (HRStringUtils.equals(scd.getDatatype(), "0")){
                frequencyList.add(scd);
            } else if (HRStringUtils.equals(scd.getDatatype(), "1")) {
                durationList.add(scd);
            }
        }
        Map<String, Object> map = new HashMap<>(8);
        // sourceId here is the quota configuration ID.
        map.put("sourceId", quotaConfigId);
        map.put("show", showList);
        map.put("otherTimes", frequencyList);
        map.put("otherDuration", durationList);
        LOGGER.info("quota query return map:{}", SerializationUtils.toJsonString(map));
        return map;
    }

    /**
     * 保存用户统计项配置
     * @param perSumConfigId 个人汇总配置ID
     * @param userId         用户ID
     * @param showList       显示项
     */
    public void update(long userId, long schemeId, long ruleId, long perSumConfigId, List<SummaryConfDetail> showList, int scene, String teamStaType) {
        // Upsert keyed on user, scene, team statistic type and configuration ID. With no match,
        // insert creates a record; otherwise the existing record is overwritten. Because the
        // configuration ID is part of the key, it never changes on an existing record, and
        // createtime and homepagetype keep their old values.
        LOGGER.info("update param perSumConfigId:{},userId:{},showList:{}", perSumConfigId, userId, SerializationUtils.toJsonString(showList));
        DynamicObject query = queryOne(userId, scene, teamStaType, perSumConfigId);
        if (query == null) {
            insert(schemeId, ruleId, perSumConfigId, userId, showList, scene, teamStaType);
        } else {
            query.set("scene", scene + "");
            query.set("mobilescheme", schemeId);
            query.set("mobilerule", ruleId);
            query.set("modifytime", WTCDateUtils.toDate(LocalDateTime.now()));
            // Replaces the whole saved list with the IDs from showList, keeping their order.
            query.set("sourcejsonstr", this.getSourceListToString(showList));
            query.set("teamstatype", teamStaType);
            updateOne(query);
        }
    }

    /**
     * 保存用户统计项配置
     * @param perSumConfigId 个人汇总配置ID
     * @param userId         用户ID
     * @param showList       显示项
     */
    public void updatePC(long userId, long schemeId, long ruleId, long perSumConfigId, String showList, String teamstatype) {
        // Unlike update, the PC record is found by user, team statistic type and home page type
        // "1" (with scene "2" fixed inside queryOnePC), not by configuration ID. So one record per
        // user and type is reused, and its persumconfig is overwritten with the given
        // configuration.
        LOGGER.info("update param perSumConfigId:{},userId:{},showList:{}", perSumConfigId, userId, showList);
        DynamicObject query = queryOnePC(userId, teamstatype, "1");
        if (query == null) {
            insertPC(schemeId, ruleId, perSumConfigId, userId, showList, teamstatype);
        } else {
            query.set("scene", "2");
            query.set("mobilescheme", schemeId);
            query.set("mobilerule", ruleId);
            query.set("modifytime", WTCDateUtils.toDate(LocalDateTime.now()));
            // The string is stored exactly as given, without the ID extraction that update
            // performs.
            query.set("sourcejsonstr", showList);
            query.set("persumconfig", perSumConfigId);
            updateOne(query);
        }
    }

    /**
     * 查询用户统计项配置
     * @param userId               用户ID
     * @return
     */
    public DynamicObject queryOnePC(long userId, String teamstatype, String homePageType) {
        // Loads only the listed fields and filters on user, scene "2", team statistic type and the
        // given home page type.
        String join = String.join(",", "sourcejsonstr",
                "user",
                "persumconfig",
                "modifytime",
                "mobilescheme",
                "mobilerule",
                "scene");
        return queryOne(join, new QFilter[]{new QFilter("user", "=", userId),
                new QFilter("scene", "=", "2"),
                new QFilter("teamstatype", "=", teamstatype),
                new QFilter("homepagetype", "=", homePageType)
        });
    }

    /**
     * sourceid字符串生成 不包含数据源名字数据源 当前登录人可选的数据源ID
     * @param showList 用户自定义配置数据源
     * @return String
     */
    private String getSourceListToString(List<SummaryConfDetail> showList){
        // Keeps list order and duplicates: DTOs with source IDs 30 and 10 serialize to "[30,10]",
        // and the read paths dedupe on load. The DTOs' names, units and values are dropped.
        return SerializationUtils.toJsonString(showList.stream()
                .map(SummaryConfDetail::getSourceId)
                .collect(Collectors.toList()));
    }

    /**
     * 资源项ID集合
     * @param source 汇总项
     * @return Set<Long>
     */
    private Set<Long> getAttItemSet(DynamicObject source){
        // Collects the ID of the attitem reference on each entry row of a summary source; the set
        // removes repeats and keeps no order.
        DynamicObjectCollection entityCollection = source.getDynamicObjectCollection("entryentity");
        return entityCollection.stream().map(entity -> entity.getDynamicObject("attitem").getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 汇总统计项汇总计算
     * @param source 汇总项
     * @param scd 汇总数据
     * @param personAttPeriodId 期间
     * @param userId 员工
     */
    private void calculateAttItemStatisticsByUserId(DynamicObject source, SummaryConfDetail scd, String personAttPeriodId, long userId) {
        // With an empty period ID nothing is queried and the DTO's item value stays unset.
        // Otherwise the figures for the source's items are fetched and reduced by treatmentmeth.
        // "1" sums every row; "2" sums the rows per attitemid and averages those per-item totals;
        // any other method leaves the value at zero.
        if (HRStringUtils.isNotEmpty(personAttPeriodId)) {
            // getAttItemSet is built once for this log line and again for the query.
            LOGGER.info("query source idList:{}", SerializationUtils.toJsonString(getAttItemSet(source)));
            List<Map<String, String>> valueList = queryAttItemValue(personAttPeriodId, userId, getAttItemSet(source));
            // Each row's value string is parsed with Double.parseDouble, which throws
            // NumberFormatException on non-numeric text and NullPointerException when the value
            // key is missing.
            LOGGER.info("query source valueList:{}", SerializationUtils.toJsonString(valueList));
            BigDecimal value = BigDecimal.ZERO;
            // Rows A=1.5, A=2.5 and B=3 sum to 7, which is scaled to 7.00 with HALF_UP rounding.
            if (HRStringUtils.equals(source.getString("treatmentmeth"),"1")) {
                //合计
                value = BigDecimal.valueOf(valueList.stream().mapToDouble(map -> Double.parseDouble(map.get("value"))).sum()).setScale(2, RoundingMode.HALF_UP);
            } else if (HRStringUtils.equals(source.getString("treatmentmeth"),"2")) {
                //平均
                Map<String, Double> collect = valueList.stream().collect(Collectors.groupingBy(map -> map.get("attitemid"), Collectors.summingDouble(map -> Double.parseDouble(map.get("value")))));
                // For the same rows the per-item totals are A=4 and B=3, so the average is 3.5.
                // With no rows the average is absent and the value stays zero.
                OptionalDouble optionalDouble = collect.entrySet().stream().mapToDouble(Map.Entry::getValue).average();
                if (optionalDouble.isPresent()) {
                    value = BigDecimal.valueOf(optionalDouble.getAsDouble()).setScale(2, RoundingMode.HALF_UP);
                }
            }
            // Zero is written as "0"; other values drop their trailing zeros, so 7.00 becomes "7"
            // and 3.50 becomes "3.5".
            scd.setAttItemValue(BigDecimal.ZERO.compareTo(value) == 0 ? "0" : value.stripTrailingZeros().toPlainString());
        }
    }

    /**
     * 汇总统计项汇总计算
     * @param source 汇总项
     * @param scd 汇总数据
     * @param personAttPeriodId 期间
     * @param attFileBid 员工基础ID
     */
    private void calculateAttItemStatistics(DynamicObject source, SummaryConfDetail scd, String personAttPeriodId, Long attFileBid) {
        // Same reduction and formatting as calculateAttItemStatisticsByUserId; only the figure
        // source differs, as the rows are looked up by archive file ID.
        if (HRStringUtils.isNotEmpty(personAttPeriodId)) {
            LOGGER.info("query source idList:{}", SerializationUtils.toJsonString(getAttItemSet(source)));
            // The remote query receives the period ID as given, the source's attitem ID set and
            // attFileBid.
            List<Map<String, String>> valueList = queryAttItemValueByAttFileBid(personAttPeriodId, getAttItemSet(source), attFileBid);
            LOGGER.info("query source valueList:{}", SerializationUtils.toJsonString(valueList));
            BigDecimal value = BigDecimal.ZERO;
            if (HRStringUtils.equals(source.getString("treatmentmeth"),"1")) {
                //合计
                value = BigDecimal.valueOf(valueList.stream().mapToDouble(map -> Double.parseDouble(map.get("value"))).sum()).setScale(2, RoundingMode.HALF_UP);
            } else if (HRStringUtils.equals(source.getString("treatmentmeth"),"2")) {
                //平均
                Map<String, Double> collect = valueList.stream().collect(Collectors.groupingBy(map -> map.get("attitemid"), Collectors.summingDouble(map -> Double.parseDouble(map.get("value")))));
                OptionalDouble optionalDouble = collect.entrySet().stream().mapToDouble(Map.Entry::getValue).average();
                if (optionalDouble.isPresent()) {
                    value = BigDecimal.valueOf(optionalDouble.getAsDouble()).setScale(2, RoundingMode.HALF_UP);
                }
            }
            // Zero again becomes "0", and other values are written as plain strings without
            // trailing zeros.
            scd.setAttItemValue(BigDecimal.ZERO.compareTo(value) == 0 ? "0" : value.stripTrailingZeros().toPlainString());
        }
    }

    /**
     * 查询资源项的值
     * @param personAttPeriodId 考勤期间ID
     * @param userId 汇总数据
     * @param attItemSet 资源项集合
     */
    private List<Map<String, String>> queryAttItemValue(String personAttPeriodId, long userId, Set<Long> attItemSet) {
        // Calls the listSummaryAttItems method of IAttRecordService through the dispatch helper
        // with "wtc" and "wtte" as its location, passing user, period and item set in that order.
        // The untyped result is cast without a check, and callers read string entries named value
        // and attitemid from each map.
        return (List<Map<String, String>>) DispatchServiceHelper.invokeBizService("wtc", "wtte", "IAttRecordService", "listSummaryAttItems", new Object[]{userId, personAttPeriodId, attItemSet});
    }

    /**
     * 查询资源项的值
     * @param personAttPeriodId 考勤期间ID
     * @param attItemSet 资源项集合
     */
    private List<Map<String, String>> queryAttItemValueByAttFileBid(String personAttPeriodId, Set<Long> attItemSet, Long attFileBid) {
        // Same remote service, but calls listSummaryAttItemsByAttFileBo with the archive file ID
        // as the first argument, followed by period and item set.
        return (List<Map<String, String>>) DispatchServiceHelper.invokeBizService("wtc", "wtte", "IAttRecordService", "listSummaryAttItemsByAttFileBo", new Object[]{attFileBid, personAttPeriodId, attItemSet});
    }

    /**
     * 查询用户统计项配置
     * @param userId               用户ID
     * @return
     */
    public DynamicObject queryOne(long userId, int scene, String statisticType, Long configId) {
        // Looks up the saved record by user, scene (in string form, e.g. 1 becomes "1"), team
        // statistic type and configuration ID. Depending on the caller, that ID belongs to a
        // personal summary or a quota configuration. Callers in this class check the result for
        // null and treat null as no saved choice.
        String join = String.join(",", "sourcejsonstr",
                "user",
                "persumconfig",
                "modifytime",
                "mobilescheme",
                "mobilerule",
                "scene",
                "teamstatype");
        return queryOne(join, new QFilter[]{new QFilter("user", "=", userId),
                new QFilter("scene", "=", scene + ""),
                new QFilter("teamstatype", "=", statisticType),
                new QFilter("persumconfig", "=", configId)});
    }

    /**
     * 查询日统计用户统计项配置
     * @param userId               用户ID
     * @param scene    1移动端 2pc端
     * @return
     */
    public DynamicObject queryDay(long userId, int scene, int homePageType) {
        // Day-statistics lookup with the team statistic type fixed at "1". Scene and home page
        // type are passed as ints and compared as their string forms, and there is no
        // configuration filter.
        String join = String.join(",", "sourcejsonstr",
                "user",
                "persumconfig",
                "modifytime",
                "mobilescheme",
                "mobilerule");
        return queryOne(join, new QFilter[]{new QFilter("user", "=", userId),
                new QFilter("teamstatype", "=", "1"), // 日统计
                new QFilter("scene", "=", scene + ""),
                new QFilter("homepagetype", "=", homePageType + "")
        });
    }
}
