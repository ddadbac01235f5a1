/*
 * Serves the mobile home page with a person's attendance data and the application rules for bills.
 * The period loaders query attendance periods, either by attendance person id or through an
 * employee's attendance files. They then cut each ascription year-month to its first four
 * characters and sort the list in place by period begin date. The file lookups return the
 * attendance file valid on a chosen day as a string map. The remaining methods take the
 * application prefix of a form id and turn it into a permission check, a mobile form id or a bill
 * type name. All methods are static and share only the logger, so no call order is needed.
 */
package kd.wtc.wtss.business.servicehelper.mobile;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.mobile.MobileSchemeServiceHelper;
import kd.wtc.wtbs.business.mobile.WtcPermHelper;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.tuple.Pair;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtss.business.servicehelper.common.HomePageServiceHelper;
import kd.wtc.wtss.common.dto.mobilebill.AuditBillModel;

/**
 * 描述：首页通用模块获取历史周期或考勤档案信息
 */
public class MobileHomePageServiceHelper {
    private static final Log logger = LogFactory.getLog(MobileHomePageServiceHelper.class);
    public static final String DAY_START_TIME = " 00:00:00";
    public static final String DAY_END_TIME = " 23:59:59";

    /**
     * 获取该用户的全部考勤周期，归属年月截取为年份，按开始日期排序
     *
     * @param userId 用户
     */
    public static List<PerAttPeriod> getUserAllPeriodsSimple(Long userId) {
        // Queries periods for exactly one attendance person by putting the user id into a
        // singleton set.
        PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
        queryParam.setAttPersonIdSet(Collections.singleton(userId));
        List<PerAttPeriod> perAttPeriodReportList = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(queryParam);
        // An empty or missing result gives null rather than an empty list, so callers must
        // null-check.
        if (CollectionUtils.isEmpty(perAttPeriodReportList)) {
            logger.info("userId : {} getUserAllPeriods is null", userId);
            return null;
        }
        logger.info("mobilehome MobileHomePageServiceHelper getUserAllPeriods :{}", SerializationUtils.toJsonString(perAttPeriodReportList));
        for (PerAttPeriod periodReport : perAttPeriodReportList) {
            // Rewrites the returned entities in place: for example "202405" becomes "2024".
            periodReport.setAscriptionYearMonth(periodReport.getAscriptionYearMonth().substring(0, 4));
        }
        // Ascending by period begin date, so the earliest period comes first.
        perAttPeriodReportList.sort(Comparator.comparing(PerAttPeriod::getPerAttBeginDate));
        return perAttPeriodReportList;
    }

    /**
     * 获取该人员全部考勤档案下的考勤周期，归属年月截取为年份，按开始日期排序
     *
     * @param employeeId 人员
     */
    public static List<PerAttPeriod> getUserAllPeriodsSimpleWithEmployeeId(Long employeeId) {
        // The keys of this map become the attendance file BO id filter below; the date pairs in
        // the values are not read here.
        Map<Long, Tuple<Date, Date>> attFileMap = HomePageServiceHelper.getInstance().getAllAttFileMapWithEmployeeId(employeeId);
        if (WTCMaps.isEmpty(attFileMap)) {
            // The two empty cases return different values: no attendance files gives an empty
            // list, but files without periods give null.
            return Collections.emptyList();
        }
        PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
        queryParam.setAttFileBoIdSet(attFileMap.keySet());
        List<PerAttPeriod> perAttPeriodReportList = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(queryParam);
        if (CollectionUtils.isEmpty(perAttPeriodReportList)) {
            logger.info("attFileBoIds : {} getUserAllPeriodsSimpleWithEmployeeId is null", attFileMap.keySet());
            return null;
        }
        logger.info("mobilehome MobileHomePageServiceHelper getUserAllPeriodsSimpleWithEmployeeId :{}",
                SerializationUtils.toJsonString(perAttPeriodReportList));
        for (PerAttPeriod periodReport : perAttPeriodReportList) {
            periodReport.setAscriptionYearMonth(periodReport.getAscriptionYearMonth().substring(0, 4));
        }
        perAttPeriodReportList.sort(Comparator.comparing(PerAttPeriod::getPerAttBeginDate));
        return perAttPeriodReportList;
    }

    /**
     * 获取该用户的全部考勤周期报表，归属年月截取为年份，按开始日期排序
     *
     * @param userId 用户
     */
    public static List<PerAttPeriodReport> getUserAllPeriods(Long userId) {
        // Builds reports through the attendance file query instead of the plain period entity
        // query used by getUserAllPeriodsSimple.
        List<PerAttPeriodReport> perAttPeriodReportList = getPerAttPeriodReportByPersonId(userId);
        if (CollectionUtils.isEmpty(perAttPeriodReportList)) {
            logger.info("userId : {} getUserAllPeriods is null", userId);
            return null;
        }
        logger.info("mobilehome MobileHomePageServiceHelper getUserAllPeriods :{}", SerializationUtils.toJsonString(perAttPeriodReportList));
        // The loop variable is typed as PerAttPeriod, which works because each report is handled
        // through that type; the year is trimmed the same way.
        for (PerAttPeriod periodReport : perAttPeriodReportList) {
            periodReport.setAscriptionYearMonth(periodReport.getAscriptionYearMonth().substring(0, 4));
        }
        perAttPeriodReportList.sort(Comparator.comparing(PerAttPeriod::getPerAttBeginDate));
        return perAttPeriodReportList;
    }

    /**
     * 根据考勤人ID查询考勤周期报表，不做权限校验
     *
     * @param attPersonId 考勤人
     */
    private static List<PerAttPeriodReport> getPerAttPeriodReportByPersonId(long attPersonId) {
        // Files are selected by attendance person only, with the permission check switched off, so
        // every file of that person counts.
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setAttPersonId(attPersonId);
        attFileQueryParam.setAuthCheck(false);
        // The file query method is handed over as a function, so the period service decides when
        // to load files and which ones to load.
        return PerAttPeriodQueryServiceImpl.getInstance().getPerAttPeriodReport(
                AttFileQueryServiceImpl.getInstance()::queryAttFiles, attFileQueryParam, null, null, null);
    }

    /**
     * 获取考勤档案数据
     *
     * @param userId       人
     * @param chooseDate   日期
     */
    @Deprecated
    public static Map<String, String> getAttFile(Long userId, String chooseDate) {
        // A null or zero id, or a date that does not parse as yyyy-MM-dd, returns an immutable
        // empty map before any query runs.
        if ((null == userId) || (userId == 0L)) {
            return Collections.emptyMap();
        }
        Date date = WTCDateUtils.str2Date(chooseDate, "yyyy-MM-dd");
        if (date == null) {
            return Collections.emptyMap();
        }

        // This mutable map is returned empty when no file is found on the date, so "no file" and
        // "bad input" both look empty to callers.
        Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(16);
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setQueryDate(date);
        attFileQueryParam.setAttPersonId(userId);
        attFileQueryParam.setAuthCheck(false);
        // Adds the ids of seven related objects to the base properties with comma separators; each
        // path must match a getLong key read below, or that value cannot be read.
        attFileQueryParam.setProperties(WTCStringUtils.joinStr(new String[]{AttFileQueryParam.baseProperties, ",",
                "affiliateadminorg.id", ",", "cmpemp.managingscope.id", ",", "dependency.id", ",",
                "empgroup.id", ",", "workplace.id", ",", "org.id", ",", "adminorg.id"}));

        DynamicObject fileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFiles(attFileQueryParam);
        if (fileDy == null) {
            // The message is written at info level but only when debug is enabled, so it stays
            // silent in normal runs.
            if (logger.isDebugEnabled()) {
                logger.info("query null attFileQueryParam {}", JSON.toJSONString(attFileQueryParam));
            }
            return resultMap;
        }

        // Each related id is turned into text with String.valueOf, so every map value is a string,
        // as the return type requires.
        resultMap.put("id", fileDy.getString("id"));
        resultMap.put("boid", fileDy.getString("boid"));
        resultMap.put("affiliateadminorg", String.valueOf(fileDy.getLong("affiliateadminorg.id")));
        resultMap.put("managescope", String.valueOf(fileDy.getLong("cmpemp.managingscope.id")));
        resultMap.put("dependency", String.valueOf(fileDy.getLong("dependency.id")));
        resultMap.put("empgroup", String.valueOf(fileDy.getLong("empgroup.id")));
        resultMap.put("workplace", String.valueOf(fileDy.getLong("workplace.id")));
        resultMap.put("org", String.valueOf(fileDy.getLong("org.id")));
        resultMap.put("adminorg", String.valueOf(fileDy.getLong("adminorg.id")));

        if (logger.isDebugEnabled()) {
            logger.info("getAttFile query result {}", JSON.toJSONString(resultMap));
        }
        return resultMap;
    }

    /**
     * 根据人员和时间获取对应考勤档案
     *
     * @param employeeId 人员
     * @param chooseDate 日期
     */
    public static Map<String, String> getAttFileWithEmployeeId(Long employeeId, String chooseDate) {
        if ((null == employeeId) || (employeeId == 0L)) {
            return Collections.emptyMap();
        }
        Date date = WTCDateUtils.str2Date(chooseDate, "yyyy-MM-dd");
        if (date == null) {
            return Collections.emptyMap();
        }

        Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(16);
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setQueryDate(date);
        // Filters by employee person through a one-element set, unlike getAttFile, which filters
        // by attendance person id.
        attFileQueryParam.setEmpPersonSetIds(Collections.singleton(employeeId));
        attFileQueryParam.setAuthCheck(false);
        attFileQueryParam.setProperties(WTCStringUtils.joinStr(new String[]{AttFileQueryParam.baseProperties, ",",
                "affiliateadminorg.id", ",", "cmpemp.managingscope.id", ",", "dependency.id", ",",
                "empgroup.id", ",", "workplace.id", ",", "org.id", ",", "adminorg.id"}));

        DynamicObject fileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFiles(attFileQueryParam);
        if (fileDy == null) {
            if (logger.isDebugEnabled()) {
                logger.info("query null attFileQueryParam {}", JSON.toJSONString(attFileQueryParam));
            }
            return resultMap;
        }
        // The prepared map is replaced by the scheme helper's map, so the keys returned here are
        // whatever that helper builds from the file.
        resultMap = MobileSchemeServiceHelper.getAttFileMatchSchemeMap(fileDy);

        if (logger.isDebugEnabled()) {
            logger.info("getAttFile query result {}", JSON.toJSONString(resultMap));
        }
        return resultMap;
    }

    /**
     * 是否有权限为本人申请该应用的单据
     */
    public static boolean canApplySelf(String formId) {
        // The application number is the text before the first underscore: for example
        // "wtabm_vaapply" gives "wtabm", which selects "wtabm_vaapplyself".
        String appNumber = StringUtils.substring(formId, 0, StringUtils.indexOf(formId, "_"));
        String pageNumber = "";
        // Only the wtam, wtabm, wtom, wtpm and wts prefixes are mapped; any other prefix leaves
        // the page number empty and still runs the check.
        if (StringUtils.equals(appNumber, "wtam")) {
            pageNumber = "wtam_busitripselfbill";

        } else if (StringUtils.equals(appNumber, "wtabm")) {
            pageNumber = "wtabm_vaapplyself";

        } else if (StringUtils.equals(appNumber, "wtom")) {
            pageNumber = "wtom_otbillself";

        } else if (StringUtils.equals(appNumber, "wtpm")) {
            pageNumber = "wtpm_supsignself";

        } else if (StringUtils.equals(appNumber, "wts")) {
            pageNumber = "wts_swshiftselfbill";

        }
        // The check always runs under the "wtam" application with this permission item, whatever
        // the prefix; it passes with a right on all orgs or when at least one permitted org comes
        // back.
        Pair<Boolean, List<Long>> pair = WtcPermHelper.getAllPermOrg("wtam", pageNumber, "2J22DLG+6425");
        // The left value is compared with Boolean.TRUE, so a null left value counts as false
        // instead of failing on unboxing.
        if (Boolean.TRUE.equals(pair.getLeft()) || CollectionUtils.isNotEmpty(pair.getRight())) {
            return true;
        }
        return false;
    }

    /**
     * 是否有权限为他人申请该应用的单据
     */
    public static boolean canApplyOther(String formId) {
        // Same prefix rule as canApplySelf, but each application maps to its page for applying on
        // behalf of others.
        String appNumber = StringUtils.substring(formId, 0, StringUtils.indexOf(formId, "_"));
        String pageNumber = "";
        if (StringUtils.equals(appNumber, "wtam")) {
            pageNumber = "wtam_busitripbill";

        } else if (StringUtils.equals(appNumber, "wtabm")) {
            pageNumber = "wtabm_vaapply";

        } else if (StringUtils.equals(appNumber, "wtom")) {
            pageNumber = "wtom_overtimeapplybill";

        } else if (StringUtils.equals(appNumber, "wtpm")) {
            pageNumber = "wtpm_supsignpc";

        } else if (StringUtils.equals(appNumber, "wts")) {
            pageNumber = "wts_swshiftbill";

        }
        // Uses a different permission item from the self check, again always under "wtam"; all
        // orgs or any permitted org grants the right.
        Pair<Boolean, List<Long>> pair = WtcPermHelper.getAllPermOrg("wtam", pageNumber, "47156aff000000ac");
        // Returns true when the right covers all orgs or at least one permitted org is returned;
        // otherwise false.
        if (Boolean.TRUE.equals(pair.getLeft()) || CollectionUtils.isNotEmpty(pair.getRight())) {
            return true;
        }
        return false;
    }


    /**
     * Maps the application prefix to a mobile form id. The flag picks the self-service form or the
     * form for other applicants: for example "wtom_x" gives "wtom_otbillselef_m" when true and
     * "wtom_otbillother_m" when false.
     */
    public static String getApplyFormId(String formId, boolean canApplySelf) {
        String appNumber = StringUtils.substring(formId, 0, StringUtils.indexOf(formId, "_"));
        String pageNumber = "";
        // The self branch returns from inside the if, so the mappings for other applicants below
        // only run when the flag is false.
        if (canApplySelf) {
            if (StringUtils.equals(appNumber, "wtam")) {
                pageNumber = "wtam_busitripselfbillmob";

            } else if (StringUtils.equals(appNumber, "wtabm")) {
                pageNumber = "wtabm_vaapplymob_self";

            } else if (StringUtils.equals(appNumber, "wtom")) {
                pageNumber = "wtom_otbillselef_m";

            } else if (StringUtils.equals(appNumber, "wtpm")) {
                pageNumber = "wtpm_supsignself_m";

            } else if (StringUtils.equals(appNumber, "wts")) {
                pageNumber = "wts_swshiftselfbill_m";

            }
            // An unmapped prefix returns an empty string, not null, from either branch.
            return pageNumber;
        }
        if (StringUtils.equals(appNumber, "wtam")) {
            pageNumber = "wtam_busitripbillmob";

        } else if (StringUtils.equals(appNumber, "wtabm")) {
            pageNumber = "wtabm_vaapplymob";

        } else if (StringUtils.equals(appNumber, "wtom")) {
            pageNumber = "wtom_otbillother_m";

        } else if (StringUtils.equals(appNumber, "wtpm")) {
            pageNumber = "wtpm_supsignpc_addm";

        } else if (StringUtils.equals(appNumber, "wts")) {
            pageNumber = "wts_swshiftbill_m";

        }
        return pageNumber;
    }


    /**
     * Maps each of the five known prefixes, in order from "wtam" to "wts", to bill type codes 1 to
     * 5 and returns the name for that code.
     */
    public static String getApplyName(String formId) {
        String appNumber = StringUtils.substring(formId, 0, StringUtils.indexOf(formId, "_"));
        if (StringUtils.equals(appNumber, "wtam")) {
            return AuditBillModel.getBillTypeName(1);
        } else if (StringUtils.equals(appNumber, "wtabm")) {
            return AuditBillModel.getBillTypeName(2);
        } else if (StringUtils.equals(appNumber, "wtom")) {
            return AuditBillModel.getBillTypeName(3);
        } else if (StringUtils.equals(appNumber, "wtpm")) {
            return AuditBillModel.getBillTypeName(4);
        } else if (StringUtils.equals(appNumber, "wts")) {
            return AuditBillModel.getBillTypeName(5);
        }
        // Any other prefix, including a form id without an underscore prefix that matches, gives
        // null.
        return null;
    }
}
