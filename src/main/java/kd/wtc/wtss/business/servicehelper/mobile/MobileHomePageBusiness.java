/*
 * Backs the mobile attendance home page. It resolves the user's mobile scheme and rule and caches
 * them on the page, and builds the period picker data that it pushes to a custom control while
 * choosing the current period. It also fills the header labels with the person's name, number,
 * post and org, and collects the admin orgs a person is in charge of. checkDates and checkDate
 * decide whether charge records cover a chosen date range, using doCheck on each record. The
 * single shared instance is created lazily through a holder class and carries no mutable state, so
 * every result depends only on the arguments and the services called.
 */
package kd.wtc.wtss.business.servicehelper.mobile;

import com.alibaba.fastjson.JSON;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.business.mobilescheme.ISchemeMatchPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.business.mobile.MobileSchemeServiceHelper;
import kd.wtc.wtbs.business.util.WTCBrmSceneHelper;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.model.attfileauth.Assign;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuthBase;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;
import kd.wtc.wtbs.common.model.attfileauth.AttPerson;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.ImmutableMap;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtp.business.mobile.TeamHomeHelper;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.common.dto.MobileHomeConf;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.dto.mobilehome.PeriodDetailModel;
import kd.wtc.wtss.common.dto.mobilehome.PeriodModel;
import kd.wtc.wtss.common.dto.mobilehome.PeriodYearModel;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;
import kd.wtc.wtss.common.utils.WTSSDateUtils;

/**
 * @program: kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageBusiness
 * @description：移动端首页
 **/
public class MobileHomePageBusiness {
    private static final Log logger = LogFactory.getLog(MobileHomePageBusiness.class);
    /**
     * Appended to yyyy-MM-dd strings so a period's begin date parses to the first second of its
     * first day and its end date to the last second of its last day, which makes the
     * current-period test in periodDataInit inclusive at both ends.
     */
    public static final String DAY_START_TIME = " 00:00:00";
    public static final String DAY_END_TIME = " 23:59:59";

    /**
     * Private so that the instance held by Instance is the only one.
     */
    private MobileHomePageBusiness() {
    }

    public static MobileHomePageBusiness getInstance() {
        return MobileHomePageBusiness.Instance.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initialises this class on the first getInstance call, so the instance
     * is created lazily and thread-safely without locking.
     */
    private static class Instance {
        private static final MobileHomePageBusiness INSTANCE = new MobileHomePageBusiness();
    }

    /**
     * 移动端获取默认当前时间
     */
    public String getEndDateValue(PeriodDetailModel periodDetailModel) {
        // Returns today's date as yyyy-MM-dd when the period has no end date or ends in the
        // future, otherwise the period's own end date. A period ending tomorrow yields today; one
        // that ended last month yields its end date.
        if (periodDetailModel == null) {
            return null;
        }
        try {
            if (StringUtils.isBlank(periodDetailModel.getEndDate()) ||
                    HRDateTimeUtils.parseDate(periodDetailModel.getEndDate()).getTime() > System.currentTimeMillis()) {
                return WTCDateUtils.date2Str(new Date(), "yyyy-MM-dd");
            }

        } catch (ParseException parseException) {
            logger.error("mobilehome getDateValue ParseException", parseException);
        }
        return periodDetailModel.getEndDate();
    }

    /**
     * Chain: user id to employee id, then the attendance file valid on that date, then the scheme
     * for workspace "A" and the rule. Both are written as strings under cache_id_scheme and
     * cache_id_rule for later page events to read.
     */
    public void setSchRuleCache(IFormView view, long userId) {
        Date nowDate = WTSSDateUtils.getLastDate();
        //当前时间
        String nowDateStr = WTCDateUtils.date2Str(nowDate, "yyyy-MM-dd");
        //通过云端人员标识，获取员工id
        Long employeeId = MobileCommonServiceHelper.getInstance().getEmployeeIdByPersonId(userId);
        //获取员工档案
        Map<String, String> attFile = MobileHomePageServiceHelper.getAttFileWithEmployeeId(employeeId, nowDateStr);
        //通过工作区获取考勤方案
        long schemeId = getInstance().getSchemeIdWithWorkspace(attFile, "A");
        long ruleId = MobileTeamHomeBusiness.getInstance().getRuleId(attFile);
        view.getPageCache().put("cache_id_scheme", String.valueOf(schemeId));
        view.getPageCache().put("cache_id_rule", String.valueOf(ruleId));
    }

    /**
     * Writes the same cache keys as setSchRuleCache, so whichever runs last decides the cached
     * values. The scheme comes from the orgs the current user is in charge of, while the rule is
     * supplied by the caller.
     */
    public void setTeamSchRuleCache(IFormView view, long ruleId) {
        long personId = MobileCommonServiceHelper.getInstance().getUserId();
        List<Long> allAdminOrgIdList = getInstance().getAllAdminOrgIdByPersonId(personId);
        long schemeId = TeamHomeHelper.queryTeamSchemeIdByAdminOrgIdList(allAdminOrgIdList);
        view.getPageCache().put("cache_id_scheme", String.valueOf(schemeId));
        view.getPageCache().put("cache_id_rule", String.valueOf(ruleId));
    }

    /**
     * 根据档案信息获取移动端方案id
     */
    @Deprecated
    public long getSchemeId(Map<String, String> attFiles) {
        // Keys are field paths used as match conditions. Note that the file's "managescope" value
        // goes under the managingscope path, and the workspace is fixed to "A".
        Map<String, Object> mobileSchemeMap = new HashMap<>(16);
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.workplace.id", attFiles.get("workplace"));
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.affiliateadminorg.id", attFiles.get("affiliateadminorg"));
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.empgroup.id", attFiles.get("empgroup"));
        mobileSchemeMap.put("attfilebase.wtp_attfilebase.dependency.id", attFiles.get("dependency"));
        mobileSchemeMap.put("managingscope.hrpi_cmpemp.managingscope.id", attFiles.get("managescope"));
        return MobileSchemeServiceHelper.getFinalMobileSchemeWithWorkspace(mobileSchemeMap, "A");
    }

    /**
     * @param attFiles : 人员档案信息。
     * @Description 根据档案信息获取移动端方案id。
     * @Return long ：移动端方案id。
     */
    public long getSchemeIdWithWorkspace(Map<String, String> attFiles, String workspace) {
        // Loads every scheme of the workspace once and passes that map to both branches. If an
        // ISchemeMatchPlugin extension is registered, the candidate matches go through
        // matchSchemeExt keyed by the file id; otherwise the standard matcher picks the scheme.
        LinkedHashMap<Long, String> allMobileScheme = MobileSchemeServiceHelper.getAllMobileSchemeWithWorkspace(workspace);
        WTCPluginProxy<ISchemeMatchPlugin> pluginProxy = WTCPluginProxyFactory.create(ISchemeMatchPlugin.class, ISchemeMatchPlugin.class.getName());
        if (pluginProxy.hasPlugin()) {
            String fileIdStr = attFiles.get("id");
            // The file map must hold a numeric "id"; a missing or non-numeric value makes
            // Long.valueOf throw NumberFormatException.
            Long attFileId = Long.valueOf(fileIdStr);
            List<Long> allMatchScheme = MobileSchemeServiceHelper.getSchemeIdListWithWorkspace(attFiles, allMobileScheme);
            return WTCBrmSceneHelper.matchSchemeExt(pluginProxy, ImmutableMap.of(attFileId, allMatchScheme), "wtc_scene_mobilescheme", allMobileScheme).get(attFileId);
        } else {
            return MobileSchemeServiceHelper.getSchemeIdWithWorkspace(attFiles, allMobileScheme);
        }
    }

    /**
     * Groups periods by ascription year-month and lists each group newest first. It picks as
     * current the period whose days contain queryDate, or else the first period accepted. It sends
     * {event:init, args, timestamp} to the control and returns the chosen period, which stays an
     * empty model when no period is accepted.
     */
    public PeriodDetailModel periodDataInit(List<PerAttPeriod> perAttPeriodReportList, String queryDate, CustomControl customcontrol) {
        Map<String, Object> data = new HashMap<>(16);
        // distinct keeps the first-seen order, and that order decides which period becomes the
        // fallback current period.
        List<String> periodOldList = perAttPeriodReportList.stream().map(PerAttPeriod::getAscriptionYearMonth).distinct().collect(Collectors.toList());
        // queryDate must be yyyy-MM-dd; requireNonNull throws NullPointerException when str2Date
        // returns null.
        long nowTime = Objects.requireNonNull(WTCDateUtils.str2Date(queryDate, "yyyy-MM-dd")).getTime();
        PeriodModel periodModel = new PeriodModel();
        periodModel.setType(1);
        PeriodDetailModel currentPeriod = new PeriodDetailModel();
        List<PeriodYearModel> periodList = new ArrayList<>(periodOldList.size());
        List<PeriodDetailModel> allYearPeriod = new ArrayList<>(16);
        // Visibility is filtered against the real current time, not queryDate, so periods that
        // have not started yet are hidden even if queryDate lies inside them.
        Date nowDate = new Date();
        for (String periodYear : periodOldList) {
            // Each group rescans the whole list, so the cost is groups × periods.
            Iterator<PerAttPeriod> iteratorPeriod = perAttPeriodReportList.iterator();
            PeriodYearModel periodYearModel = new PeriodYearModel();
            periodYearModel.setYear(periodYear);
            List<PeriodDetailModel> yearPeriod = new ArrayList<>(16);
            while (iteratorPeriod.hasNext()) {
                PerAttPeriod perattPeriod = iteratorPeriod.next();
                if (perattPeriod.getPerAttBeginDate().after(nowDate) || !periodYear.equals(perattPeriod.getAscriptionYearMonth())) {
                    continue;
                }
                PeriodDetailModel periodDetailModel = new PeriodDetailModel();
                periodDetailModel.setAttFileBid(String.valueOf(perattPeriod.getFileBoId()));
                periodDetailModel.setId(perattPeriod.getId());
                periodDetailModel.setBeginDate(HRDateTimeUtils.format(perattPeriod.getPerAttBeginDate(), "yyyy-MM-dd"));
                periodDetailModel.setEndDate(HRDateTimeUtils.format(perattPeriod.getPerAttEndDate(), "yyyy-MM-dd"));
                // Stripping dashes turns yyyy-MM-dd into yyyyMMdd, giving labels such as
                // "Name(yyyyMMdd~yyyyMMdd)".
                String periodBegin = StringUtils.replace(periodDetailModel.getBeginDate(), "-", "");
                String periodEnd = StringUtils.replace(periodDetailModel.getEndDate(), "-", "");
                String periodName = perattPeriod.getPerAttPeriodName() + "(" + periodBegin +
                        "~"
                        + periodEnd + ")";
                periodDetailModel.setPeriod(periodName);
                periodDetailModel.setOriginalPeriodId(String.valueOf(perattPeriod.getAttPeriodId()));
                yearPeriod.add(periodDetailModel);
                // allYearPeriod is never sorted, so its first element is the first period accepted
                // in input order, not the newest one.
                allYearPeriod.addAll(yearPeriod);
                try {
                    // queryDate parses to midnight and is compared with begin 00:00:00 and end
                    // 23:59:59. A query on a period's last day therefore matches, and if several
                    // periods match, the last one visited wins.
                    if (nowTime <= HRDateTimeUtils.parseDate(periodDetailModel.getEndDate()
                            .concat(DAY_END_TIME)).getTime() && nowTime >= HRDateTimeUtils.parseDate(periodDetailModel.getBeginDate()
                            .concat(DAY_START_TIME)).getTime()) {
                        //获取当前期间
                        setCurrentPeriod(periodModel, currentPeriod, periodDetailModel);
                    }

                } catch (ParseException parseException) {
                    logger.error("getUserAllPeriods ParseException", parseException);
                }

            }
            // yyyy-MM-dd strings compare lexically in calendar order, so this sorts newest first.
            yearPeriod.sort((p1, p2) -> (p2.getBeginDate().compareTo(p1.getBeginDate())));

            periodYearModel.setAttList(yearPeriod);
            // Groups whose periods were all filtered out, for example all in the future, are left
            // out of the picker.
            if (yearPeriod.size() > 0) {
                periodList.add(periodYearModel);
            }
        }
        // Year keys are compared as strings, descending.
        periodList.sort((p1, p2) -> (p2.getYear().compareTo(p1.getYear())));
        // The fallback is used only when no period contains queryDate and at least one period was
        // accepted.
        if (HRStringUtils.isEmpty(periodModel.getCurPeriod()) && !CollectionUtils.isEmpty(allYearPeriod)) {
            //设置当前期间为第一期间
            setCurrentPeriod(periodModel, currentPeriod, allYearPeriod.get(0));
        }
        periodModel.setPeriodList(periodList);
        logger.info("periodDataInit {}", SerializationUtils.toJsonString(periodModel));
        data.put("event", "init");
        data.put("args", periodModel);
        data.put("timestamp", System.currentTimeMillis());
        customcontrol.setData(data);
        return currentPeriod;
    }

    /**
     * Copies fields into the caller's currentPeriod instead of replacing it, so the object
     * periodDataInit returns reflects the latest selection. It also sets the picker's selected
     * label and file bid.
     */
    private void setCurrentPeriod(PeriodModel periodModel, PeriodDetailModel currentPeriod,
                                  PeriodDetailModel periodDetailModel) {
        periodModel.setCurPeriod(periodDetailModel.getPeriod());
        periodModel.setAttFileBid(String.valueOf(periodDetailModel.getAttFileBid()));
        currentPeriod.setPeriod(periodDetailModel.getPeriod());
        currentPeriod.setId(periodDetailModel.getId());
        currentPeriod.setBeginDate(periodDetailModel.getBeginDate());
        currentPeriod.setEndDate(periodDetailModel.getEndDate());
        currentPeriod.setOriginalPeriodId(periodDetailModel.getOriginalPeriodId());
        currentPeriod.setAttFileBid(periodDetailModel.getAttFileBid());
    }

    /**
     * @Description：打开移动端页面
     */
    public MobileFormShowParameter getShowParameter(String formId, ShowType showType) {
        // Only the form id and show type are set; callers add any further parameters before
        // showing the form.
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(showType);
        return showParameter;
    }

    /**
     * @description 是否无任何权限
     */
    public boolean isNotHaveStaffAuthority(IFormView view, Map<String, String> archives, long schemeId) {
        // No access when the archive lacks a boid, the scheme id is 0, or the scheme has no home
        // configuration for workspace "A".
        boolean notExist = archives.get("boid") == null || schemeId == 0;
        if (!notExist) {
            MobileHomeConf mobileHomeConf = SchemaServiceHelper.getInstance().getSchemeForHome(schemeId, "A");
            if (mobileHomeConf == null) {
                notExist = true;
            }
        }

        // Swaps the normal panel for the no-authority panel; callers should stop building the page
        // when this returns true.
        if (notExist) {
            logger.info("mobilehome archives:{}", SerializationUtils.toJsonString(archives));
            view.setVisible(Boolean.FALSE, new String[]{"flexnormal"});
            view.setVisible(Boolean.TRUE, new String[]{"flexnoauthor"});
        }
        return notExist;
    }

    /***
     * 设置头部人员信息
     * @param attfileBoid 人员档案boid
     */
    public void setPersonLabInfo(Long attfileBoid, Label labName, Label labNumber, Label labPostAndOrg, Image imgHead) {
        // Looks up by file boid. When nothing is found, the method returns and leaves every
        // control unchanged.
        List<AttFileInfo> attFileInfos = WTCAttFileService.queryAttFileInfoByIds(Collections.singletonList(attfileBoid));
        AttFileInfo attFileAuth = CollectionUtils.isEmpty(attFileInfos) ? null : attFileInfos.get(0);
        if (attFileAuth == null) {
            return;
        }
        AttPerson attPerson = attFileAuth.getAttPerson();
        Assign assign = attFileAuth.getAssign();
        String name = attPerson.getName();
        String number = attPerson.getNumber();
        // "-" placeholders remain when there is no assignment, so the label reads "- · -".
        String adminOrg = "-";
        String post = "-";
        if (assign != null) {
            AttFileAuthBase position = assign.getPosition();
            logger.info("mobilehome.headerInfoAssignment.position:{}", position);
            AttFileAuthBase job = assign.getJob();
            logger.info("mobilehome.headerInfoAssignment.job:{}", job);
            adminOrg = assign.getAdminOrg().getName();
            // Position name first, then job name, else an empty string, which gives a label like "
            // · OrgName".
            post = position != null ? position.getName() : (job != null ? job.getName() : "");
        }
        logger.info("mobilehome.headerInfoAssignment.post:{}", post);
        Long boid = attPerson.getBoid();
        logger.info("mobilehome.headerInfoAssignment.boid:{}", boid);

        //获取人员BOID，通过HRPI服务查询人员基本信息
        Map<String, Object> personBaseInfo = HRPIMServiceImpl.getInstance().getPersonBaseInfo(boid);

        // 获取人员头像地址
        if (personBaseInfo != null && personBaseInfo.get("headsculpture") != null) {
            String headsculpture = personBaseInfo.get("headsculpture").toString();
            // The default avatar path is skipped, so the image control keeps its own picture.
            if (!HRStringUtils.isEmpty(headsculpture) && !"/images/pc/emotion/default_person_82_82.png".equals(headsculpture)) {
                imgHead.setUrl(HRImageUrlUtil.getImageFullUrl(headsculpture));
            }
        }

        labName.setText(name);
        labNumber.setText(number);
        // post becomes null only when a position or job exists but its name is null; then only the
        // org is shown.
        if (post == null) {
            labPostAndOrg.setText(adminOrg);
        } else {
            labPostAndOrg.setText(post + " · " + adminOrg);
        }
    }

    /***
     * 获取所有管理行政组织id
     * @return：List<Long>
     */
    public List<Long> getAllAdminOrgIdByPersonId(long personId) {
        // A person id of 0 yields an empty list without querying; otherwise returns the orgs the
        // person is in charge of at the current time.
        List<Long> allAdminOrgIdList = Lists.newArrayListWithExpectedSize(1);
        if (personId != 0) {
            //负责部门，管辖部门
            List<Long> adminOrgIdList = getAdminOrgIdByOwner(personId, new Date());
            if (WTCCollections.isNotEmpty(adminOrgIdList)) {
                allAdminOrgIdList.addAll(adminOrgIdList);
            }

        }
        return allAdminOrgIdList;
    }

    /***
     * 获取所有管理行政组织信息
     * @return：List<Map<String, Object>>
     */
    public List<Map<String, Object>> getAllAdminOrgIdByPersonIdPlus(long personId) {
        // Same as getAllAdminOrgIdByPersonId but returns the full charge records instead of ids.
        List<Map<String, Object>> allAdminOrgIdListPlus = Lists.newArrayListWithExpectedSize(1);
        if (personId != 0) {
            //负责部门，管辖部门
            List<Map<String, Object>> adminOrgIdByOwnerPlus = getAdminOrgIdByOwnerPlus(personId, new Date());
            if (WTCCollections.isNotEmpty(adminOrgIdByOwnerPlus)) {
                allAdminOrgIdListPlus.addAll(adminOrgIdByOwnerPlus);
            }
        }
        return allAdminOrgIdListPlus;
    }

    /***
     * 根据日期，获取负责部门
     */
    public List<Long> getAdminOrgIdByOwner(long personId, Date queryDate) {
        // Queries charge records for a single person at queryDate and drops agency charges. For
        // example, records {adminorg 10, isagencycharge false} and {adminorg 20, isagencycharge
        // true} give [10].
        if (personId != 0) {
            //负责部门，管辖部门
            Map<Long, List<Map<String, Object>>> adminOrgIdByOwnerMap = HRPIMServiceImpl.getInstance().queryChargeByPersonId(Collections.singletonList(personId), queryDate);
            if (WTCCollections.isNotEmpty(adminOrgIdByOwnerMap)) {
                List<Map<String, Object>> ownerAdminOrgIdList = adminOrgIdByOwnerMap.get(personId);
                if (WTCCollections.isNotEmpty(ownerAdminOrgIdList)) {
                    //orgOwner adminOrg排除到代理负责部门，剩下的即为负责部门
                    return ownerAdminOrgIdList.stream().filter(adminOrg -> !((Boolean) adminOrg.get("isagencycharge"))).map(adminOrg -> (Long) adminOrg.get("adminorg")).collect(Collectors.toList());
                }
            }
        }
        // A fresh mutable list is returned when there is nothing, so callers may add to it.
        return new ArrayList<>(10);
    }

    /***
     * 根据日期，获取负责部门
     */
    public List<Map<String, Object>> getAdminOrgIdByOwnerPlus(long personId, Date queryDate) {
        // Keeps each whole non-agency charge record rather than just its adminorg id.
        List<Map<String, Object>> resultList = new ArrayList<>(16);
        if (personId != 0) {
            //负责部门，管辖部门
            Map<Long, List<Map<String, Object>>> adminOrgIdByOwnerMap = HRPIMServiceImpl.getInstance().queryChargeByPersonId(Collections.singletonList(personId), queryDate);
            if (WTCCollections.isNotEmpty(adminOrgIdByOwnerMap)) {
                List<Map<String, Object>> ownerAdminOrgIdList = adminOrgIdByOwnerMap.get(personId);
                if (WTCCollections.isNotEmpty(ownerAdminOrgIdList)) {
                    //orgOwner adminOrg排除掉代理负责部门，剩下的即为负责部门
                    for (Map<String, Object> adminOrg : ownerAdminOrgIdList) {
                        if (!((Boolean) adminOrg.get("isagencycharge"))) {
                            resultList.add(adminOrg);
                        }
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * For each person key, reads the relation records stored under person.toString(). A record
     * counts when enddate is null or later than lastDate. Full-time posts are marked true and
     * part-time posts false in positionIdMap, and the id is appended to ids. The same position
     * seen twice is overwritten in the map and duplicated in ids.
     */
    private void getIdsAndPositonType(List<Long> ids, Map<Long, Boolean> positionIdMap, List<Object> personList, Map<String, List<Map<String, Object>>> dataMap) {
        Date lastDate = WTSSDateUtils.getLastDate();
        for (Object person : personList) {
            List<Map<String, Object>> dataList = dataMap.get(person.toString());
            if (dataList == null) {
                continue;
            }
            logger.info("isHaveTeamAuthority listEmpOrgRelGroup dataList:{}", dataList);
            for (Map<String, Object> data : dataList) {
                Date endDate = (Date) data.get("enddate");
                Object posType = data.get("postype");
                // posType is matched against localized resource text, so only records whose type
                // text equals that loaded string are counted.
                boolean isFullPosition = ((endDate == null || lastDate.before(endDate)) && ResManager.loadKDString("全职任职", "MobileBillPageBusiness_3", "wtc-wtss-business", new Object[0]).equals(posType));
                boolean isPartPositon = ((endDate == null || lastDate.before(endDate)) && ResManager.loadKDString("兼职任职", "MobileBillPageBusiness_4", "wtc-wtss-business", new Object[0]).equals(posType));
                Object position = data.get("position_id");
                if (isFullPosition) {
                    if (position != null) {
                        positionIdMap.put(Long.parseLong(position.toString()), true);
                        ids.add(Long.parseLong(position.toString()));
                    }
                } else if (isPartPositon) {
                    if (position != null) {
                        positionIdMap.put(Long.parseLong(position.toString()), false);
                        ids.add(Long.parseLong(position.toString()));
                    }

                }
            }
        }
    }

    /***
     * 校验日期范围，决定是否显示涉及的报表
     * @param type              统计类型
     * @param id                所属部门id
     */
    public boolean checkDates(Boolean showErr, String type, IFormView view, AttStatisticQueryParam attStatisticQueryParam, Tuple<Date, Date> tupleDate, Long id) {
        // Mutates the caller's query parameter by setting the org id before delegating, so the
        // parameter keeps this id afterwards.
        attStatisticQueryParam.setAffiliateAdminOrgId(id);
        return checkDate(showErr, type, view, attStatisticQueryParam, tupleDate);
    }

    /***
     * 校验日期范围，决定是否显示涉及的报表
     * @param type                  统计类型
     */
    public boolean checkDate(boolean showErr, String type, IFormView view, AttStatisticQueryParam attStatisticQueryParam, Tuple<Date, Date> tupleDate) {
        // Reads the charge records stored for the affiliate org id. An empty or missing entry
        // returns false without showing any notification.
        Long affiliateAdminOrgId = attStatisticQueryParam.getAffiliateAdminOrgId();
        Map<Long, List<Map<String, Object>>> adminOrgIdByPersonIdPlusMap = attStatisticQueryParam.getAdminOrgIdByPersonIdPlusMap();
        List<Map<String, Object>> adminOrgIdByPersonIdPlus = adminOrgIdByPersonIdPlusMap.get(affiliateAdminOrgId);
        if (logger.isInfoEnabled()) {
            logger.info("kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageBusiness.adminOrgIdByPersonIdPlus {}, key:{},value:{}",
                    JSON.toJSONString(adminOrgIdByPersonIdPlus), tupleDate.getKey(), tupleDate.getValue());
        }
        if (WTCCollections.isEmpty(adminOrgIdByPersonIdPlus)) {
            return false;
        }
        Boolean checked = false;
        for (Map<String, Object> entry : adminOrgIdByPersonIdPlus) {
            Date effDt = null;
            Date leFfDt = null;
            // A parse failure is logged and leaves the dates null, and doCheck treats null dates
            // as no match for that record.
            try {
                effDt = WTCDateUtils.parseDate((String) entry.get("effdt"), "yyyy-MM-dd HH:mm:ss");
                leFfDt = WTCDateUtils.parseDate((String) entry.get("leffdt"), "yyyy-MM-dd HH:mm:ss");
            } catch (ParseException e) {
                if (logger.isInfoEnabled()) {
                    logger.info("kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageBusiness.checkDate ", e);
                }
            }
            Date stDt = tupleDate.getKey();
            Date endDt = tupleDate.getValue();
            // checked only ever turns true, so one matching record is enough for the method to
            // return true.
            checked = doCheck(type, checked, effDt, leFfDt, stDt, endDt);
        }
        // The notification is shown only when no record matched and showErr is set.
        if (!checked && showErr) {
            view.showErrorNotification(ResManager.loadKDString("查询范围内没有负责的部门，暂时无法查询到日统计、期间统计数据或定额统计的相关数据，请更换查询时间或统计类型。"
                    , "MobileHomePageBusiness_1", "wtc-wtss-business", new Object[0]));
        }
        return checked;
    }

    /**
     * An unknown type returns checked unchanged. DAILY needs the whole query range to lie inside
     * the record's effective range. PERIOD and QUOTA need only an overlap. With an effective range
     * of days 1–10 and a query of days 5–15, DAILY fails and PERIOD passes.
     */
    private boolean doCheck(String type, Boolean checked, Date effDt, Date leFfDt, Date stDt, Date endDt) {
        StaTypeEnum staTypeEnum = StaTypeEnum.getStaTypeEnum(type);
        if (null == staTypeEnum) {
            return checked;
        }
        switch (staTypeEnum) {
            case DAILY:
                if (null != effDt && null != leFfDt && null != stDt && null != endDt) {
                    if (stDt.compareTo(effDt) >= 0 && endDt.compareTo(leFfDt) <= 0) {
                        checked = true;
                    }
                }
                break;
            case PERIOD:
            case QUOTA:
                if (null != effDt && null != leFfDt && null != stDt && null != endDt) {
                    if (leFfDt.getTime() >= stDt.getTime() && effDt.getTime() <= endDt.getTime()) {
                        checked = true;
                    }
                }
                break;
            default:
                break;
        }
        return checked;
    }
}
