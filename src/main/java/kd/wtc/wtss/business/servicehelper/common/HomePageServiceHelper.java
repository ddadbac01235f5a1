/*
 * Builds the data behind an attendance home page for one person. It finds the attendance files,
 * keyed by boid, whose validity overlaps a date range, then calls remote business services for
 * schedule, sign-card, swap-shift bill and attendance-confirmation data, and turns the answers
 * into calendar day models and per-day card-record models. The file maps from the getAttFileMap*
 * methods feed the schedule queries, the swap-shift lookup and the sign-card request. The
 * getSignCardDetail* methods then merge sign-card details with the chosen day's exception list and
 * fill each record through getSignCardRecord, getAbnormalData, setExistAtt and the
 * address-replacement plugin. Callers share one instance obtained from getInstance, and the class
 * keeps no state apart from its logger.
 */
package kd.wtc.wtss.business.servicehelper.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.sdk.wtc.wtss.business.homepage.ISignAddressReplacePlugin;
import kd.sdk.wtc.wtss.business.homepage.SignAddressChooseEvent;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtss.business.attstatistics.AttConfirmServiceHelper;
import kd.wtc.wtss.common.dto.DailySource;
import kd.wtc.wtss.common.dto.mobilehome.AbnormalDealMethodModel;
import kd.wtc.wtss.common.dto.mobilehome.AttRecordModel;
import kd.wtc.wtss.common.dto.mobilehome.BillDetailModel;
import kd.wtc.wtss.common.dto.mobilehome.BillModel;
import kd.wtc.wtss.common.dto.mobilehome.CalendarGetDataModel;
import kd.wtc.wtss.common.dto.mobilehome.CardRecordModel;
import kd.wtc.wtss.common.dto.mobilehome.DateStateModel;
import kd.wtc.wtss.common.dto.mobilehome.ExRecordModel;
import kd.wtc.wtss.common.enums.ExTypeIdMappingEnum;
import kd.wtc.wtss.common.utils.WTSSDateUtils;

/**
 * Stateless apart from the logger. The private constructor forces every caller through
 * getInstance, so all of them share the holder's single instance.
 */
public class HomePageServiceHelper {
    private static final Log LOG = LogFactory.getLog(HomePageServiceHelper.class);
    private HomePageServiceHelper() {

    }

    /**
     * The instance is created when the nested Instance holder class is first loaded. Creation is
     * therefore lazy, and JVM class initialisation runs it exactly once without explicit locking.
     */
    public static HomePageServiceHelper getInstance() {
        return Instance.INSTANCE;
    }


    /**
     * 获取人员时间范围内的考勤档案
     *
     * @param userId
     * @param beginDayOfMonth
     * @param lastDayOfMonth
     * @return 本月第一档key为startDate, 人员的最小时间为时间
     */
    public Map<Long, Tuple<Date, Date>> getAttFileMap(Long userId, Date beginDayOfMonth, Date lastDayOfMonth) {
        // All three arguments are required. A null fails fast with a localised KDBizException
        // instead of running a query with no person or no bounds.
        if (userId == null || beginDayOfMonth == null || lastDayOfMonth == null) {
            throw new KDBizException(ResManager.loadKDString("入参必须非空", "HomePageServiceHelper_0", "wtc-wtss-business", new Object[0]));
        }

        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();

        // 关闭权限拦截
        attFileQueryParam.setAuthCheck(false);

        // The query selects every file whose validity overlaps the requested range, not only files
        // lying fully inside it; the permission check is switched off just above.
        QFilter dateQFilter = getDateFilter(beginDayOfMonth, lastDayOfMonth);
        QFilter userIdQfilter = new QFilter("person_id", "=", userId);
        userIdQfilter.and(dateQFilter);
        attFileQueryParam.setqFilter(userIdQfilter);
        attFileQueryParam.setProperties(getNeedQueryColumn());
        // One business object can come back as several rows, so rows are grouped by boid. Only the
        // first row of each group supplies dates, which means the query's row order decides which
        // row's startDate and endDate are used.
        Map<Long, List<DynamicObject>> map = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream().collect(Collectors.groupingBy(ob -> ob.getLong("boid")));
        Map<Long, Tuple<Date, Date>> tupleMap = Maps.newHashMapWithExpectedSize(16);
        map.forEach((boId, dynamicObjectList) -> {
            DynamicObject dynamicObject = dynamicObjectList.get(0);
            Date startDate = dynamicObject.getDate("startDate");
            Date endDate = dynamicObject.getDate("endDate");
            if (startDate != null && endDate != null) {
                // Only the end is clamped to the range. For a range from the 1st to the 30th, a
                // file running from the 10th of the previous month to the 15th gives (10th prev,
                // 15th), and a file running from the 16th with no near end gives (16th, 30th).
                // Rows missing either date are dropped.
                tupleMap.put(boId, new Tuple<>(startDate,lastDayOfMonth.compareTo(endDate) <= 0 ? lastDayOfMonth : endDate));
            }
        });
        //找出最小时间的这要纠正一下开始时间
        Optional<Map.Entry<Long, Tuple<Date, Date>>> optional = tupleMap.entrySet().stream().min(Comparator.comparing(ob -> ob.getValue().getKey()));
        // The entry with the earliest start then has its start replaced by the range begin, so
        // (10th prev, 15th) becomes (1st, 15th). A single file that starts on the 5th also becomes
        // (1st, …). Other files keep their own start. An empty query leaves the map empty.
        if (optional.isPresent()) {
            Map.Entry<Long, Tuple<Date, Date>> entry = optional.get();
            Long boid = entry.getKey();
            Date endDate = entry.getValue().getValue();
            tupleMap.put(boid, new Tuple<>(beginDayOfMonth, endDate));
        }
        LOG.info("tupleMap info :{}",tupleMap);
        return tupleMap;
    }

    /**
     *
     * @param employeeId
     * @param beginDay
     * @param lastDay
     * @return 本月第一档key为startDate, 人员的最小时间为时间
     */
    public Map<Long, Tuple<Date, Date>> getAttFileMapWithEmployeeId(Long employeeId, Date beginDay, Date lastDay) {
        // Same algorithm as getAttFileMap, including the clamp and the earliest-start correction,
        // except that the person is chosen by employee id through the emp-person-set ids rather
        // than a person_id filter.
        if (employeeId == null || beginDay == null || lastDay == null) {
            throw new KDBizException(ResManager.loadKDString("入参必须非空", "HomePageServiceHelper_0", "wtc-wtss-business", new Object[0]));
        }

        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();

        // 关闭权限拦截
        attFileQueryParam.setAuthCheck(false);

        QFilter dateQFilter = getDateFilter(beginDay, lastDay);
        // Here the date overlap filter is the only QFilter; the employee restriction travels
        // separately in the param.
        attFileQueryParam.setEmpPersonSetIds(Collections.singleton(employeeId));
        attFileQueryParam.setqFilter(dateQFilter);
        attFileQueryParam.setProperties(getNeedQueryColumn());
        Map<Long, List<DynamicObject>> map = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream().collect(Collectors.groupingBy(ob -> ob.getLong("boid")));
        Map<Long, Tuple<Date, Date>> tupleMap = Maps.newHashMapWithExpectedSize(16);
        map.forEach((boId, dynamicObjectList) -> {
            DynamicObject dynamicObject = dynamicObjectList.get(0);
            Date startDate = dynamicObject.getDate("startDate");
            Date endDate = dynamicObject.getDate("endDate");
            if (startDate != null && endDate != null) {
                tupleMap.put(boId, new Tuple<>(startDate,lastDay.compareTo(endDate) <= 0 ? lastDay : endDate));
            }
        });
        //找出最小时间的这要纠正一下开始时间
        Optional<Map.Entry<Long, Tuple<Date, Date>>> optional = tupleMap.entrySet().stream().min(Comparator.comparing(ob -> ob.getValue().getKey()));
        if (optional.isPresent()) {
            Map.Entry<Long, Tuple<Date, Date>> entry = optional.get();
            Long boid = entry.getKey();
            Date endDate = entry.getValue().getValue();
            tupleMap.put(boid, new Tuple<>(beginDay, endDate));
        }
        LOG.info("tupleMap info :{}",tupleMap);
        return tupleMap;
    }

    /**
     *
     * @param employeeId
     * @return 全部的map
     */
    public Map<Long, Tuple<Date, Date>> getAllAttFileMapWithEmployeeId(Long employeeId) {
        // Unlike the ranged variants, no date filter is applied, and each file keeps its own
        // unclamped start and end. The result covers every file of the employee that has both
        // dates.
        if (employeeId == null) {
            throw new KDBizException(ResManager.loadKDString("入参必须非空", "HomePageServiceHelper_0", "wtc-wtss-business", new Object[0]));
        }

        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();

        // 关闭权限拦截
        attFileQueryParam.setAuthCheck(false);
        attFileQueryParam.setEmpPersonSetIds(Collections.singleton(employeeId));
        attFileQueryParam.setProperties(getNeedQueryColumn());
        Map<Long, List<DynamicObject>> map = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream().collect(Collectors.groupingBy(ob -> ob.getLong("boid")));
        Map<Long, Tuple<Date, Date>> tupleMap = Maps.newHashMapWithExpectedSize(16);
        map.forEach((boid, dynamicObjectList) -> {
            DynamicObject dynamicObject = dynamicObjectList.get(0);
            Date startDate = dynamicObject.getDate("startDate");
            Date endDate = dynamicObject.getDate("endDate");
            if (startDate != null && endDate != null) {
                tupleMap.put(boid, new Tuple<>(startDate,endDate));
            }
        });
        LOG.info("tupleMap info :{}",tupleMap);
        return tupleMap;
    }

    /**
     * The comma-joined property list limits the query to these columns. The file-map builders read
     * only boid, startDate and endDate from it.
     */
    private String getNeedQueryColumn() {
        return WTCStringUtils.joinOnComma("boid", "atttag.attendstatus", "endDate", "startDate");
    }

    /**
     * Overlap test for two closed intervals. A file from the 5th to the 20th matches a range from
     * the 1st to the 10th because the 20th ≥ 1st and the 5th ≤ 10th; a file ending on the 31st of
     * the previous month does not.
     */
    private static QFilter getDateFilter(Date startDate, Date endDate) {
        QFilter dateQFilter = new QFilter("endDate", ">=", startDate);
        dateQFilter.and(new QFilter("startDate", "<=", endDate));
        return dateQFilter;
    }


   /**
    * Only the first seven characters of chooseDay are sent, which for a yyyy-MM-dd string is the
    * yyyy-MM month, so the service always answers for a whole month. The result is keyed by date
    * string, as getCalendarData reads it.
    */
   public Map<String, Map<String, Object>> queryScheduleInfoByAttFileBoId(Long attFileBoId, String chooseDay, Set<Long> abnormalConfig) {
       String yearMonth = StringUtils.substring(chooseDay, 0, 7);
       LOG.info("mobilehome getScheduleInfo chooseDay month:{}", chooseDay);
       return DispatchServiceHelper.invokeBizService("wtc", "wts", "IScheduleService",
               "queryScheduleInfoByAttFileBoId", new Object[]{attFileBoId, yearMonth, abnormalConfig});
   }

   /**
    * Same month derivation as above, but the remote schedule query is keyed by the user id instead
    * of a file boid.
    */
   public Map<String, Map<String, Object>> queryScheduleInfoByUserId(Long userId , String chooseDay, Set<Long> abnormalConfig){
       String yearMonth = StringUtils.substring(chooseDay, 0, 7);
       LOG.info("mobilehome getScheduleInfo chooseDay month:{},abnormalConfig:{} userId:{}", chooseDay, abnormalConfig, userId);
       return DispatchServiceHelper.invokeBizService("wtc", "wts", "IScheduleService",
               "queryScheduleInfoByPersonId", new Object[]{userId, yearMonth, abnormalConfig});
   }

    /**
     * Only the boids of attFileMap are sent, as a list. The per-file date tuples are not passed,
     * so the service works from the month and the file ids alone.
     */
    public Map<String, Map<String, Object>> queryScheduleInfoByMultiBo(long personId, Map<Long, Tuple<Date, Date>> attFileMap, String chooseDay, Set<Long> abnormalConfig){
        String yearMonth = StringUtils.substring(chooseDay, 0, 7);
        LOG.info("mobilehome getScheduleInfo chooseDay month:{},abnormalConfig:{} attFileMap:{}", chooseDay, abnormalConfig, attFileMap);
        return DispatchServiceHelper.invokeBizService("wtc", "wts", "IScheduleService",
                "queryScheduleInfoByPersonIdAndFileBoId", new Object[]{personId, yearMonth, abnormalConfig,new ArrayList(attFileMap.keySet())});
    }


    /**
     * 获取日历数据
     *
     * @param getDate
     * @param scheduleInfo
     */
    @Deprecated
    public List<DateStateModel> getCalendarData(CalendarGetDataModel getDate,Map<String, Map<String, Object>> scheduleInfo, Map<String, List<DailySource>> dailySourceData) {
        // 处理每天的日历
        List<DateStateModel> dateStateModels = new ArrayList<>(getDate.getDateList().size());
        // With no schedule data, an empty list is returned. Dates absent from the schedule are
        // skipped below, so the result can be shorter than getDate's date list.
        if (HRMapUtils.isEmpty(scheduleInfo))
            return dateStateModels;
        for (String calendarDate : getDate.getDateList()) {
            if (!scheduleInfo.containsKey(calendarDate)) {
                continue;
            }
            DateStateModel dateStateModel = new DateStateModel();
            dateStateModel.setDate(calendarDate);
            Map<String, Object> stringObjectMap = scheduleInfo.get(calendarDate);
            // Off-day and holiday flags are set first; bill names are added afterwards only when
            // daily source data was supplied, so a null dailySourceData leaves billList unset.
            dealOffData(dateStateModel, stringObjectMap);
            if (dailySourceData != null) {
                List<DailySource> dailySources = dailySourceData.get(calendarDate);
                dealBillData(dateStateModel, dailySources);
            }
            dateStateModels.add(dateStateModel);
        }
        return dateStateModels;
    }

    /**
     * 获取日历数据
     *
     * @param tupleMap
     * @param getDate
     * @param scheduleInfo
     */
    public List<DateStateModel> getCalendarData(Map<Long, Tuple<Date, Date>> tupleMap, CalendarGetDataModel getDate,
                                                Map<String, Map<String, Object>> scheduleInfo, Map<String, List<DailySource>> dailySourceData) {
        // Builds the per-day list with the deprecated overload first, then marks days that carry
        // an approved swap-shift bill. tupleMap only decides which files and which window are
        // searched.
        List<DateStateModel> dateStateModels = getCalendarData(getDate, scheduleInfo, dailySourceData);
        //加载调班单数据
        Map<Date, Boolean> swShiftMap = loadSwShiftBills(tupleMap);
        dateStateModels.forEach( dateModel -> {
            // The day string is parsed back to a Date so it can be looked up in swShiftMap. Date
            // equality compares exact milliseconds, so a bill date matches only if it equals this
            // parsed value exactly.
            Date date = WTCDateUtils.str2Date(dateModel.getDate(), "yyyy-MM-dd");
            if(swShiftMap.containsKey(date) && swShiftMap.get(date)) {
                List<String> billList = dateModel.getBillList();
                // A null or empty list from dealBillData is replaced by a new one. The
                // adjustment-bill name is appended after any bills already found for the day.
                if(WTCCollections.isEmpty(billList)){
                    billList = new ArrayList<>();
                }
                billList.add(BillTypeEnum.ADJUSTMENTBILL.getBillName());
                dateModel.setBillList(billList);
            }
        });
        return dateStateModels;
    }

    /**
     * 加载调班单数据
     */
    private Map<Date, Boolean> loadSwShiftBills(Map<Long, Tuple<Date, Date>> tupleMap){
        // A null or empty file map yields the immutable empty map, and every containsKey check in
        // the caller then answers false.
        if(WTCMaps.isEmpty(tupleMap)){
            return Collections.EMPTY_MAP;
        }
        // One query window covering all files is derived from the earliest start and the latest
        // end. For example, (1st, 15th) and (16th, 30th) give 1st to 30th. Null bounds are
        // ignored, and if every bound is null the window stays null.
        Date queryStartDate = null, queryEndDate = null;
        List<Long> boIds = new ArrayList<>(tupleMap.size());
        for(Map.Entry<Long, Tuple<Date, Date>> attFileEntry : tupleMap.entrySet()){
            Long boId = attFileEntry.getKey();
            boIds.add(boId);
            Tuple<Date, Date> dateTuple = attFileEntry.getValue();
            Date boBeginDate = dateTuple.getKey(), boEndDate = dateTuple.getValue();
            if(boBeginDate != null && (queryStartDate == null || boBeginDate.before(queryStartDate))){
                queryStartDate = boBeginDate;
            }
            if(boEndDate != null && (queryEndDate == null || boEndDate.after(queryEndDate))){
                queryEndDate = boEndDate;
            }
        }
        // Only bills whose billstatus equals "C" are requested, narrowing the remote swap-shift
        // query.
        QFilter qFilter = new QFilter("billstatus", "=", "C");
        Map<Long, List<DynamicObject>> querySwShiftBillMap = (Map<Long, List<DynamicObject>>)HRMServiceHelper.invokeBizService("wtc", "wts",
                "ISwsBillService", "querySwsBill", new Object[]{boIds, queryStartDate, queryEndDate, qFilter});
        Map<Date, Boolean> result = new HashMap<>();
        // Every entry row of every returned bill marks its swdate. The map only ever holds true,
        // so a date reached by several bills is simply set again.
        for(Map.Entry<Long, List<DynamicObject>> queryBillEntry : querySwShiftBillMap.entrySet()){
            List<DynamicObject> billList = queryBillEntry.getValue();
            for(DynamicObject swBill : billList){
                DynamicObjectCollection swBillEntry = swBill.getDynamicObjectCollection("entryentity");
                for(DynamicObject swEntry : swBillEntry){
                    Date swDate = swEntry.getDate("swdate");
                    result.put(swDate, true);
                }
            }
        }
        return result;
    }


    /**
     * 处理班次是否是非工作日
     * @param dateStateModel         日历数据
     * @param stringObjectMap        排班信息
     */
    public void dealOffData(DateStateModel dateStateModel,Map<String,Object> stringObjectMap){
        // abnormal is reset first, so a missing schedule map leaves the day neither abnormal nor
        // off, with an empty holiday and date attribute.
        dateStateModel.setAbnormal(false);
        if (stringObjectMap == null) {
            dateStateModel.setHoliday("");
            dateStateModel.setDateAttribute("");
            dateStateModel.setOff(false);
            return;
        }
        Object holidaynameset = stringObjectMap.get("holidaynameset");
        if (holidaynameset != null) {
            // When a holiday name set exists, the element that comes first in the set's iteration
            // order is used as the day's holiday label.
            dateStateModel.setHoliday((String) ((Set) holidaynameset).toArray()[0]);
        }
        // The attribute code is translated through getDateAttribute, so any code other than the
        // two mapped ones shows as WORKDAY.
        dateStateModel.setDateAttribute(getDateAttribute((String) stringObjectMap.get("dateattributecode")));
        dateStateModel.setOff((Boolean) stringObjectMap.get("isoff"));
        dateStateModel.setAbnormal((Boolean) stringObjectMap.get("isexception"));
    }



    public void dealBillData(DateStateModel dateStateModel,List<DailySource> dailySources){
        // A null or empty list leaves billList as it was. Otherwise the caller's list is sorted in
        // place by index, so bill names follow that order.
        if (!CollectionUtils.isEmpty(dailySources)) {
            dailySources.sort(Comparator.comparingInt(DailySource::getIndex));
            LOG.info("mobilehome dealBillData dailySources:{}", SerializationUtils.toJsonString(dailySources));
            List<String> billList = new ArrayList<>(16);
            for (DailySource dailySource : dailySources) {
                // 业务分类编码为1或5的不处理
                if (StringUtils.equals(dailySource.getBusClassifyNo(), "1") || StringUtils.equals(dailySource.getBusClassifyNo(), "5")) {
                    continue;
                }
                // A source contributes its classification name once, as soon as one of its items
                // has a non-null, non-zero value; the break keeps several non-zero items of the
                // same source from adding duplicates. Two different sources with the same
                // classification still add the name twice.
                for(DailySource.AttItem attItem : dailySource.getAttItems()){
                    if (attItem.getAttItemValue() == null || BigDecimal.ZERO.compareTo(attItem.getAttItemValue()) == 0 ) {
                        continue;
                    }
                    billList.add(dailySource.getBusClassify());
                    break;
                }
            }
            dateStateModel.setBillList(billList);
        }
    }

    /**
     * Fixed translation: DS-0002 gives OFFDAY and DS-0003 gives HOLIDAY. Every other code,
     * including null, gives WORKDAY.
     */
    public String getDateAttribute(String dateAttributeCode) {
        if (StringUtils.equals("DS-0002", dateAttributeCode)) {
            return "OFFDAY";
        } else if (StringUtils.equals("DS-0003", dateAttributeCode)) {
            return "HOLIDAY";
        } else {
            return "WORKDAY";
        }
    }




    /**
     * Decides whether an adjacent day's shift touches the chosen day's exceptions. It returns
     * false when there are no exceptions, when offshift is absent or is not the string "false", or
     * when the shift list is empty.
     */
    private static boolean hasAbnormalForPreDateOrNextDate(List<Map<String, String>> exInfoByPersonDay, Map<String, Object> signCardDetail) {
        if (CollectionUtils.isEmpty(exInfoByPersonDay)) {
            return false;
        }
        List<String> punchcardPointList = exInfoByPersonDay.stream().map(param -> param.get("punchcardPoint")).collect(Collectors.toList());
        // All punch points are joined into one comma-separated string so that a single substring
        // search covers exceptions holding one point or several.
        String punchcardPointStr = String.join(",", punchcardPointList);
        if (signCardDetail.get("offshift") != null) {
            String offShift = (String) signCardDetail.get("offshift");
            if (StringUtils.equals(offShift, "false")) {
                List<Map<String, Object>> shiftList = (List<Map<String, Object>>) signCardDetail.get("shift");
                if (CollectionUtils.isEmpty(shiftList)) {
                    return false;
                }
                for (Map<String, Object> map : shiftList) {
                    String start = WTSSDateUtils.getYYYYMMDDHHMM((String) map.get("start"));
                    String end = WTSSDateUtils.getYYYYMMDDHHMM((String) map.get("end"));
                    // Each shift's formatted start and end is searched as a substring. For
                    // example, with points "A" and "B,C" joined into "A,B,C", a shift whose start
                    // formats to "B" returns true.
                    if (StringUtils.containsAny(punchcardPointStr, start, end)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void setData(Map<String, Object> data, List<AttRecordModel> attRecordModel,
                                    String date, Long employeeId) {
        // The deprecated overload fills chosedate, details and abnormal first; this overload may
        // then clear abnormal depending on the attendance state of the files valid on the chosen
        // day.
        setData(data, attRecordModel, date);

        Date chooseDate = WTCDateUtils.str2Date(date, "yyyy-MM-dd");
        // The begin and end are both the chosen date, so only files valid on that day are
        // considered, with the earliest one's start set to the chosen date.
        Map<Long, Tuple<Date, Date>> attFileMap = getAttFileMapWithEmployeeId(employeeId, chooseDate, chooseDate);
        List<DynamicObject> attStateInfoDys = AttStateInfoService.getInstance().queryAttStateInfo(attFileMap.keySet());
        // Only state rows whose accountto is a real Date take part, and the latest accountto among
        // them is kept.
        Optional<DynamicObject> accountToOptional = attStateInfoDys.stream()
                .filter(dy -> dy.containsProperty("accountto") && dy.get("accountto") != null && dy.get("accountto") instanceof Date)
                .max(Comparator.comparing(dy -> dy.getDate("accountto")));
        if (accountToOptional.isPresent()){
            DynamicObject attStateInfo = accountToOptional.get();
            Date accountTo = attStateInfo.getDate("accountto");
            // abnormal becomes null unless that latest accountto is strictly after the chosen
            // date. With accountto on the 10th, choosing the 10th clears it, while choosing the
            // 9th keeps the value from the base setData.
            if(accountTo == null || chooseDate == null || !accountTo.after(chooseDate)){
                data.put("abnormal", null);
            }
        }else{
            // Without any usable state row, the abnormal flag is cleared as well.
            data.put("abnormal", null);
        }
    }
    /**
     * 设置返回值
     *
     * @param data
     * @param attRecordModel
     * @param date
     */
    @Deprecated
    public void setData(Map<String, Object> data, List<AttRecordModel> attRecordModel,
                                    String date) {
        // 选择日期
        data.put("chosedate", date);
        List<BillModel> details = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(attRecordModel)) {
            // Details come from the first record whose date string equals the chosen date;
            // otherwise an empty list is stored.
            Optional<AttRecordModel> first = attRecordModel.stream().filter(att -> att.getDate().equals(date)).findFirst();
            if (first.isPresent()) {
                details = first.get().getDetails();
            }
        }
        data.put("details", details);
        // 是否有异常
        Optional<AttRecordModel> abnormal = attRecordModel.stream().filter(e -> e.isAbnormal()).findAny();
        data.put("abnormal", abnormal.isPresent());
    }

    /**
     * Converts each boid's date tuple into the request shape the sign-card service takes: one map
     * per boid with startdate and enddate keys. Since boids are unique keys, each gets exactly one
     * map.
     */
    private Map<Long, Map<String, Date>> getSignReq(Map<Long, Tuple<Date, Date>> tupleMap) {
        Map<Long, Map<String, Date>> reqMap = Maps.newHashMapWithExpectedSize(16);
        tupleMap.forEach((boid, entry) -> {
            Map<String, Date> map = reqMap.computeIfAbsent(boid, key -> new HashMap<>());
            map.put("startdate", entry.getKey());
            map.put("enddate", entry.getValue());
        });
        return reqMap;
    }



    /**
     * 判断某天的签卡详情
     *
     * @param date
     * @return
     */
    @Deprecated
    public List<AttRecordModel> getSignCardDetail(Long userId, Long schemeId, String date, String isFromTeam, String dateState,
                                                  boolean isMobileClient, String dailySourceStr) {
        // 开始获取签卡信息
        Date preDate = WTCDateUtils.getCustomDate(WTCDateUtils.str2Date(date, "yyyy-MM-dd"), -1);
        // The window spans the day before to the day after the chosen date, so sign-card details
        // of both neighbouring days are fetched. They are filtered later against the chosen day's
        // exceptions.
        Date nextDate = WTCDateUtils.getCustomDate(WTCDateUtils.str2Date(date, "yyyy-MM-dd"), 1);
        // Because getAttFileMap moves the earliest file's start to the window begin, that file's
        // request always starts at the day before the chosen date.
        Map<Long, Tuple<Date, Date>> tupleMap = HomePageServiceHelper.getInstance().getAttFileMap(userId, preDate,
                nextDate);
        Map<Long, Map<String, Date>> reqMap = getSignReq(tupleMap);

        List<AttRecordModel> attRecordModelList = Lists.newArrayListWithExpectedSize(16);
        Map<Long, Map<Date, Map<String, Object>>> resMap =
                (Map<Long, Map<Date, Map<String, Object>>>)DispatchServiceHelper.invokeBizService("wtc", "wtpm",
                "ISignCardService", "getSignCardDetailByAttFileBoIds", new Object[]{reqMap});
        // 获取签卡信息end
        if (resMap == null || resMap.size() == 0)
        {
            // A null or empty service answer means no card data for any file, and an empty list is
            // returned before any exception lookup.
            return attRecordModelList;
        }
        Map<Date, Map<String, Object>> signCardDetailMap = Maps.newHashMapWithExpectedSize(16);
        // Per-file date maps are flattened into one map keyed by date. If two files report the
        // same date, the one visited later in the HashMap iteration overwrites the other.
        resMap.forEach((boid, entry) -> signCardDetailMap.putAll(entry));
        LOG.info("getSignCardDetailByAttFileBoIds signCardDetailMap:{}", signCardDetailMap);
        // 只取当前日期所在考勤档案的异常信息
        Set<Long> abnormalConfig = SchemaServiceHelper.getInstance().getAbnormalConfig(schemeId, "A");
        LOG.info("mobilehome getSignCardDetail getExInfoByPersonDay begin... abnormalConfig:{}", abnormalConfig);
        List<Map<String, String>> exInfoByPersonDay = Lists.newArrayListWithExpectedSize(16);
        Date curDate = WTCDateUtils.str2Date(date, "yyyy-MM-dd");
        LOG.info("mobilehome getExInfoByAttFileBidDay begin... curDate:{}, tupleMap:{}", curDate, tupleMap);
        // Exceptions are read only from the first file whose tuple covers the chosen date
        // inclusively at both ends. If no file covers it, the list stays empty and the day counts
        // as not abnormal.
        for (Map.Entry<Long, Tuple<Date, Date>> entry : tupleMap.entrySet()) {
            Tuple<Date, Date> tuple = entry.getValue();
            if (tuple.getKey().compareTo(curDate) <= 0 && tuple.getValue().compareTo(curDate) >= 0) {
                exInfoByPersonDay = MobileCommonServiceHelper.getInstance().getExInfoByAttFileBidDay(entry.getKey(), date, abnormalConfig);
                break;
            }
        }

        // Handling methods are offered only when the chosen day has exceptions and isFromTeam
        // equals "0".
        boolean isCanDealAbnormal = !CollectionUtils.isEmpty(exInfoByPersonDay) && StringUtils.equals("0", isFromTeam);
        // 出结果
        for (Map.Entry<Date, Map<String, Object>> dateMapEntry : signCardDetailMap.entrySet()) {
            // Each merged date becomes at most one record. A neighbouring day that has a detail
            // map is dropped unless one of its shift start or end times appears among the chosen
            // day's punch points.
            Date queryDate = dateMapEntry.getKey();
            Map<String, Object> signCardDetail = dateMapEntry.getValue();

            // 前一天或后一天有签卡详情时,只有班次范围内有异常才处理
            if ((queryDate.compareTo(preDate) == 0 || queryDate.compareTo(nextDate) == 0) && signCardDetail != null
                    && !hasAbnormalForPreDateOrNextDate(exInfoByPersonDay, signCardDetail)) {
                continue;
            }

            AttRecordModel attRecordModel = new AttRecordModel();
            attRecordModel.setDate(WTCDateUtils.date2Str(queryDate, "yyyy-MM-dd"));
            // The abnormal flag reflects the chosen day's exceptions and is applied to every
            // emitted record, neighbouring days included.
            attRecordModel.setAbnormal(CollectionUtils.isEmpty(exInfoByPersonDay) ? Boolean.FALSE : Boolean.TRUE);
            if (isCanDealAbnormal) {
                LOG.info("mobilehome getSignCardDetail exInfoByPersonDay:{}", SerializationUtils.toJsonString(exInfoByPersonDay));
                // Only the first exception's exProcess string is used to build the handling
                // methods.
                String exProcess = exInfoByPersonDay.get(0).get("exProcess");
                setExProcess(attRecordModel, exProcess);
            }

            if (signCardDetail != null) {
                // Card records must exist before replaceSignAddress runs, because the replacement
                // reads the card times and preset biz values that getSignCardRecord fills.
                getSignCardRecord(signCardDetail, date, attRecordModel, exInfoByPersonDay, dateState);
                // 打卡地点替换插件
                replaceSignAddress(attRecordModel);
            }

            // 赋值日历详细数据
            if (isMobileClient && queryDate.compareTo(WTCDateUtils.str2Date(date, "yyyy-MM-dd")) == 0) {
                // Daily bill details are attached only for mobile clients and only to the record
                // of the chosen date itself.
                setDailyDetailData(dailySourceStr, attRecordModel, date);
            }

            attRecordModelList.add(attRecordModel);
        }
        // 获取签卡信息end
        return attRecordModelList;
    }

    /**
     * 判断某天的签卡详情
     *
     * @param date
     * @return
     */
    public List<AttRecordModel> getSignCardDetailWithEmployeeId(Long employeeId, Long schemeId, String date, String isFromTeam, String dateState,
                                                  boolean isMobileClient, String dailySourceStr) {
        // 开始获取签卡信息
        Date preDate = WTCDateUtils.getCustomDate(WTCDateUtils.str2Date(date, "yyyy-MM-dd"), -1);
        // Same three-day flow as getSignCardDetail, except that files are found by employee id and
        // the chosen day's exceptions are split by filtertype below.
        Date nextDate = WTCDateUtils.getCustomDate(WTCDateUtils.str2Date(date, "yyyy-MM-dd"), 1);
        Map<Long, Tuple<Date, Date>> tupleMap = HomePageServiceHelper.getInstance().getAttFileMapWithEmployeeId(employeeId, preDate,
                nextDate);
        Map<Long, Map<String, Date>> reqMap = getSignReq(tupleMap);

        List<AttRecordModel> attRecordModelList = Lists.newArrayListWithExpectedSize(16);
        Map<Long, Map<Date, Map<String, Object>>> resMap =
                (Map<Long, Map<Date, Map<String, Object>>>)DispatchServiceHelper.invokeBizService("wtc", "wtpm",
                        "ISignCardService", "getSignCardDetailByAttFileBoIds", new Object[]{reqMap});
        // 获取签卡信息end
        if (resMap == null || resMap.size() == 0)
        {
            return attRecordModelList;
        }
        Map<Date, Map<String, Object>> signCardDetailMap = Maps.newHashMapWithExpectedSize(16);
        resMap.forEach((boid, entry) -> signCardDetailMap.putAll(entry));
        LOG.info("getSignCardDetailByAttFileBoIds signCardDetailMap:{}", signCardDetailMap);
        // 只取当前日期所在考勤档案的异常信息
        Set<Long> abnormalConfig = SchemaServiceHelper.getInstance().getAbnormalConfig(schemeId, "A");
        LOG.info("mobilehome getSignCardDetail getExInfoByPersonDay begin... abnormalConfig:{}", abnormalConfig);
        List<Map<String, String>> exInfoByPersonDay = Lists.newArrayListWithExpectedSize(16);
        Date curDate = WTCDateUtils.str2Date(date, "yyyy-MM-dd");
        LOG.info("mobilehome getExInfoByAttFileBidDay begin... curDate:{}, tupleMap:{}", curDate, tupleMap);
        for (Map.Entry<Long, Tuple<Date, Date>> entry : tupleMap.entrySet()) {
            Tuple<Date, Date> tuple = entry.getValue();
            if (tuple.getKey().compareTo(curDate) <= 0 && tuple.getValue().compareTo(curDate) >= 0) {
                exInfoByPersonDay = MobileCommonServiceHelper.getInstance().getExInfoByAttFileBidDay(entry.getKey(), date, abnormalConfig);
                break;
            }
        }

        boolean isCanDealAbnormal = !CollectionUtils.isEmpty(exInfoByPersonDay) && StringUtils.equals("0", isFromTeam);
        // 出结果
        for (Map.Entry<Date, Map<String, Object>> dateMapEntry : signCardDetailMap.entrySet()) {
            Date queryDate = dateMapEntry.getKey();
            Map<String, Object> signCardDetail = dateMapEntry.getValue();

            // 前一天或后一天有签卡详情时,只有班次范围内有异常才处理
            if ((queryDate.compareTo(preDate) == 0 || queryDate.compareTo(nextDate) == 0) && signCardDetail != null
                    && !hasAbnormalForPreDateOrNextDate(exInfoByPersonDay, signCardDetail)) {
                continue;
            }

            AttRecordModel attRecordModel = new AttRecordModel();
            attRecordModel.setDate(WTCDateUtils.date2Str(queryDate, "yyyy-MM-dd"));
            // This flag still counts every exception of the chosen day, whatever its filtertype.
            attRecordModel.setAbnormal(CollectionUtils.isEmpty(exInfoByPersonDay) ? Boolean.FALSE : Boolean.TRUE);
            if (isCanDealAbnormal) {
                LOG.info("mobilehome getSignCardDetail exInfoByPersonDay:{}", SerializationUtils.toJsonString(exInfoByPersonDay));
                String exProcess = exInfoByPersonDay.get(0).get("exProcess");
                setExProcess(attRecordModel, exProcess);
            }
            // 非正常考勤结果的异常单独处理
            List<ExRecordModel> nonNormalExs = exInfoByPersonDay.stream().filter(ex -> !"1".equals(ex.get("filtertype"))).map(ex -> new ExRecordModel(ex, isCanDealAbnormal)).collect(Collectors.toList());
            attRecordModel.setNonNormalAbnormal(WTCCollections.isNotEmpty(nonNormalExs));
            attRecordModel.setNonNormalAbnormalList(nonNormalExs);
            if (signCardDetail != null) {

                // Only exceptions with filtertype "1" reach the card record. They therefore alone
                // set the work and off card statuses and the exception count that setExistAtt
                // uses.
                getSignCardRecord(signCardDetail, date, attRecordModel, exInfoByPersonDay.stream().filter(ex -> "1".equals(ex.get("filtertype"))).collect(Collectors.toList()), dateState);
                // 打卡地点替换插件
                replaceSignAddress(attRecordModel);
            }

            // 赋值日历详细数据
            if (isMobileClient && queryDate.compareTo(WTCDateUtils.str2Date(date, "yyyy-MM-dd")) == 0) {
                setDailyDetailData(dailySourceStr, attRecordModel, date);
            }

            attRecordModelList.add(attRecordModel);
        }
        // 获取签卡信息end
        return attRecordModelList;
    }

    public void setAttConfirmByDate(Map<String, Object> returnDate, Long employeeId, Date date) {
        // All of the employee's files are used, without a date bound, so the confirmation service
        // itself picks the record for the given date.
        Map<Long, Tuple<Date, Date>> attFileTuple = getAllAttFileMapWithEmployeeId(employeeId);
        AttConfirmRecordModel attConfirmRecord = AttConfirmServiceHelper.instance().getAttConfirmWithDate(attFileTuple.keySet(), date);
        if (attConfirmRecord != null) {
            // Fields are written only when a confirmation record exists; otherwise returnDate gets
            // no confirmation keys.
            returnDate.put("attConfirmId", String.valueOf(attConfirmRecord.getId()));
            if (attConfirmRecord.getStatus() != null)
                returnDate.put("attConfirmStatus", attConfirmRecord.getStatus().getCode());
            // This check runs after the status is written, so an INVALID data status overrides
            // whatever status code was stored.
            if (AttConfirmDataStatusEnum.INVALID.equals(attConfirmRecord.getDataStatus())) {
                returnDate.put("attConfirmStatus", AttConfirmDataStatusEnum.INVALID.getCode());
            }
        }
    }

    private void setExProcess(AttRecordModel attRecordModel, String exProcess) {
        LOG.info("mobilehome setExProcess exProcess:{}",exProcess);
        // A null or empty exProcess leaves the record's handling methods unset.
        if(StringUtils.isEmpty(exProcess)){
            return;
        }
        // Each comma-separated code becomes one handling-method model in order. For example, "a,b"
        // yields two models, "a" then "b".
        String[] split = StringUtils.split(exProcess, ",");
        List<AbnormalDealMethodModel> abnormalDealMethods = new ArrayList<>(split.length);
        for (String process : split) {
            AbnormalDealMethodModel abnormalDealMethodModel = new AbnormalDealMethodModel();
            abnormalDealMethodModel.setAbnormalMethodMethod(process);
            abnormalDealMethods.add(abnormalDealMethodModel);
        }
        attRecordModel.setAbnormalDealMethods(abnormalDealMethods);
    }

    /**
     * 从异常中获取班次对应的刷卡状态
     * @param cardRecordModel
     * @param exInfoByPersonDay
     * @param startTime
     * @param endTime
     */
    private void getAbnormalData(CardRecordModel cardRecordModel, List<Map<String, String>> exInfoByPersonDay, String startTime, String endTime){
        // Exceptions are processed in list order, so a later match overwrites an earlier status.
        // The status text for each exception comes from ExTypeIdMappingEnum.getDesc of its exType.
        for (Map<String, String> exInfo : exInfoByPersonDay) {
            String punchcardPoint = exInfo.get("punchcardPoint");
            String exType = exInfo.get("exType");
            String cardStatus = ExTypeIdMappingEnum.getDesc(exType);
            // An exact match on the start sets only the work status, and an exact match on the end
            // sets only the off status. Either way the substring checks below are skipped for that
            // exception.
            if (StringUtils.equals(punchcardPoint, startTime)) {
                cardRecordModel.setWorkCardStatus(cardStatus);
                continue;
            }
            if (StringUtils.equals(punchcardPoint, endTime)) {
                cardRecordModel.setOffCardStatus(cardStatus);
                continue;
            }
            // Single-point values that matched neither time are ignored. Only comma-separated
            // multi-point values are searched by substring, so a value "S,E" holding both the
            // start S and the end E sets both statuses.
            if (!StringUtils.contains(punchcardPoint, ",")) {
                continue;
            }
            if (StringUtils.contains(punchcardPoint, startTime)) {
                cardRecordModel.setWorkCardStatus(cardStatus);
            }
            if (StringUtils.contains(punchcardPoint, endTime)) {
                cardRecordModel.setOffCardStatus(cardStatus);
            }
        }
    }

    /**
     * 赋值日历详细数据
     *
     * @param dailySourceStr
     * @param attRecordModel
     * @param date
     */
    public void setDailyDetailData(String dailySourceStr, AttRecordModel attRecordModel, String date) {
        LOG.info("mobilehome setDailyDetailData data:{}", date);
        List<BillModel> details = new ArrayList<>();
        // With a null or empty string, details stays empty and still replaces any earlier details
        // on the record.
        if (!StringUtils.isEmpty(dailySourceStr)) {
            // The string is a Base64-serialised map from date string to sources; only the chosen
            // date's entry is read.
            Map<String, List<DailySource>> dailySourceData = (Map<String, List<DailySource>>)
                    SerializationUtils.deSerializeFromBase64(dailySourceStr);
            LOG.info("mobilehome setDailyDetailData dailySourceData:{}", dailySourceData);
            List<DailySource> dailySources = dailySourceData.get(date);
            if (!CollectionUtils.isEmpty(dailySources)) {
                // The deserialised list is sorted in place by index, so bills appear in that
                // order.
                dailySources.sort(Comparator.comparingInt(DailySource::getIndex));
                for (DailySource dailySource : dailySources) {
                    BillModel billModel = new BillModel();
                    billModel.setBillType(dailySource.getBusClassify());
                    billModel.setBillTypeCode(dailySource.getBusClassifyType());
                    List<DailySource.AttItem> attItems = dailySource.getAttItems();
                    if (CollectionUtils.isEmpty(attItems)) {
                        continue;
                    }
                    List<BillDetailModel> billList = new ArrayList<>(attItems.size());
                    for(DailySource.AttItem attItem : attItems){
                        // Null and zero items are skipped, as in dealBillData. A source whose
                        // items are all skipped, or that has no items, adds no bill.
                        if (attItem.getAttItemValue() == null || BigDecimal.ZERO.compareTo(attItem.getAttItemValue()) == 0 ) {
                            continue;
                        }
                        BillDetailModel billDetailModel = new BillDetailModel();
                        billDetailModel.setBill(attItem.getAttItemName());
                        // toPlainString avoids exponent notation: a value stored as 1E+1 with unit
                        // "X" is shown as "10X", and 2.50 is shown as "2.50X".
                        billDetailModel.setDuration(attItem.getAttItemValue().toPlainString().concat(attItem.getUnit()));
                        billList.add(billDetailModel);
                    }
                    billModel.setBillList(billList);
                    if(CollectionUtils.isNotEmpty(billModel.getBillList())) {
                        details.add(billModel);
                    }
                }
            }
        }
        attRecordModel.setDetails(details);
    }

    private void setExistAtt(String dateState, AttRecordModel attRecordModel, int abnormalSize) {
        // A day defaults to having attendance. It is cleared only when the serialised calendar
        // marks this date as off with HOLIDAY or OFFDAY, no card record has a work or off time,
        // and abnormalSize is 0.
        attRecordModel.setExistAtt(true);
        if (!StringUtils.isEmpty(dateState)) {
            LOG.info("mobilehome dateState {}", dateState);
            List<DateStateModel> dateStateModels = (List<DateStateModel>) SerializationUtils.deSerializeFromBase64(dateState);
            for (DateStateModel dateStateModel : dateStateModels) {
                // 节假日休息的才需要判断是否有考勤,上班不用管
                if (StringUtils.equals(dateStateModel.getDate(), attRecordModel.getDate())) {
                    if (dateStateModel.isOff()) {
                        if (("HOLIDAY".equals(dateStateModel.getDateAttribute())) || ("OFFDAY".equals(dateStateModel.getDateAttribute()))) {
                            LOG.info("mobilehome offday");
                            // 拿到所有的打卡记录
                            List<CardRecordModel> cardRecords = attRecordModel.getCardRecord();
                            // flagCard turns false as soon as any card record has either a work
                            // time or an off time; records with neither are skipped.
                            boolean flagCard = true;
                            if (!CollectionUtils.isEmpty(cardRecords)) {
                                for (CardRecordModel cardRecordModel: cardRecords) {
                                    if (StringUtils.isEmpty(cardRecordModel.getWorkCardTime()) && StringUtils.isEmpty(cardRecordModel.getOffCardTime())) {
                                        continue;
                                    }
                                    LOG.info("mobilehome flagCard false");
                                    flagCard = false;
                                }
                            }
                            if (flagCard && abnormalSize == 0) {
                                LOG.info("mobilehome isExistAtt false");
                                attRecordModel.setExistAtt(false);
                            }
                        }
                    }
                }
            }
        }
        LOG.info("mobilehome isExistAtt {}", attRecordModel.isExistAtt());
    }

    /**
     * 获取打卡记录
     *
     * @param signCardDetail
     * @param date
     * @param attRecordModel
     * @param exInfoByPersonDay
     */
    private void getSignCardRecord(Map<String, Object> signCardDetail,String date,AttRecordModel attRecordModel,
                                   List<Map<String, String>> exInfoByPersonDay,String dateState){
        LOG.info("mobilehome getSignCardDetail :{} date:{}", SerializationUtils.toJsonString(signCardDetail), date);
        // The type string selects the layout of the detail: "1" carries a list of sign maps, "2" a
        // single sign time and address string, and other types add no card records.
        String cartType = (String) signCardDetail.get("type");
        attRecordModel.setCardType(cartType);
        List<Map<String, Object>> shiftList = (List<Map<String, Object>>) signCardDetail.get("shift");
        // offshift defaults to "false", so shift times are read whenever the detail does not say
        // otherwise.
        String offShift = "false";
        if (signCardDetail.get("offshift") != null) {
            offShift = (String) signCardDetail.get("offshift");
        }
        if (StringUtils.equals(cartType, "1")) {
            List<Map<String, Object>> signList = (List<Map<String, Object>>) signCardDetail.get("sign");
            if(!CollectionUtils.isEmpty(signList)){
                List<CardRecordModel> cardRecordModels = new ArrayList<>(signList.size());
                for (int index = 0; index < signList.size(); index++) {
                    CardRecordModel cardRecordModel = new CardRecordModel();
                    Map<String, Object> sign = signList.get(index);
                    if (StringUtils.equals(offShift, "false")) {
                        // Sign entries are paired with shifts by position, so shiftList must have
                        // at least as many entries as signList whenever offshift is "false".
                        Map<String, Object> shift = shiftList.get(index);
                        // Expected times keep the raw shift strings, while the exception lookup
                        // uses the getYYYYMMDDHHMM form to match the punch-point format.
                        String startTime = WTSSDateUtils.getYYYYMMDDHHMM((String) shift.get("start"));
                        String endTime = WTSSDateUtils.getYYYYMMDDHHMM((String) shift.get("end"));
                        cardRecordModel.setWorkShouldCardTime((String) shift.get("start"));
                        cardRecordModel.setOffShouldCardTime((String) shift.get("end"));
                        // 去异常里找
                        getAbnormalData(cardRecordModel, exInfoByPersonDay, startTime, endTime);
                    }

                    String hassignedon = (String) sign.get("hassignedon");
                    // 处理签到
                    if (StringUtils.equals("true", hassignedon)) {
                        cardRecordModel.setWorkCardTime(WTSSDateUtils.getNeedTime((String) sign.get("signon")));
                        cardRecordModel.setWorkCardPosition((String) sign.get("signonaddress"));
                    }
                    // 处理签退
                    String hassignedoff = (String) sign.get("hassignedoff");
                    if (StringUtils.equals("true", hassignedoff)) {
                        cardRecordModel.setOffCardTime(WTSSDateUtils.getNeedTime((String) sign.get("signoff")));
                        cardRecordModel.setOffCardPosition((String) sign.get("signoffaddress"));
                    }
                    String needsignon = (String) sign.get("needsignon");
                    String needsignoff = (String) sign.get("needsignoff");
                    cardRecordModel.setPreSetBiz1((String) sign.get("presetbiz1"));
                    cardRecordModel.setPreSetBiz2((String) sign.get("presetbiz2"));

                    // parseBoolean yields true only for the text "true", ignoring case, so a
                    // missing or null flag means no card is required.
                    cardRecordModel.setWorkCardShould(Boolean.parseBoolean(needsignon));
                    cardRecordModel.setOffCardShould(Boolean.parseBoolean(needsignoff));
                    cardRecordModels.add(cardRecordModel);
                }
                attRecordModel.setCardRecord(cardRecordModels);
            }else{
                // With no sign entries, records are built from the shifts alone, giving expected
                // times, required flags and exception statuses but no actual card times.
                attRecordModel.setCardRecord(getShouldCardRecord(shiftList,exInfoByPersonDay));
            }
        } else if (StringUtils.equals(cartType, "2")) {
            String signString = (String) signCardDetail.get("sign");
            String addressString = (String) signCardDetail.get("signaddress");
            List<CardRecordModel> cardRecordModels = new ArrayList<>(1);
            CardRecordModel cardRecordModel = new CardRecordModel();
            // For type "2", the single work time, address and exception statuses are filled only
            // when offshift is "false"; the preset biz values are copied either way.
            if (StringUtils.equals(offShift, "false")) {
                Map<String, Object> shift = shiftList.get(0);
                String startTime = WTSSDateUtils.getYYYYMMDDHHMM((String) shift.get("start"));
                String endTime = WTSSDateUtils.getYYYYMMDDHHMM((String) shift.get("end"));
                getAbnormalData(cardRecordModel, exInfoByPersonDay, startTime, endTime);
                if (!StringUtils.isEmpty(signString)) {
                    cardRecordModel.setWorkCardTime(WTSSDateUtils.getNeedTime(signString));
                }
                if (!StringUtils.isEmpty(addressString)) {
                    cardRecordModel.setWorkCardPosition(addressString);
                }
            }
            cardRecordModel.setPreSetBiz1((String) signCardDetail.get("presetbiz1"));
            cardRecordModel.setPreSetBiz2((String) signCardDetail.get("presetbiz2"));
            cardRecordModels.add(cardRecordModel);
            attRecordModel.setCardRecord(cardRecordModels);
        }

        // 处理是否有考勤,判断逻辑: 1.节假日;2.无班次休息日;3.无打卡;4.无异常
        setExistAtt(dateState, attRecordModel, CollectionUtils.isEmpty(exInfoByPersonDay) ? 0 : exInfoByPersonDay.size());

        // 处理班次时段和班次名称
        if (!CollectionUtils.isEmpty(shiftList)) {
            List<String> shiftPeriod = new ArrayList<>(shiftList.size());
            for (Map<String, Object> shift : shiftList) {
                String start = (String) shift.get("start");
                String end = (String) shift.get("end");
                shiftPeriod.add(WTSSDateUtils.getNeedTime(start).concat("-").concat(WTSSDateUtils.getNeedTime(end)));
            }
            attRecordModel.setShiftPeriod(shiftPeriod);
        }
        attRecordModel.setShiftName((String) signCardDetail.get("shiftname"));
    }

    /**
     * 替换打卡地点
     * @param attRecordModel
     */
    private void replaceSignAddress(AttRecordModel attRecordModel) {
        // 开始调用打卡地点替换插件
        SignAddressChooseEvent param = new SignAddressChooseEvent();
        // Every registered ISignAddressReplacePlugin receives the same event object, so the column
        // choice left on it after the last plugin runs is the one applied.
        WTCPluginProxy<ISignAddressReplacePlugin> instance = WTCPluginProxyFactory.create(ISignAddressReplacePlugin.class,
                ISignAddressReplacePlugin.class.getName());
        instance.invokeReplace(plugin -> {
            if (LOG.isInfoEnabled()) {
                LOG.info("HomPage,【二开埋点】替换考勤地点开始,调用扩展类：{}", plugin.getClass().getName());
            }
            plugin.replaceSignAddress(param);
        });
        // Addresses are replaced only when at least one plugin is registered and the record has
        // card entries; otherwise the positions from the sign data stay.
        Boolean useSignAddressReplacePlugin = WTCCollections.isNotEmpty(instance.getPlugins());
        if(useSignAddressReplacePlugin
                && CollectionUtils.isNotEmpty(attRecordModel.getCardRecord())){
            SignAddressChooseEvent.ChoosePreSetBiz signAddressReplaceColumn = param.getUseColumn() == null ?
                    null : param.getUseColumn();
            for(CardRecordModel cardRecordModel : attRecordModel.getCardRecord()){
                // A null column choice replaces the position with an empty string. PRESETBIZ1 uses
                // the record's presetbiz1 value, and any other choice uses presetbiz2.
                String replaceAddressStr = signAddressReplaceColumn == null ? "" :
                        signAddressReplaceColumn == SignAddressChooseEvent.ChoosePreSetBiz.PRESETBIZ1 ?
                                cardRecordModel.getPreSetBiz1() : cardRecordModel.getPreSetBiz2();
                // Only the sides that have a card time get the replaced address, so a missing
                // sign-off keeps its empty position.
                if(StringUtils.isNotBlank(cardRecordModel.getWorkCardTime())){
                    cardRecordModel.setWorkCardPosition(replaceAddressStr);
                }
                if(StringUtils.isNotBlank(cardRecordModel.getOffCardTime())){
                    cardRecordModel.setOffCardPosition(replaceAddressStr);
                }
            }
        }
    }

    /**
     * 根据班次获取打卡记录
     *
     * @param shiftList
     * @param exInfoByPersonDay
     * @return
     */
    private List<CardRecordModel> getShouldCardRecord(List<Map<String, Object>> shiftList, List<Map<String, String>> exInfoByPersonDay){
        // Builds one record per shift, in order, holding only the expected times, whether each
        // card is required, and any exception status matched on the formatted start and end.
        List<CardRecordModel> cardRecordModels = new ArrayList<>(shiftList.size());
        for (Map<String, Object> shiftMap : shiftList){
            CardRecordModel recordModel = new CardRecordModel();
            String startWorkTime = (String)shiftMap.get("start");
            String endWorkTime = (String) shiftMap.get("end");
            boolean isWorkTimeEnd = Boolean.parseBoolean((String) shiftMap.get("isWorkTimeEnd"));
            boolean isWorkTimeStart = Boolean.parseBoolean((String) shiftMap.get("isWorkTimeStart"));
            recordModel.setWorkShouldCardTime(startWorkTime);
            recordModel.setOffShouldCardTime(endWorkTime);
            recordModel.setWorkCardShould(isWorkTimeStart);
            recordModel.setOffCardShould(isWorkTimeEnd);
            getAbnormalData(recordModel, exInfoByPersonDay, WTSSDateUtils.getYYYYMMDDHHMM(startWorkTime), WTSSDateUtils.getYYYYMMDDHHMM(endWorkTime));
            cardRecordModels.add(recordModel);
        }
        return cardRecordModels;
    }

    /**
     * Holds the single instance in a nested class so that it is created only when getInstance
     * first touches this holder.
     */
    private static class Instance {
        private static final HomePageServiceHelper INSTANCE = new HomePageServiceHelper();
    }


}
