/*
 * Builds the mobile bill list for one person and for a team view. It turns a bill type number (1
 * to 5), a status list, a date range and a name search into a list of QFilter conditions, then
 * counts and loads one page of bills and reshapes them into AuditBillModel rows. queryBills and
 * countBills go through doQuery, which first offers the query to BillReplaceExtPlugin extensions
 * and otherwise falls back to getBillDynamicData; queryBillsForTeamHome takes its own path with no
 * plugin step. Both paths take entity keys and select lists from QUERY_PARAMS, date conditions
 * from getDateFilter, and permission conditions built from data rules, permitted organisations and
 * the form view rights from getFormRights or getFormRightsForOther. Public helpers also parse time
 * range codes and status strings, check the date span allowed by system parameters, and report
 * which bill types the user may see, all on one stateless singleton reached through getInstance.
 */
package kd.wtc.wtss.business.servicehelper.mobile;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.ORMHint;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtbs.common.enums.WTCBillType;
import kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin;
import kd.sdk.wtc.wtss.business.homepage.MobileBillListDto;
import kd.sdk.wtc.wtss.business.homepage.OnFilterMobileBillListEvent;
import kd.sdk.wtc.wtss.business.homepage.OnQueryMobileBillListEvent;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.ImmutableMap;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.NumberUtils;
import kd.wtc.wtss.common.dto.mobilebill.AuditBillModel;

public class MobileBillPageBusiness {
    private static final Log logger = LogFactory.getLog(MobileBillPageBusiness.class);

    /**
     * Maps each bill type number to its self-service entity key, its other-person entity key and
     * the comma-separated select list, and is built once at class load. It can use the key
     * constants declared below it because they are compile-time string constants, which Java
     * inlines.
     */
    private static final Map<Integer, Map<String, Object>> QUERY_PARAMS = getQueryParams();
    private static final String SELF_BILL_KEY = "selfBillKey";
    private static final String OTHER_BILL_KEY = "otherBillKey";
    private static final String SELECT_PROPERTIES = "selectProperties";
    /**
     * Status code that, found anywhere in the string given to getAuditStatusChoose, makes it
     * return null, so no status filter is applied.
     */
    private static final String ALL_STATUS = "H";

    /**
     * Field keys read by getBoList; every bill type except 1 reads its dates from startdate,
     * enddate and submitdate.
     */
    private static final String STARTDATE = "startdate";
    private static final String ENDDATE = "enddate";
    /**
     * Type 1 keeps its start and end in sdate and edate and its submit time in applydate, and
     * getDateFilter also tests sdate and edate for that type.
     */
    private static final String SDATE = "sdate";
    private static final String EDATE = "edate";
    private static final String SUBMITDATE = "submitdate";
    private static final String APPLYDATE = "applydate";
    /**
     * Immutable lookup from WTCBillType to the self-service entity key, holding four types; type 5
     * has no entry, so a lookup for it gives null.
     */
    public static final Map<WTCBillType, String> SELF_BILL_MAP = getSelfBillMap();

    /**
     * Private, so callers can only reach the single instance held by the nested Instance class.
     */
    private MobileBillPageBusiness() {
    }

    /**
     * Returns the holder's instance, which the JVM creates when Instance is first initialised,
     * with class-init locking, on the first call.
     */
    public static MobileBillPageBusiness getInstance() {
        return MobileBillPageBusiness.Instance.INSTANCE;
    }

    /**
     * Kept for older callers; it forwards with the application id fixed to wtss.
     */
    @Deprecated
    public Map<String, Object> queryBills(Long userId, Long personId, Long orgId,List<String> billStatus, Date[] searchDate, int billType, String searchContent, int pageStart, int pageSize) {
        return queryBills(userId, personId, orgId, billStatus, searchDate, billType, searchContent, pageStart, pageSize, "wtss");
    }

    /**
     * 移动端单据页面 id，billstatus,billtype,creator,personid,submitdate,enddate,startdate,applytyperadio,isChange
     * @param userId 用户id
     * @param personId 人员id
     * @param orgId 首选BU组织id
     * @param billStatus 查询的单据状态
     * @param searchDate 查询的时间范围
     * @param billType 单据类型: 1-出差, 2-请假, 3-加班
     * @param searchContent 模糊查询内容
     * @param pageStart 分页起点行
     * @param pageSize 页大小
     * @param appId 应用标识
     * @return Map<String ,Object> 数据和总数
     */
    public Map<String, Object> queryBills(Long userId, Long personId, Long orgId,List<String> billStatus, Date[] searchDate, int billType, String searchContent, int pageStart, int pageSize, String appId) {
        // The date array is written out as JSON because Date[] has no readable toString.
        logger.info("mobilehome querybills userId:{} personId:{} billStatus:{} searchDate:{}", userId, personId, billStatus, SerializationUtils.toJsonString(searchDate));
        // Passing false asks doQuery for both the total and the converted page of rows.
        Tuple<Integer, List<MobileBillListModelBo>> res = doQuery(userId, personId, orgId,billStatus, searchDate, billType, searchContent, pageStart, pageSize, appId, false);
        // The key of the tuple is the total across all pages, not the size of the returned page.
        int rowCount = res.getKey();
        List<AuditBillModel> auditBillModels = new ArrayList<>(16);
        //封装请假 加班 出差的数据
        if (billType == 2 || billType == 3 || billType == 1) {
            auditBillModels = getBillData(res.getValue(), billType);
        } else if (billType == 4) {
            auditBillModels = getWtpmBillData(res.getValue());
        } else if (billType == 5) {
            auditBillModels = getWtsBillData(res.getValue());
        }
        // The result map holds exactly the keys total and data, which the calling pages read by
        // name.
        Map<String, Object> returnMap = new HashMap<>(2);
        returnMap.put("total", rowCount);
        returnMap.put("data", auditBillModels);
        return returnMap;
    }

    /**
     * Runs the same query as queryBills with onlyCount set to true, so no page is loaded or
     * converted. pageStart and pageSize are still handed to the plugin event.
     */
    public Integer countBills(Long userId, Long personId, Long orgId,List<String> billStatus, Date[] searchDate, int billType, String searchContent, int pageStart, int pageSize, String appId) {
        logger.info("mobilehome.countBills:userId:{} personId:{} billStatus:{} searchDate:{}", userId, personId, billStatus, SerializationUtils.toJsonString(searchDate));
        Tuple<Integer, List<MobileBillListModelBo>> res = doQuery(userId, personId, orgId,billStatus, searchDate, billType, searchContent, pageStart, pageSize, appId, true);
        return res.getKey();
    }

    private Tuple<Integer, List<MobileBillListModelBo>> doQuery(Long userId, Long personId, Long orgId,List<String> billStatus, Date[] searchDate, int billType, String searchContent, int pageStart, int pageSize, String appId, boolean onlyCount) {
        // A row qualifies when the user created it or when it is filed for the person. The and
        // calls below discard their return value, so they rely on extending personFilter itself
        // with the organisation and file-level exclusions.
        QFilter creatorFilter = new QFilter("creator", "=", userId);
        QFilter personIdFilter = new QFilter("personid", "=", personId);
        QFilter personFilter = creatorFilter.or(personIdFilter);
        if (orgId != null) {
            personFilter.and(new QFilter("org", "=", orgId));
        }
        // May be null; then no file-level exclusion is attached for this person.
        QFilter excludeDepartFileFilter = BillCommonService.getInstance().getExcludeAttFileLevelFilter(null, personId, "attfile");
        if (excludeDepartFileFilter != null) {
            personFilter.and(excludeDepartFileFilter);
        }

        QFilter auditStatusFilter = null;
        // A null or empty status list adds no status condition, which is also what
        // getAuditStatusChoose produces for the all-status code.
        if (!CollectionUtils.isEmpty(billStatus)) {
            auditStatusFilter = new QFilter("billstatus", "in", billStatus);
        }

        // The event carries every search input so an extension can answer the query on its own.
        // The status list is copied so a plugin cannot change the caller's list.
        OnQueryMobileBillListEvent.Builder builder = new OnQueryMobileBillListEvent.Builder()
                .setAppId(appId)
                .setAttPersonId(personId)
                .setBillType(BillCommonService.getInstance().BILL_TYPE_MAP_WTSS.get(billType))
                .setSearchBillStatus(CollectionUtils.isEmpty(billStatus) ? new ArrayList<>() : new ArrayList<>(billStatus))
                .setOrgId(orgId)
                .setPageSize(pageSize)
                .setPageStart(pageStart)
                .setUserId(userId)
                .setSearchPersonName(searchContent)
                .setOnlyCount(onlyCount);
        // The dates are cloned before they go on the event, so a plugin that changes them does not
        // alter the caller's array. A one-element array sets only the start date.
        if (searchDate != null && searchDate.length > 0) {
            if (searchDate[0] != null) {
                builder.setSearchStartDate((Date) searchDate[0].clone());
            }
            if (searchDate.length > 1) {
                builder.setSearchEndDate((Date) searchDate[1].clone());
            }
        }
        final OnQueryMobileBillListEvent event = builder.build();
        // invokeReplace hands the event to registered extensions. A row count of -1 or less
        // afterwards means no extension answered, and the built-in query runs.
        final WTCPluginProxy<BillReplaceExtPlugin> pluginProxy = WTCPluginProxyFactory.create(BillReplaceExtPlugin.class, "kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin");
        pluginProxy.invokeReplace(plugin -> plugin.onQueryMobileBillList(event));
        Integer rowCount;
        List<MobileBillListModelBo> boList;
        // The plugin result wins: its row count is used as is, and its MobileBillListDto array
        // goes through the DTO overload of getBoList. The person, status and date filters built
        // above play no part on this path.
        if (event.getRowCount() > -1) {
            rowCount = event.getRowCount();
            boList = onlyCount ?  new ArrayList<>() : getBoList(event.getBillData());
        } else { // 查询动态表单，封装bo
            // Fallback: query the bill entity directly. With onlyCount the returned data array is
            // empty and conversion is skipped.
            Map<String, Object> billMap = getBillDynamicData(personFilter, auditStatusFilter, searchDate, searchContent, billType, pageStart, pageSize, appId, personId, onlyCount);
            // For a bill type missing from QUERY_PARAMS the returned map is empty, so both total
            // and data are absent.
            rowCount = (Integer) billMap.get("total");
            boList = onlyCount ? new ArrayList<>() : getBoList((DynamicObject[]) billMap.get("data"), billType);
        }
        return new Tuple<>(rowCount, boList);
    }


    /**
     * Team view of bills across people. The caller passes no user or person, so which rows are
     * visible depends only on the permission filter from getAuthFilterForTeamHome. Results are
     * shaped into AuditBillModel rows the same way as in queryBills.
     */
    public Map<String, Object> queryBillsForTeamHome( List<String> billStatus, Date[] searchDate, int billType, String searchContent, int pageStart, int pageSize, String appId) {
        logger.info("mobilehome querybills  billStatus:{} searchDate:{}", billStatus, SerializationUtils.toJsonString(searchDate));
        Tuple<Integer, List<MobileBillListModelBo>> res = doQueryForTeamHome(billStatus, searchDate, billType, searchContent, pageStart, pageSize, appId);
        int rowCount = res.getKey();
        List<AuditBillModel> auditBillModels = new ArrayList<>(16);
        //封装请假 加班 出差的数据
        if (billType == 2 || billType == 3 || billType == 1) {
            auditBillModels = getBillData(res.getValue(), billType);
        } else if (billType == 4) {
            auditBillModels = getWtpmBillData(res.getValue());
        } else if (billType == 5) {
            auditBillModels = getWtsBillData(res.getValue());
        }
        Map<String, Object> returnMap = new HashMap<>(2);
        returnMap.put("total", rowCount);
        returnMap.put("data", auditBillModels);
        return returnMap;
    }

    /**
     * Unlike doQuery, this path consults no plugin, always loads the page and has no count-only
     * mode.
     */
    private Tuple<Integer, List<MobileBillListModelBo>> doQueryForTeamHome(List<String> billStatus, Date[] searchDate, int billType, String searchContent, int pageStart, int pageSize, String appId) {
        QFilter auditStatusFilter = null;
        if (!CollectionUtils.isEmpty(billStatus)) {
            auditStatusFilter = new QFilter("billstatus", "in", billStatus);
        }
        Map<String, Object> billMap = getBillDynamicDataForTeamHome(auditStatusFilter, searchDate, searchContent, billType, pageStart, pageSize, appId);
        Integer rowCount = (Integer) billMap.get("total");
        List<MobileBillListModelBo> boList = getBoList((DynamicObject[]) billMap.get("data"), billType);
        return new Tuple<>(rowCount, boList);
    }

    private Map<String, Object> getBillDynamicDataForTeamHome(QFilter auditstatusFilter, Date[] searchDate, String searchContent, int billType, int pageStart, int pageSize, String appId) {
        // Bill types outside 1 to 5 have no entry, and the empty map makes the caller read null
        // for both total and data.
        Map<String, Object> params = QUERY_PARAMS.get(billType);
        if (MapUtils.isEmpty(params)) {
            return Maps.newHashMap();
        }
        String selfBill = (String) params.get(SELF_BILL_KEY);
        String otherBill = (String) params.get(OTHER_BILL_KEY);
        String properties = (String) params.get(SELECT_PROPERTIES);

        // Null when no search date is given, and that null is still added to the list below.
        QFilter dateFilter = this.getDateFilter(billType, searchDate);
        // Leaves out rows whose person id is 0.
        QFilter attPersonFilter = new QFilter("personid", "!=", 0);
        // The file-level exclusion is computed for the id returned by BillUnifyService.getUserId,
        // not for a person passed by the caller.
        Long currAttPersonId = BillUnifyService.getUserId();
        QFilter excludeDepartFileFilter = BillCommonService.getInstance().getExcludeAttFileLevelFilter(null, currAttPersonId, "attfile");
        if (null != excludeDepartFileFilter) {
            attPersonFilter.and(excludeDepartFileFilter);
        }
        logger.info("excludeDepartFileFilter:{}", excludeDepartFileFilter);
        // The list may hold null entries, since the status, date and permission filters can each
        // be null.
        List<QFilter> filters = Lists.newArrayList();
        filters.add(auditstatusFilter);
        filters.add(dateFilter);
        filters.add(attPersonFilter);
        // Type-specific conditions from WTCBillChangeEnum: types 1 and 3 require the flag to be
        // true and type 2 requires it to be false. This path adds no such condition for types 4
        // and 5.
        if (billType == 1) {
            QFilter newBillFilter = new QFilter(WTCBillChangeEnum.BUSTRIP.getFILTER(), "=", Boolean.TRUE);
            filters.add(newBillFilter);
        } else if (billType == 2) {
            QFilter haveChangeFilter = new QFilter(WTCBillChangeEnum.VACATION.getFILTER(), "=", Boolean.FALSE);
            filters.add(haveChangeFilter);

            // 不在主页显示的批量请假单仅主动申请可见
            Tuple<QFilter, Boolean> batchBillFilterTuple = BatchBillUnifyService.getInstance().
                    addBatchVaShowFilter(BatchBillUnifyService::batchVaIsShowInList, BatchBillUnifyService::batchVaShowBillStatus);
            // When the tuple's Boolean is true, self and other applications stay visible and the
            // batch condition is ORed in. When it is false, only the batch condition applies. A
            // null tuple adds nothing.
            if (batchBillFilterTuple != null) {
                if (batchBillFilterTuple.getValue()) {
                    QFilter batchBillFilter = new QFilter("applytyperadio", "in", Lists.newArrayList(BillApplyTypeEnum.SELF.getCode(), BillApplyTypeEnum.OTHER.getCode()));
                    filters.add(batchBillFilter.or(batchBillFilterTuple.getKey()));
                } else {
                    filters.add(batchBillFilterTuple.getKey());
                }
            }
        } else if (billType == 3) {
            QFilter newBillFilter = new QFilter(WTCBillChangeEnum.OTAPPLY.getFILTER(), "=", Boolean.TRUE);
            filters.add(newBillFilter);
        }

        if(!StringUtils.isEmpty(searchContent)) {
            // Substring match on the person name; for example, the search "an" becomes the pattern
            // %an%.
            QFilter personNameFilter = new QFilter("personid.name", "like", "%" + searchContent + "%");
            filters.add(personNameFilter);
        }
        // Added last. It can be null when the chosen side has neither a data rule nor an
        // organisation restriction.
        QFilter authFilter = getAuthFilterForTeamHome( appId, selfBill, otherBill);
        filters.add(authFilter);

        logger.info("authFilter:{}", authFilter);
        logger.info("filters:{}", filters);
        Long time=System.currentTimeMillis();

        Map<String, Object> returnMap = new HashMap<>(2);
        int dataCount;
        // Type 4 entities are counted through ORM.count in countSupSignBill. The other types count
        // ids over a data set built from the same filter array.
        if("wtpm_supsignself".equals(selfBill)){
            dataCount = countSupSignBill(selfBill, filters);
        }else{
            dataCount = new HRBaseServiceHelper(selfBill).queryDataSet("queryCount", "id", filters.toArray(new QFilter[]{})).count("id", true);
        }
        logger.info("dataCount take time :{}", System.currentTimeMillis()-time);

        time=System.currentTimeMillis();
        // Loads one page sorted by newest modifytime first, using the same filters as the count,
        // so the total and the page describe the same rows.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(
                selfBill,
                properties,
                filters.toArray(new QFilter[]{}),
                "modifytime" + " " + "DESC", pageStart, pageSize);
        logger.info("BusinessDataServiceHelper.load take time :{}", System.currentTimeMillis()-time);
        returnMap.put("total", dataCount);
        returnMap.put("data", dynamicObjects);
        return returnMap;
    }

    /**
     * Builds the self and the other permission filter the same way: a data rule condition plus,
     * when the user lacks all-organisation rights, an org in condition over the permitted
     * organisations. Each side is the AND of the two, or whichever one exists, or null. Only one
     * side is returned.
     */
    private QFilter getAuthFilterForTeamHome(String appId, String selfBill, String otherBill) {
        QFilter selfDataRuleFilter = PermissionServiceHelper.getDataRule(RequestContext.get().getCurrUserId(), appId, selfBill, "47150e89000000ac");
        HasPermOrgResult selfPermOrgResult = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(appId, selfBill);
        QFilter selfApplyOrgQFilter = null;
        // No organisation condition is added when the result is null, grants all organisations, or
        // lists none.
        if (selfPermOrgResult != null && !selfPermOrgResult.hasAllOrgPerm() && CollectionUtils.isNotEmpty(selfPermOrgResult.getHasPermOrgs())) {
            selfApplyOrgQFilter = new QFilter("org", "in", selfPermOrgResult.getHasPermOrgs());
        }

        QFilter selfApplyQFilter;
        if (selfDataRuleFilter != null && selfApplyOrgQFilter != null) {
            // The org condition is attached to the data rule filter object itself, and that object
            // becomes the self side.
            selfApplyQFilter = selfDataRuleFilter.and(selfApplyOrgQFilter);
        } else if (selfDataRuleFilter != null) {
            selfApplyQFilter = selfDataRuleFilter;
        } else {
            selfApplyQFilter = selfApplyOrgQFilter;
        }

        // For type 4, the other-person form takes its data rule from a separate query
        // configuration key, while its organisations still come from otherBill.
        String dataRule2QueryKey = otherBill;
        if("wtpm_supsignpc".equals(otherBill)){
            dataRule2QueryKey = "wtpm_supsignpcqueryconf";
        }
        QFilter otherApplyDataRuleFilter = PermissionServiceHelper.getDataRule(RequestContext.get().getCurrUserId(), appId, dataRule2QueryKey, "47150e89000000ac");

        HasPermOrgResult otherPermOrgResult = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(appId, otherBill);
        QFilter otherApplyOrgQFilter = null;
        if (otherPermOrgResult != null && !otherPermOrgResult.hasAllOrgPerm() && CollectionUtils.isNotEmpty(otherPermOrgResult.getHasPermOrgs())) {
            otherApplyOrgQFilter = new QFilter("org", "in", otherPermOrgResult.getHasPermOrgs());
        }

        QFilter otherApplyQFilter;
        if (otherApplyDataRuleFilter != null && otherApplyOrgQFilter != null) {
            otherApplyQFilter = otherApplyDataRuleFilter.and(otherApplyOrgQFilter);
        } else if (otherApplyDataRuleFilter != null) {
            otherApplyQFilter = otherApplyDataRuleFilter;
        } else {
            otherApplyQFilter = otherApplyOrgQFilter;
        }

        // Rights come from getFormRightsForOther, which checks every form under appId. The other
        // side takes priority: when that form is viewable the self side is not used at all.
        Map<String, Boolean> formRights = getInstance().getFormRightsForOther(appId);
        QFilter authFilter;
        if(Boolean.TRUE.equals(formRights.get(otherBill))){
            authFilter = otherApplyQFilter;
        } else if(Boolean.TRUE.equals(formRights.get(selfBill))){
            authFilter = selfApplyQFilter;
        } else{
            // Fallback when neither form is viewable: only rows whose applytyperadio is neither 0
            // nor 1 remain.
            authFilter = new QFilter("applytyperadio", "!=", "0").and(new QFilter("applytyperadio", "!=", "1"));
        }
        return authFilter;
    }

    /**
     * Converts the BOs of types 1 to 3. Start and end are formatted with the user's date pattern,
     * and the submit date with the user's time zone and format.
     */
    private List<AuditBillModel> getBillData(List<MobileBillListModelBo> bills, int billType) {
        List<AuditBillModel> auditBillModels = new ArrayList<>(16);
        if (CollectionUtils.isNotEmpty(bills)) {
            SimpleDateFormat dateFormat = WTCInteDateUtil.getUserSimpleDateFormat();
            for (MobileBillListModelBo bill : bills) {
                AuditBillModel auditBillModel = new AuditBillModel();
                auditBillModel.setId(bill.getId());
                auditBillModel.setBillType(billType);
                auditBillModel.setBillStatus(bill.getBillStatus());
                auditBillModel.setSubmitDate(WTCInteDateUtil.formatByUserTzAndFmt(bill.getSubmitDate()));
                // Start and end are taken from the loaded fields for these types and are formatted
                // without a null check.
                auditBillModel.setStartTime(dateFormat.format(bill.getStartDate()));
                auditBillModel.setEndTime(dateFormat.format(bill.getEndDate()));
                auditBillModel.setModifytime(bill.getModifyTime());
                auditBillModel.setApplyType(getApplyType(bill));
                auditBillModel.setPersonId(bill.getPersonId());
                // A missing name is shown as ***, and the title below is built from that shown
                // value.
                auditBillModel.setPersonName(bill.getPersonName() == null ? "***" : bill.getPersonName());
                auditBillModel.setCreatorid(bill.getCreatorId());
                auditBillModel.setChange(bill.isChange());
                // Set last because getTitleString reads the person name, bill type and change flag
                // that were set above.
                auditBillModel.setBillTitle(this.getTitleString(auditBillModel));
                auditBillModels.add(auditBillModel);
            }
        }
        return auditBillModels;
    }

    /**
     * Converts type 4 BOs. Start and end are the earliest and latest signdate among the entry
     * rows, unless the BO already carries dates, as plugin rows do.
     */
    private List<AuditBillModel> getWtpmBillData(List<MobileBillListModelBo> bills) {
        List<AuditBillModel> auditBillModels = new ArrayList<>(16);
        if (CollectionUtils.isNotEmpty(bills)) {
            SimpleDateFormat simpleDateFormat = WTCInteDateUtil.getUserSimpleDateFormat();
            for (MobileBillListModelBo bill : bills) {
                AuditBillModel auditBillModel = new AuditBillModel();
                auditBillModel.setId(bill.getId());
                auditBillModel.setBillType(4);
                auditBillModel.setBillStatus(bill.getBillStatus());
                auditBillModel.setSubmitDate(WTCInteDateUtil.formatByUserTzAndFmt(bill.getSubmitDate()));
                auditBillModel.setModifytime(bill.getModifyTime());
                auditBillModel.setApplyType(getApplyType(bill));
                auditBillModel.setPersonId(bill.getPersonId());
                auditBillModel.setPersonName(bill.getPersonName() == null ? "***" : bill.getPersonName());
                auditBillModel.setCreatorid(bill.getCreatorId());
                auditBillModel.setChange(bill.isChange());
                auditBillModel.setBillTitle(this.getTitleString(auditBillModel));
                DynamicObjectCollection dynamicObjectCollection = bill.getEntryEntity();
                // Plugin rows have no entry rows and keep their own dates. Otherwise the first row
                // seeds both dates, and a bill with no entry rows gets no times.
                Date startDate = bill.getStartDate();
                Date endDate = bill.getEndDate();
                // Example: no BO dates and entry dates on the 12th, 3rd and 20th. The 12th seeds
                // both ends, the 3rd lowers the start and the 20th raises the end, giving the 3rd
                // to the 20th.
                for(DynamicObject signEntity : dynamicObjectCollection == null ? new DynamicObjectCollection() : dynamicObjectCollection) {
                    Date signDate = signEntity.getDate("signdate");
                    if(startDate == null) {
                        startDate =  signDate;
                        endDate = signDate;
                    } else if (signDate.before(startDate)){
                        startDate =  signDate;
                    } else if (signDate.after(endDate)){
                        endDate =  signDate;
                    }
                }

                // A bill with neither BO dates nor entry rows gets null start and end times
                // instead of formatted text.
                auditBillModel.setStartTime(startDate == null ? null : simpleDateFormat.format(startDate));
                auditBillModel.setEndTime(endDate == null ? null : simpleDateFormat.format(endDate));
                auditBillModels.add(auditBillModel);
            }
        }
        return auditBillModels;
    }

    /**
     * Converts type 5 BOs the same way as getWtpmBillData but reads swdate from the entry rows.
     * The change flag is not set here, so the title comes from whatever default AuditBillModel
     * holds.
     */
    private List<AuditBillModel> getWtsBillData(List<MobileBillListModelBo> bills) {
        List<AuditBillModel> auditBillModels = new ArrayList<>(16);
        if (CollectionUtils.isNotEmpty(bills)) {
            SimpleDateFormat dateFormat = WTCInteDateUtil.getUserSimpleDateFormat();
            for (MobileBillListModelBo bill : bills) {
                AuditBillModel auditBillModel = new AuditBillModel();
                auditBillModel.setId(bill.getId());
                auditBillModel.setBillType(5);
                auditBillModel.setBillStatus(bill.getBillStatus());
                auditBillModel.setSubmitDate(WTCInteDateUtil.formatByUserTzAndFmt(bill.getSubmitDate()));
                auditBillModel.setModifytime(bill.getModifyTime());
                auditBillModel.setApplyType(getApplyType(bill));
                auditBillModel.setPersonId(bill.getPersonId());
                auditBillModel.setPersonName(bill.getPersonName() == null ? "***" : bill.getPersonName());
                auditBillModel.setCreatorid(bill.getCreatorId());
                auditBillModel.setBillTitle(this.getTitleString(auditBillModel));
                DynamicObjectCollection dynamicObjectCollection = bill.getEntryEntity();
                Date startDate = bill.getStartDate();
                Date endDate = bill.getEndDate();
                // A null entry collection is replaced by an empty one, so the loop is skipped and
                // the BO dates are kept.
                for(DynamicObject signEntity : dynamicObjectCollection == null ? new DynamicObjectCollection() : dynamicObjectCollection) {
                    Date signDate = signEntity.getDate("swdate");
                    if(startDate == null) {
                        startDate =  signDate;
                        endDate = signDate;
                    } else if (signDate.before(startDate)){
                        startDate =  signDate;
                    } else if (signDate.after(endDate)){
                        endDate =  signDate;
                    }
                }
                auditBillModel.setStartTime(startDate == null ? null : dateFormat.format(startDate));
                auditBillModel.setEndTime(endDate == null ? null : dateFormat.format(endDate));
                auditBillModels.add(auditBillModel);
            }
        }
        return auditBillModels;
    }

    /**
     * The personal query behind doQuery. It has the same shape as the team-home version but starts
     * from the caller's person filter, adds a change-flag condition for type 4, and uses
     * getAuthFilter with the person id. With onlyCount the count still runs but no rows are
     * loaded.
     */
    private Map<String, Object> getBillDynamicData(QFilter personFilter, QFilter auditstatusFilter, Date[] searchDate, String searchContent, int billType, int pageStart, int pageSize, String appId, Long personId, boolean onlyCount) {
        Map<String, Object> params = QUERY_PARAMS.get(billType);
        if (MapUtils.isEmpty(params)) {
            return Maps.newHashMap();
        }
        String selfBill = (String) params.get(SELF_BILL_KEY);
        String otherBill = (String) params.get(OTHER_BILL_KEY);
        String properties = (String) params.get(SELECT_PROPERTIES);
        QFilter dateFilter = this.getDateFilter(billType, searchDate);
        QFilter attPersonFilter = new QFilter("personid", "!=", 0);
        List<QFilter> filters = Lists.newArrayList();
        // The status and date filters may be null and are added as they are.
        filters.add(personFilter);
        filters.add(auditstatusFilter);
        filters.add(dateFilter);
        filters.add(attPersonFilter);
        if (billType == 1) {
            QFilter newBillFilter = new QFilter(WTCBillChangeEnum.BUSTRIP.getFILTER(), "=", Boolean.TRUE);
            filters.add(newBillFilter);
        } else if (billType == 2) {
            QFilter haveChangeFilter = new QFilter(WTCBillChangeEnum.VACATION.getFILTER(), "=", Boolean.FALSE);
            filters.add(haveChangeFilter);

            // 不在主页显示的批量请假单仅主动申请可见
            Tuple<QFilter, Boolean> batchBillFilterTuple = BatchBillUnifyService.getInstance().
                    addBatchVaShowFilter(BatchBillUnifyService::batchVaIsShowInList, BatchBillUnifyService::batchVaShowBillStatus);
            if (batchBillFilterTuple != null) {
                if (batchBillFilterTuple.getValue()) {
                    QFilter batchBillFilter = new QFilter("applytyperadio", "in", Lists.newArrayList(BillApplyTypeEnum.SELF.getCode(), BillApplyTypeEnum.OTHER.getCode()));
                    filters.add(batchBillFilter.or(batchBillFilterTuple.getKey()));
                } else {
                    filters.add(batchBillFilterTuple.getKey());
                }
            }
        } else if (billType == 3) {
            QFilter newBillFilter = new QFilter(WTCBillChangeEnum.OTAPPLY.getFILTER(), "=", Boolean.TRUE);
            filters.add(newBillFilter);
        } else if (billType == 4) {
            // Type 4 also requires its change flag to be true. Type 5 gets no such condition on
            // either path.
            QFilter newBillFilter = new QFilter(WTCBillChangeEnum.SUP.getFILTER(), "=", Boolean.TRUE);
            filters.add(newBillFilter);
        }

        if (!StringUtils.isEmpty(searchContent)) {
            QFilter personNameFilter = new QFilter("personid.name", "like", "%" + searchContent + "%");
            filters.add(personNameFilter);
        }
        // getAuthFilter returns a non-null filter in every branch, so this entry is never null.
        QFilter authFilter = getAuthFilter(personId, appId, selfBill, otherBill);
        filters.add(authFilter);


        Map<String, Object> returnMap = new HashMap<>(2);
        int dataCount;
        // Same split as on the team-home path: type 4 is counted through ORM.count and the others
        // through a data set count.
        if("wtpm_supsignself".equals(selfBill)){
            dataCount = countSupSignBill(selfBill, filters);
        }else{
            dataCount = new HRBaseServiceHelper(selfBill).queryDataSet("queryCount", "id", filters.toArray(new QFilter[]{})).
                    count("id", true);
        }
        // With onlyCount an empty array is returned, and doQuery does not pass it to getBoList.
        DynamicObject[] dynamicObjects = onlyCount ? new DynamicObject[0] : BusinessDataServiceHelper.load(
                selfBill,
                properties,
                filters.toArray(new QFilter[]{}),
                "modifytime" + " " + "DESC", pageStart, pageSize);
        returnMap.put("total", dataCount);
        returnMap.put("data", dynamicObjects);
        return returnMap;
    }

    /**
     * 通过ORM统计补签单数量
     * @param entityNumber 实体标识
     * @param filters 查询条件过滤
     * @return int
     */
    private int countSupSignBill(String entityNumber, List<QFilter> filters) {
        // Counts rows of the given entity that match the filters. The callback passed returns true
        // for every call.
        ORM orm = ORM.create();
        return orm.count("QueryServiceHelper." + entityNumber, entityNumber, "id",
                filters.toArray(new QFilter[]{}), (iDataEntityType, map, qContext) -> true);
    }

    /**
     * Splits a comma-separated status string into codes and drops empty pieces; for example,
     * "A,,C" gives [A, C]. A null or empty string, or any string containing H such as "A,H", gives
     * null, which the query methods treat as no status condition.
     */
    public List<String> getAuditStatusChoose(String auditStatus) {
        if (!StringUtils.isEmpty(auditStatus) && !StringUtils.contains(auditStatus, ALL_STATUS)) {
            String[] splitStrs = StringUtils.split(auditStatus, ",");
            return Arrays.stream(splitStrs).filter(strTemp -> !StringUtils.isEmpty(strTemp)).collect(Collectors.toList());
        } else {
            return null;
        }
    }

    /**
     * Turns a time range code into a [start, end] pair. Codes 1 to 6 are spans that end at the end
     * of today, and any other non-empty string is read as two yyyy-MM-dd HH:mm:ss values separated
     * by a semicolon. Returns null for empty input or for a custom value that does not split into
     * exactly two parts.
     */
    public static Date[] getStartAndEndDate(String timeRange) {
        if (StringUtils.isEmpty(timeRange)) {
            return null;
        }

        // The working calendar uses the server zone, with year, day and month copied from the
        // user's zone. The end is fixed at 23:59:59.999 of that day.
        Calendar userCalendar = Calendar.getInstance(WTCInteDateUtil.getUserTimeZone().getTimeZone());
        Date[] billDates = new Date[2];

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        calendar.set(Calendar.DAY_OF_MONTH, userCalendar.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.MONTH, userCalendar.get(Calendar.MONTH));
        calendar.set(Calendar.YEAR, userCalendar.get(Calendar.YEAR));
        // This end-of-today value stays as the end for codes 1, 2, 4, 5 and 6; code 3 and custom
        // ranges replace it.
        billDates[1] = calendar.getTime();

        boolean realDateFlag = false;
        switch (timeRange) {
            case "1":
                // 近3天
                calendar.add(Calendar.DAY_OF_MONTH, -2);
                break;
            case "2":
                // 近7天
                calendar.add(Calendar.DAY_OF_MONTH, -6);
                break;
            case "3":
                // 当月
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                billDates[0] = calendar.getTime();

                // The end is rebuilt from end of today: one month forward, then day 0 rolls back
                // to the last day of the original month. On day 15 of a 31-day month this gives
                // day 31 at 23:59:59.999.
                int size = billDates.length;
                calendar.setTime(billDates[size - 1]);
                calendar.add(Calendar.MONTH, 1);
                calendar.set(Calendar.DAY_OF_MONTH, 0);
                billDates[1] = calendar.getTime();
                break;
            case "4":
                // 近3个月
                calendar.add(Calendar.MONTH, -3);
                break;
            case "5":
                // 近半年
                calendar.add(Calendar.MONTH, -6);
                break;
            case "6":
                // 近1年
                calendar.add(Calendar.YEAR, -1);
                break;
            default:
                realDateFlag = true;
                break;
        }

        // Custom range: both parts are parsed with the pattern below, and the preset end computed
        // above is overwritten.
        if (realDateFlag) {
            String[] splitDate = WTCStringUtils.split(timeRange, ";");
            if (ArrayUtils.isEmpty(splitDate) || splitDate.length != 2) {
                return null;
            }

            billDates[0] = WTCDateUtils.str2Date(splitDate[0], "yyyy-MM-dd HH:mm:ss");
            billDates[1] = WTCDateUtils.str2Date(splitDate[1], "yyyy-MM-dd HH:mm:ss");
            return billDates;
        }

        // Codes 1, 2, 4, 5 and 6 get their start at midnight of the shifted day; code 3 has
        // already set both ends.
        if (!StringUtils.equals("3", timeRange)) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            billDates[0] = calendar.getTime();
        }

        return billDates;
    }

    /**
     * Chooses the change or the plain resource string by the model's change flag. %1$s is the
     * person name and %2$s the bill type name from the model, and Locale.ROOT keeps the formatting
     * independent of the server locale.
     */
    private String getTitleString(AuditBillModel auditBillModel) {
        if (auditBillModel.isChange()) {
            return String.format(Locale.ROOT, ResManager.loadKDString("%1$s的%2$s变更申请单",
                    "MobileBillFormPlugin_1", "wtc-wtss-formplugin"), auditBillModel.getPersonName(), auditBillModel.getBillTypeName());
        } else {
            return String.format(Locale.ROOT, ResManager.loadKDString("%1$s的%2$s申请单",
                    "MobileBillFormPlugin_0", "wtc-wtss-formplugin"), auditBillModel.getPersonName(), auditBillModel.getBillTypeName());
        }
    }

    /**
     * Builds one display row per model with the given entity type, keeping the list order. Six
     * text fields are copied and all other model fields are left out.
     */
    public DynamicObject[] getRowDynamicObjects(EntityType entityType, List<AuditBillModel> auditBillModels) {
        DynamicObject[] dataEntitys = new DynamicObject[auditBillModels.size()];
        for (int index = 0; index < auditBillModels.size(); index++) {
            DynamicObject rowObj = new DynamicObject(entityType);
            rowObj.set("billtitle", auditBillModels.get(index).getBillTitle());
            rowObj.set("billstatus", auditBillModels.get(index).getBillStatus());
            rowObj.set("textstarttime", auditBillModels.get(index).getStartTime());
            rowObj.set("textendtime", auditBillModels.get(index).getEndTime());
            rowObj.set("submitdate", auditBillModels.get(index).getSubmitDate());
            rowObj.set("billapplytype", auditBillModels.get(index).getApplyType());
            dataEntitys[index] = rowObj;
        }
        return dataEntitys;
    }

    /**
     * Maps a bill type to the system parameter group that limits the date span. Types 2, 3, 4 and
     * 5 have their own group, and every other value, 1 included, uses the BUSITRIP group.
     */
    public BillSystemParamRange getBillSystemParamRange(int billType) {
        if (billType == 2) {
            return SystemParamQueryUtil.getBillSystemParamRange(BillSystemParamConfigEnum.ABS);
        } else if (billType == 4) {
            return SystemParamQueryUtil.getBillSystemParamRange(BillSystemParamConfigEnum.SUPPLE);
        } else if (billType == 3) {
            return SystemParamQueryUtil.getBillSystemParamRange(BillSystemParamConfigEnum.OT);
        } else if (billType == 5) {
            return SystemParamQueryUtil.getBillSystemParamRange(BillSystemParamConfigEnum.SHIFT);
        } else {
            return SystemParamQueryUtil.getBillSystemParamRange(BillSystemParamConfigEnum.BUSITRIP);
        }
    }

    /**
     * Returns true when the span from start to end is strictly shorter than the configured range,
     * and also when range is null or the list does not hold exactly two entries. Example: unit
     * month, range 3, start on the 10th; the goal is the 10th three months later, so an end on the
     * 9th of that month passes and the 10th fails.
     */
    public boolean dateCheckSuccess(BillSystemParamRange range, List<Object> dateRange) {
        if (range == null || CollectionUtils.isEmpty(dateRange) || dateRange.size() != 2) {
            return true;
        }
        String startDateStr = (String) dateRange.get(0);
        String endDateStr = (String) dateRange.get(1);

        DateTimeFormatter ft = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // Only the first ten characters, the yyyy-MM-dd part, are kept, so any time part in the
        // strings is ignored.
        startDateStr = StringUtils.substring(startDateStr, 0, "yyyy-MM-dd".length());
        endDateStr = StringUtils.substring(endDateStr, 0, "yyyy-MM-dd".length());

        LocalDate startDate = LocalDate.parse(startDateStr, ft);
        LocalDate endDate = LocalDate.parse(endDateStr, ft);
        LocalDate goalDate = startDate;
        switch (range.getUnit()) {
            case "year":
                goalDate = startDate.plusYears(range.getRange().intValue());
                break;
            case "month":
                goalDate = startDate.plusMonths(range.getRange().intValue());
                break;
            case "day":
                goalDate = startDate.plusDays(range.getRange().intValue());
                break;
            default:
                break;
        }
        return !(endDate.isAfter(goalDate) || endDate.isEqual(goalDate));
    }

    /**
     * range must be non-null. Year and month have their own text, and any other unit, day
     * included, falls back to the day text.
     */
    public String genUnitStr(BillSystemParamRange range) {
        String unitStr;
        if (StringUtils.equals(range.getUnit(), "year")) {
            unitStr = ResManager.loadKDString("年", "MobileBillPageBusiness_0", "wtc-wtss-business");
        } else if (StringUtils.equals(range.getUnit(), "month")) {
            unitStr = ResManager.loadKDString("个月", "MobileBillPageBusiness_1", "wtc-wtss-business");
        } else {
            unitStr = ResManager.loadKDString("日", "MobileBillPageBusiness_2", "wtc-wtss-business");
        }
        return unitStr;
    }

    /**
     * True when any bill type in getBillTypeRights is viewable, so plugin overrides count toward
     * the answer.
     */
    public boolean hasViewRight(String appId) {
        final Map<String, Boolean> formRights = getFormRights(appId);
        final Map<String, Boolean> billTypeRights = getBillTypeRights(formRights);
        // 只要其中一个按钮有权限就要展示
        return billTypeRights.entrySet().stream()
                .anyMatch(entry -> Boolean.TRUE.equals(entry.getValue()));
    }

    /**
     * The same test against the management-form rights only, with no plugin step.
     */
    public boolean hasViewRightForOther(String appId) {
        final Map<String, Boolean> formRights = getFormRightsForOther(appId);
        final Map<String, Boolean> billTypeRights = getBillTypeRightsForOther(formRights);
        // 只要其中一个按钮有权限就要展示
        return billTypeRights.entrySet().stream()
                .anyMatch(entry -> Boolean.TRUE.equals(entry.getValue()));
    }

    /**
     * <p>
     * 获取表单格式权限，维度按照DO中的类别划分【申请/管理】
     * </p>
     *
     * @param appId 产品调用时表示独立调用的产品标识
     * @return java.util.Map<java.lang.String, java.lang.Boolean>
     */
    public Map<String, Boolean> getFormRights(String appId) {
        // A blank appId falls back to wtss.
        if (StringUtils.isBlank(appId)) {
            appId = "wtss";
        }

        String appIdKey = "appId";
        String formIdKey = "formId";
        // The five self-service forms are checked under appId and the five management forms under
        // the fixed application wtam, so the caller's appId does not affect those five.
        List<Map<String, String>> forms = Lists.newArrayList(
                ImmutableMap.of(appIdKey, appId, formIdKey, "wtom_otbillself"),
                ImmutableMap.of(appIdKey, appId, formIdKey, "wtabm_vaapplyself"),
                ImmutableMap.of(appIdKey, appId, formIdKey, "wtam_busitripselfbill"),
                ImmutableMap.of(appIdKey, appId, formIdKey, "wtpm_supsignself"),
                ImmutableMap.of(appIdKey, appId, formIdKey, "wts_swshiftselfbill"),

                ImmutableMap.of(appIdKey, "wtam", formIdKey, "wtom_overtimeapplybill"),
                ImmutableMap.of(appIdKey, "wtam", formIdKey, "wtabm_vaapply"),
                ImmutableMap.of(appIdKey, "wtam", formIdKey, "wtam_busitripbill"),
                ImmutableMap.of(appIdKey, "wtam", formIdKey, "wts_swshiftbill"),
                ImmutableMap.of(appIdKey, "wtam", formIdKey, "wtpm_supsignpc")
        );
        // Keyed by form id, with one view-right check per form, ten in all.
        Map<String, Boolean> formRights = Maps.newHashMapWithExpectedSize(forms.size());
        for (Map<String, String> form : forms) {
            boolean hasRight = BillCommonService.getInstance().hasViewRight(form.get(appIdKey), form.get(formIdKey));
            formRights.put(form.get(formIdKey), hasRight);
        }
        return formRights;
    }

    /**
     * <p>
     * 获取他人申请和管理权限
     * </p>
     *
     * @param appId 产品调用时表示独立调用的产品标识
     * @return java.util.Map<java.lang.String, java.lang.Boolean>
     */
    public Map<String, Boolean> getFormRightsForOther(String appId) {
        // Differs from getFormRights only in checking the five management forms under appId
        // instead of wtam.
        if (StringUtils.isBlank(appId)) {
            appId = "wtss";
        }

        String appIdKey = "appId";
        String formIdKey = "formId";
        List<Map<String, String>> forms = Lists.newArrayList(
                ImmutableMap.of(appIdKey, appId, formIdKey, "wtom_otbillself"),
                ImmutableMap.of(appIdKey, appId, formIdKey, "wtabm_vaapplyself"),
                ImmutableMap.of(appIdKey, appId, formIdKey, "wtam_busitripselfbill"),
                ImmutableMap.of(appIdKey, appId, formIdKey, "wtpm_supsignself"),
                ImmutableMap.of(appIdKey, appId, formIdKey, "wts_swshiftselfbill"),

                ImmutableMap.of(appIdKey, appId, formIdKey, "wtom_overtimeapplybill"),
                ImmutableMap.of(appIdKey, appId, formIdKey, "wtabm_vaapply"),
                ImmutableMap.of(appIdKey, appId, formIdKey, "wtam_busitripbill"),
                ImmutableMap.of(appIdKey, appId, formIdKey, "wts_swshiftbill"),
                ImmutableMap.of(appIdKey, appId, formIdKey, "wtpm_supsignpc")
        );
        Map<String, Boolean> formRights = Maps.newHashMapWithExpectedSize(forms.size());
        for (Map<String, String> form : forms) {
            boolean hasRight = BillCommonService.getInstance().hasViewRight(form.get(appIdKey), form.get(formIdKey));
            formRights.put(form.get(formIdKey), hasRight);
        }
        return formRights;
    }

    /**
     * Returns the key of the first true entry in iteration order, or null when none is true. With
     * the map from getBillTypeRights the order is 3, 2, 1, 4, 5, so a user without a type 3 right
     * but with a type 2 right gets "2".
     */
    public String getDefaultBillType(Map<String, Boolean> billTypeRights) {
        return billTypeRights.entrySet().stream()
                .filter(entry -> Boolean.TRUE.equals(entry.getValue()))
                .findFirst().map(Map.Entry::getKey)
                .orElseGet(() -> null);
    }

    /**
     * A type is viewable when its self-service form or its management form is viewable. The
     * insertion order 3, 2, 1, 4, 5 is what getDefaultBillType relies on.
     */
    public Map<String, Boolean> getBillTypeRights(Map<String, Boolean> formRights) {
        Map<String, Boolean> billTypeRights = Maps.newLinkedHashMap();
        billTypeRights.put(String.valueOf(3),
                Boolean.TRUE.equals(formRights.get("wtom_otbillself"))
                        || Boolean.TRUE.equals(formRights.get("wtom_overtimeapplybill")));
        billTypeRights.put(String.valueOf(2),
                Boolean.TRUE.equals(formRights.get("wtabm_vaapplyself"))
                        || Boolean.TRUE.equals(formRights.get("wtabm_vaapply")));
        billTypeRights.put(String.valueOf(1),
                Boolean.TRUE.equals(formRights.get("wtam_busitripselfbill"))
                        || Boolean.TRUE.equals(formRights.get("wtam_busitripbill")));
        billTypeRights.put(String.valueOf(4),
                Boolean.TRUE.equals(formRights.get("wtpm_supsignself"))
                        || Boolean.TRUE.equals(formRights.get("wtpm_supsignpc")));
        billTypeRights.put(String.valueOf(5),
                Boolean.TRUE.equals(formRights.get("wts_swshiftselfbill"))
                        || Boolean.TRUE.equals(formRights.get("wts_swshiftbill")));

        // Extensions may then set rights for each WTCBillType. Each type is turned into its number
        // key through BILL_TYPE_MAP_WTC and overwrites or adds an entry; an overwritten key keeps
        // its place in the order.
        OnFilterMobileBillListEvent event = new OnFilterMobileBillListEvent();
        final WTCPluginProxy<BillReplaceExtPlugin> proxy = WTCPluginProxyFactory.create(BillReplaceExtPlugin.class, "kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin");
        proxy.invokeReplace(plugin -> plugin.onFilterMobileBillList(event));
        Map<WTCBillType, Boolean> billTypeRightsExt = event.getBillTypeRights();
        if (MapUtils.isNotEmpty(billTypeRightsExt)) {
            billTypeRightsExt.forEach((type, hasRight) -> {
                String key = String.valueOf(BillCommonService.getInstance().BILL_TYPE_MAP_WTC.get(type));
                billTypeRights.put(key, hasRight);
            });
        }
        return billTypeRights;
    }

    /**
     * Looks only at each type's management form, in the same key order, and consults no plugin.
     */
    public Map<String, Boolean> getBillTypeRightsForOther(Map<String, Boolean> formRights) {
        Map<String, Boolean> billTypeRights = Maps.newLinkedHashMap();
        billTypeRights.put(String.valueOf(3),
                Boolean.TRUE.equals(formRights.get("wtom_overtimeapplybill")));
        billTypeRights.put(String.valueOf(2),
                Boolean.TRUE.equals(formRights.get("wtabm_vaapply")));
        billTypeRights.put(String.valueOf(1),
                Boolean.TRUE.equals(formRights.get("wtam_busitripbill")));
        billTypeRights.put(String.valueOf(4),
                Boolean.TRUE.equals(formRights.get("wtpm_supsignpc")));
        billTypeRights.put(String.valueOf(5),
                Boolean.TRUE.equals(formRights.get("wts_swshiftbill")));
        return billTypeRights;
    }

    /**
     * Returns the self-service and management form ids for a type key such as "4", or null for a
     * key outside 1 to 5.
     */
    public String[] getBillTypeFormKeys(String billType) {
        Map<String, String[]> forms = Maps.newLinkedHashMap();
        forms.put(String.valueOf(3), new String[]{"wtom_otbillself", "wtom_overtimeapplybill"});
        forms.put(String.valueOf(2), new String[]{"wtabm_vaapplyself", "wtabm_vaapply"});
        forms.put(String.valueOf(1), new String[]{"wtam_busitripselfbill", "wtam_busitripbill"});
        forms.put(String.valueOf(4), new String[]{"wtpm_supsignself", "wtpm_supsignpc"});
        forms.put(String.valueOf(5), new String[]{"wts_swshiftselfbill", "wts_swshiftbill"});
        return forms.get(billType);
    }

    /**
     * Builds the permission condition for the personal list from two sides, each narrowed by its
     * own data rule and permitted organisations, and then keeps one side, both, or neither,
     * depending on form rights.
     */
    private QFilter getAuthFilter(Long personId, String appId, String selfBill, String otherBill) {
        // 步骤一：获取个人单据权限
        QFilter applyTypeFilter1 = new QFilter("applytyperadio", "=", "0").or(new QFilter("personid", "=", personId)
                .and(new QFilter("billstatus", "not in", Arrays.asList("A", "G"))));
        // Self side: rows with applytyperadio 0, or rows for this person whose status is not A or
        // G. That condition is then narrowed in place by the self form's data rule and, when
        // limited, by the permitted organisations.
        QFilter dataRuleFilter1 = PermissionServiceHelper.getDataRule(RequestContext.get().getCurrUserId(), appId, selfBill, "47150e89000000ac");
        if (dataRuleFilter1 != null) {
            applyTypeFilter1.and(dataRuleFilter1);
        }
        HasPermOrgResult selfPermOrgResult = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(appId, selfBill);
        if (selfPermOrgResult != null && !selfPermOrgResult.hasAllOrgPerm() && CollectionUtils.isNotEmpty(selfPermOrgResult.getHasPermOrgs())) {
            applyTypeFilter1.and(new QFilter("org", "in", selfPermOrgResult.getHasPermOrgs()));
        }
        // 步骤二：获取他人申请的权限
        QFilter applyTypeFilter2 = new QFilter("applytyperadio", "in", Lists.newArrayList("1", "2"))
                .and(new QFilter("personid", "!=", personId));
        // Other side: applytyperadio 1 or 2 for any other person. For type 4 its data rule is read
        // from a separate query configuration key.
        String dataRule2QueryKey = otherBill;
        if("wtpm_supsignpc".equals(otherBill)){
            dataRule2QueryKey = "wtpm_supsignpcqueryconf";
        }
        // 勤休设置的他人申请数据权限
        String otherBillCheckRightAppId = BillCommonService.getInstance().getOtherBillCheckRightAppId(appId);
        // The data rule and the permitted organisations for this side use the application id from
        // getOtherBillCheckRightAppId, not appId.
        QFilter dataRuleFilter2 = PermissionServiceHelper.getDataRule(RequestContext.get().getCurrUserId(), otherBillCheckRightAppId, dataRule2QueryKey, "47150e89000000ac");
        if (dataRuleFilter2 != null) {
            applyTypeFilter2.and(dataRuleFilter2);
        }

        // 勤休设置的他人申请组织权限
        HasPermOrgResult otherPermOrgResult = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(otherBillCheckRightAppId, otherBill);
        if (otherPermOrgResult != null && !otherPermOrgResult.hasAllOrgPerm() && CollectionUtils.isNotEmpty(otherPermOrgResult.getHasPermOrgs())) {
            applyTypeFilter2.and(new QFilter("org", "in", otherPermOrgResult.getHasPermOrgs()));
        }
        // Rights come from getFormRights, so the management forms are checked under wtam. With
        // both rights the two sides are ORed, with one right only that side is kept, and with
        // neither only rows whose applytyperadio is outside 0 and 1 remain.
        Map<String, Boolean> formRights = getInstance().getFormRights(appId);
        QFilter authFilter;
        if(Boolean.TRUE.equals(formRights.get(selfBill)) && Boolean.TRUE.equals(formRights.get(otherBill))){
            authFilter = applyTypeFilter1.or(applyTypeFilter2);
        } else if(Boolean.TRUE.equals(formRights.get(selfBill))){
            authFilter = applyTypeFilter1;
        } else if(Boolean.TRUE.equals(formRights.get(otherBill))){
            authFilter = applyTypeFilter2;
        } else{
            authFilter = new QFilter("applytyperadio", "!=", "0").and(new QFilter("applytyperadio", "!=", "1"));
        }

        return authFilter;
    }


    /**
     * Apply type text that is not all digits falls back to 1; for example, "2" gives 2 and "x"
     * gives 1.
     */
    private int getApplyType(MobileBillListModelBo bill) {
        String applyTypeRadio = bill.getApplyType();
        return NumberUtils.isDigits(applyTypeRadio) ? Integer.parseInt(applyTypeRadio) : 1;
    }

    /**
     * Maps loaded objects to BOs. Type 1 reads sdate, edate and applydate, and the other types
     * read startdate, enddate and submitdate. Types 4 and 5 skip start and end and carry their
     * entry rows instead, which the converters scan for dates.
     */
    private List<MobileBillListModelBo> getBoList(DynamicObject[] bills, int billType) {
        String startDateKey;
        String endDateKey;
        String submitDateKey;
        if (billType == 1) {
            // 出差单使用不同的日期字段
            startDateKey = SDATE;
            endDateKey = EDATE;
            submitDateKey = APPLYDATE;
        } else {
            startDateKey = STARTDATE;
            endDateKey = ENDDATE;
            submitDateKey = SUBMITDATE;
        }

        return Arrays.stream(bills)
                .map(bill -> {
                    MobileBillListModelBo bo = new MobileBillListModelBo();
                    bo.setId(bill.getLong("id"));
                    bo.setBillStatus(bill.getString("billstatus"));
                    if(billType != 4 && billType != 5){
                        bo.setStartDate(bill.getDate(startDateKey));
                        bo.setEndDate(bill.getDate(endDateKey));
                    }
                    bo.setSubmitDate(bill.getDate(submitDateKey));
                    bo.setModifyTime(bill.getDate("modifytime"));
                    bo.setApplyType(bill.getString("applytyperadio"));
                    // Person and creator ids and names are read through their reference fields,
                    // matching the plain creator and personid in the select lists.
                    bo.setPersonId(bill.getLong("personid.id"));
                    bo.setPersonName(bill.getString("personid.name"));
                    bo.setCreatorId(bill.getLong("creator.id"));
                    bo.setCreatorName(bill.getString("creator.name"));
                    // isChange is read only when the entity has it. The type 5 select list lacks
                    // it, so type 5 BOs keep their default value.
                    if (bill.getDataEntityType().getProperties().containsKey("isChange")) {
                        bo.setChange(bill.getBoolean("isChange"));
                    }
                    if(billType == 4 || billType == 5){
                        bo.setEntryEntity(bill.getDynamicObjectCollection("entryentity"));
                    }
                    return bo;
                }).collect(Collectors.toList());
    }

    /**
     * Plugin DTOs bring their own start and end dates and set no entry rows or change flag.
     */
    private List<MobileBillListModelBo> getBoList(MobileBillListDto[] bills) {
        return Arrays.stream(bills)
                .map(bill -> {
                    MobileBillListModelBo bo = new MobileBillListModelBo();
                    bo.setId(bill.getId());
                    bo.setBillStatus(bill.getBillStatus());
                    bo.setStartDate(bill.getStartDate());
                    bo.setEndDate(bill.getEndDate());
                    bo.setSubmitDate(bill.getSubmitDate());
                    bo.setModifyTime(bill.getModifyTime());
                    bo.setApplyType(bill.getApplyType());
                    bo.setPersonId(bill.getPersonId());
                    bo.setPersonName(bill.getPersonName());
                    bo.setCreatorId(bill.getCreatorId());
                    bo.setCreatorName(bill.getCreatorName());
                    return bo;
                }).collect(Collectors.toList());
    }

    /**
     * Builds an overlap test: a bill matches when it starts no later than the last search date and
     * ends no earlier than the first. Example: a search from the 1st to the 7th and a bill from
     * the 5th to the 10th give 5th <= 7th and 10th >= 1st, so it matches. A one-element array uses
     * the same date for both ends, and null or empty input gives null.
     */
    private QFilter getDateFilter(int billType, Date[] searchDate) {
        if (ArrayUtils.isEmpty(searchDate)) {
            return null;
        }
        QFilter dateFilter = null;
        int length = searchDate.length;
        if (billType == 2) {
            // 分录日期与单头日期均与查询区间有交集
            QFilter entryDateFilter = new QFilter("entryentity.entrystartdate", "<=", searchDate[length - 1])
                    .and(new QFilter("entryentity.entryenddate", ">=", searchDate[0]));
            QFilter dateFilter1 = new QFilter("startdate", "<=", searchDate[length - 1])
                    .and(ENDDATE, ">=", searchDate[0]);
            // Types 2 and 1 need both the header span and at least one entry row span to overlap
            // the search range.
            dateFilter = (entryDateFilter.and(dateFilter1));
        } else if (billType == 3) {
            //加班基本单据逻辑同请假
            QFilter dateFilter1 = new QFilter("scentry.otdate", "<=", searchDate[length - 1])
                    .and("scentry.otdate", ">=", searchDate[0]);
            QFilter dateFilter2 = new QFilter("sdentry.otdutydate", "<=", searchDate[length - 1])
                    .and("sdentry.otdutydate", ">=", searchDate[0]);
            QFilter entryDateFilter = dateFilter1.or(dateFilter2);

            QFilter dateFilterSc = new QFilter("scentry.otdate", "<=", searchDate[length - 1])
                    .and("scentry.otdate", ">=", searchDate[0]);
            // The left joins limit scentry and sdentry rows to the search range, and the condition
            // below then keeps bills with at least one such row.
            QFilter scentryLeftJoin = QFilter.join("id", "scentry.id", dateFilterSc, ORMHint.JoinHint.LEFT,
                    true);
            QFilter dateFilterSd = new QFilter("sdentry.otdutydate", "<=", searchDate[length - 1])
                    .and("sdentry.otdutydate", ">=", searchDate[0]);
            QFilter sdentryLeftJoin = QFilter.join("id", "sdentry.id", dateFilterSd, ORMHint.JoinHint.LEFT,
                    true);

            QFilter dateFilter3 = new QFilter("startdate", "<=", searchDate[length - 1])
                    .and("enddate", ">=", searchDate[0]);
            QFilter leftJoinQFilter = (scentryLeftJoin.and(sdentryLeftJoin));
            QFilter notnullQFilter = new QFilter("scentry.id", "!=", 0)
                    .or(new QFilter("sdentry.id", "!=", 0));

            // Type 3 needs the header span to overlap and at least one overtime or duty date to
            // fall in the range.
            dateFilter = dateFilter3.and(entryDateFilter).and(leftJoinQFilter).and(notnullQFilter);

        } else if (billType == 1) {
            // 出差日期与查询区间有交集的单据
            QFilter entryDateFilter = new QFilter("entryentity.startdate", "<=", searchDate[length - 1])
                    .and("entryentity.enddate", ">=", searchDate[0]);
            QFilter dateFilter1 = new QFilter(SDATE, "<=", searchDate[length - 1]).and(EDATE, ">=", searchDate[0]);
            dateFilter = (entryDateFilter.and(dateFilter1));
        } else if (billType == 4) {
            // Types 4 and 5 test only entry dates inside the range, as their headers carry no
            // start or end date.
            dateFilter = new QFilter("entryentity.signdate", "<=", searchDate[length - 1])
                    .and("entryentity.signdate", ">=", searchDate[0]);
        } else if (billType == 5) {
            dateFilter = new QFilter("entryentity.swdate", "<=", searchDate[length - 1])
                    .and("entryentity.swdate", ">=", searchDate[0]);
        }

        return dateFilter;
    }

    /**
     * Types 4 and 5 select entry dates instead of a start and end. isChange is selected for types
     * 1 to 4 only, which is why getBoList checks for it.
     */
    private static Map<Integer, Map<String, Object>> getQueryParams() {
        final String otProperties = "id,creator,personid,billstatus,submitdate,startdate,enddate,isChange,modifytime,applytyperadio";
        final String buProperties = "id,creator,personid,billstatus,applydate,sdate,edate,isChange,modifytime,applytyperadio";
        final String vaProperties = "id,creator,personid,billstatus,submitdate,startdate,enddate,isChange,modifytime,applytyperadio";
        final String suProperties = "id,creator,personid,billstatus,createtime,entryentity.signdate,modifytime,applytyperadio,submitdate,isChange";
        final String swProperties = "id,creator,personid,billstatus,createtime,entryentity.swdate,modifytime,applytyperadio,submitdate";
        Map<Integer, Map<String, Object>> map = Maps.newHashMapWithExpectedSize(4);
        map.put(1, ImmutableMap.of(SELF_BILL_KEY, "wtam_busitripselfbill", SELECT_PROPERTIES, buProperties, OTHER_BILL_KEY, "wtam_busitripbill"));
        map.put(2, ImmutableMap.of(SELF_BILL_KEY, "wtabm_vaapplyself", SELECT_PROPERTIES, vaProperties, OTHER_BILL_KEY, "wtabm_vaapply"));
        map.put(3, ImmutableMap.of(SELF_BILL_KEY, "wtom_otbillself", SELECT_PROPERTIES, otProperties, OTHER_BILL_KEY, "wtom_overtimeapplybill"));
        map.put(4, ImmutableMap.of(SELF_BILL_KEY, "wtpm_supsignself", SELECT_PROPERTIES, suProperties, OTHER_BILL_KEY, "wtpm_supsignpc"));
        map.put(5, ImmutableMap.of(SELF_BILL_KEY, "wts_swshiftselfbill", SELECT_PROPERTIES, swProperties, OTHER_BILL_KEY, "wts_swshiftbill"));
        return map;
    }

    /**
     * The returned copy is immutable, so callers cannot change SELF_BILL_MAP.
     */
    private static Map<WTCBillType, String> getSelfBillMap() {
        Map<WTCBillType, String> map = Maps.newHashMap();
        map.put(WTCBillType.VA, "wtabm_vaapplyself");
        map.put(WTCBillType.OT, "wtom_otbillself");
        map.put(WTCBillType.BU, "wtam_busitripselfbill");
        map.put(WTCBillType.SU, "wtpm_supsignself");
        return ImmutableMap.copyOf(map);
    }

    /**
     * Holder class: INSTANCE is built when getInstance first touches it.
     */
    private static class Instance {
        private static final MobileBillPageBusiness INSTANCE = new MobileBillPageBusiness();
    }

}
