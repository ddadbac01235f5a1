/*
 * Rebuilds the "entryentitycount" entry of a form with one row per daily detail source for a
 * single date. The flow runs from the scheme's source list to the source records and their
 * attendance item ids. It then finds the person's attendance files valid on that date, gets item
 * values from the wtte IAttRecordService and maps them back onto sources through
 * SchemaServiceHelper. Rows are then written in the scheme's display order. The two setDateDetail
 * overloads differ only in finding attendance files by user id or by employee id, and setVlaue
 * turns each source's item values into the shown number.
 */
package kd.wtc.wtss.business.servicehelper.pc;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntryType;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtss.business.servicehelper.common.HomePageServiceHelper;
import kd.wtc.wtss.business.servicehelper.common.SchemaServiceHelper;
import kd.wtc.wtss.common.constants.PersonHomePCConstants;
import kd.wtc.wtss.common.dto.DailySource;
import kd.wtc.wtss.common.enums.UnitDataEnum;

/**
 * <h3>首页考勤结果数据统计处理Business</h3>
 *
 */
public class PersonHomePCCountBusiness implements PersonHomePCConstants {

    private static final Log LOG = LogFactory.getLog(PersonHomePCCountBusiness.class);

    /**
     * The constructor is private, so the single instance is only reached through getInstance.
     */
    private PersonHomePCCountBusiness() {
    }

    public static PersonHomePCCountBusiness getInstance() {
        // The holder class is initialised by the JVM on the first call here, which creates the
        // instance lazily and only once.
        return PersonHomePCCountBusiness.Instance.INSTANCE;
    }

    /**
     * 单例对象
     */
    private static class Instance {
        private static final PersonHomePCCountBusiness INSTANCE = new PersonHomePCCountBusiness();
    }

    /**
     * This overload finds attendance files by user id through getAttFileMap; otherwise its steps
     * match the employee-id overload below.
     */
    @Deprecated
    public void setDateDetail(Long userId, String nowDateStr, long schemeId, IFormView view) {

        //获取日明细方案对应的所有明细源ID,用IN的方式由上层去获取数据
        Map<String, Object> dataSourcesMap = SchemaServiceHelper.getInstance().getDataSourcesByScheme(view, schemeId, "A",
                userId, 2);
        // A null result returns before any query, leaving the entry exactly as it was.
        if (null == dataSourcesMap) {
            return;
        }

        // "querySourceIds" holds the ids to fetch, while "showList" fixes which sources get a row
        // and in what order.
        List<Long> dailySourceIds = (List<Long>) dataSourcesMap.get("querySourceIds");
        List<DailySource> showDailySources = (List<DailySource>) dataSourcesMap.get("showList");

        HRBaseServiceHelper dailySourceHelper = new HRBaseServiceHelper("wtp_dailydetsource");
        // entryentity.attitem is read so getAllAttItemIds can collect item ids, and the other
        // fields feed setAttItemForHome.
        DynamicObject[] dailySources = dailySourceHelper.query("id,name,entryentity.attitem,busclassify,datatype,unit",
                new QFilter("id", "in", dailySourceIds).toArray());
        Set<Long> attItemIds = SchemaServiceHelper.getInstance().getAllAttItemIds(dailySources);

        //日期解析失败时取当前时间
        Date startDate;
        Date endDate;
        // Start and end are parsed from the same string, so the lookup covers one day.
        try {
            startDate = HRDateTimeUtils.parseDate(nowDateStr);
            endDate = HRDateTimeUtils.parseDate(nowDateStr);
        } catch (ParseException e) {
            startDate = endDate = new Date();
            LOG.warn("获取考勤移动端首页(startDateStr or endDateStr)日期字符串解析失败", e);
        }

        LOG.info("移动端方案获取的考勤项目属性入参:userId={},startDate={},endDate={},attItemIds={}", userId, startDate, endDate, attItemIds);
        Map<Long, Tuple<Date, Date>> tupleMap = HomePageServiceHelper.getInstance().getAttFileMap(userId, startDate, endDate);
        // With no attendance file the method throws before the entry is cleared, so the old rows
        // stay on screen.
        if (tupleMap == null || tupleMap.size() == 0) {
            throw new KDBizException(ResManager.loadKDString("已选日期范围内无正常考勤的考勤档案。", "PersonHomePCCountBusiness_0", "wtc-wtss-business"));
        }
        // 考勤项目属性
        Map<String, List<Map<String, String>>> attItemMapping = (Map<String, List<Map<String, String>>>) DispatchServiceHelper.invokeBizService(
                "wtc", "wtte", "IAttRecordService", "listDetailAttItemsByMutilBo", new Object[]{tupleMap, attItemIds});
        LOG.info("移动端方案获取的考勤项目属性:{}", JSONArray.toJSONString(attItemMapping));

        //赋值
        Map<String, List<DailySource>> dailySourceData = SchemaServiceHelper.getInstance().setAttItemForHome(dailySources, attItemMapping, 2);
        // Only the list for the requested date string is used; a missing key gives null, which the
        // loop treats as "no values", so every shown source then gets a zero row.
        List<DailySource> dailySourcefathers = dailySourceData.get(nowDateStr);

        //界面显示
        DynamicObjectCollection dynamicObjects = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentitycount");
        // The first existing row supplies the entry type for new rows, so the form must already
        // hold at least one row; an empty entry returns here without refreshing.
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return;
        }
        // The type is read before deleteEntryData, because after the delete there is no row left
        // to take it from.
        EntryType entryType = (EntryType) dynamicObjects.get(0).getDynamicObjectType();
        view.getModel().deleteEntryData("entryentitycount");
        //界面显示-展示的顺序按照维护的顺序
        for (DailySource showDaily : showDailySources) {
            // Each calculated source whose id matches adds its own row, so two matches give two
            // rows; with no match one zero-valued row is added instead.
            boolean noHaveVlue = true;
            if (dailySourcefathers != null) {
                if (dailySourcefathers.size() > 0) {
                    for (DailySource dailySource : dailySourcefathers) {
                        if (showDaily.getDatasoureId() != dailySource.getDatasoureId()) {
                            continue;
                        }
                        DynamicObject dynamicObject = new DynamicObject(entryType);
                        setVlaue(dailySource, dynamicObject);

                        //名称后拼接单位
                        String unitStr = UnitDataEnum.getRetDesc(dailySource.getDatasoureUnit());
                        // A non-empty unit description is appended in brackets, so name N with
                        // description U shows as "N(U)"; null or empty leaves the bare name.
                        if (unitStr != null && !unitStr.equals("")) {
                            dynamicObject.set("datasouname", dailySource.getDatasoureName() + "(" + unitStr + ")");
                        } else {
                            dynamicObject.set("datasouname", dailySource.getDatasoureName());
                        }

                        dynamicObjects.add(dynamicObject);
                        noHaveVlue = false;
                    }
                }
            }

            if (noHaveVlue) {
                DynamicObject dynamicObject = new DynamicObject(entryType);
                // The placeholder row shows 0 so every source listed in the scheme still appears.
                dynamicObject.set("datasouvalue", 0);

                //名称后拼接单位
                String unitStr = UnitDataEnum.getRetDesc(showDaily.getDatasoureUnit());
                if (unitStr != null && !unitStr.equals("")) {
                    dynamicObject.set("datasouname", showDaily.getDatasoureName()
                            + "(" + unitStr + ")");
                } else {
                    dynamicObject.set("datasouname", showDaily.getDatasoureName());
                }

                dynamicObjects.add(dynamicObject);
            }
        }
        // The rows were added straight to the data entity, so the client only sees them after this
        // refresh.
        view.updateView("entryentitycount");
    }

    /**
     * 按考勤人员ID统计指定日期的明细源数据并刷新统计分录
     */
    public void setDateDetail(Long userId, String nowDateStr, long schemeId, IFormView view, long employeeId) {

        //获取日明细方案对应的所有明细源ID,用IN的方式由上层去获取数据
        Map<String, Object> dataSourcesMap = SchemaServiceHelper.getInstance().getDataSourcesByScheme(view, schemeId, "A",
                userId, 2);
        if (null == dataSourcesMap) {
            return;
        }

        // Same keys as in the user-id overload: ids to query and the display list.
        List<Long> dailySourceIds = (List<Long>) dataSourcesMap.get("querySourceIds");
        List<DailySource> showDailySources = (List<DailySource>) dataSourcesMap.get("showList");

        HRBaseServiceHelper dailySourceHelper = new HRBaseServiceHelper("wtp_dailydetsource");
        DynamicObject[] dailySources = dailySourceHelper.query("id,name,entryentity.attitem,busclassify,datatype,unit",
                new QFilter("id", "in", dailySourceIds).toArray());
        Set<Long> attItemIds = SchemaServiceHelper.getInstance().getAllAttItemIds(dailySources);

        //日期解析失败时取当前时间
        Date startDate;
        Date endDate;
        try {
            // A single date string yields a one-day range for the file lookup.
            startDate = HRDateTimeUtils.parseDate(nowDateStr);
            endDate = HRDateTimeUtils.parseDate(nowDateStr);
        } catch (ParseException e) {
            // On a parse error both dates fall back to the current time and the failure is logged
            // at error level.
            startDate = endDate = new Date();
            LOG.error("获取考勤移动端首页(startDateStr or endDateStr)日期字符串解析失败", e);
        }

        LOG.info("移动端方案获取的考勤项目属性入参:employeeId={},startDate={},endDate={},attItemIds={}", employeeId, startDate, endDate, attItemIds);
        // Attendance files are looked up by employee id here, which is the only functional
        // difference from the other overload.
        Map<Long, Tuple<Date, Date>> tupleMap = HomePageServiceHelper.getInstance().getAttFileMapWithEmployeeId(employeeId, startDate, endDate);
        if (tupleMap == null || tupleMap.size() == 0) {
            // No valid file aborts with a business exception before any row is removed.
            throw new KDBizException(ResManager.loadKDString("已选日期范围内无正常考勤的考勤档案。", "PersonHomePCCountBusiness_0", "wtc-wtss-business"));
        }
        // 考勤项目属性
        Map<String, List<Map<String, String>>> attItemMapping = (Map<String, List<Map<String, String>>>) DispatchServiceHelper.invokeBizService(
                "wtc", "wtte", "IAttRecordService", "listDetailAttItemsByMutilBo", new Object[]{tupleMap, attItemIds});
        LOG.info("移动端方案获取的考勤项目属性:{}", JSONArray.toJSONString(attItemMapping));

        //赋值
        Map<String, List<DailySource>> dailySourceData = SchemaServiceHelper.getInstance().setAttItemForHome(dailySources, attItemMapping, 2);
        // The date-keyed result is read with the raw input string; a null list leads to zero rows
        // for all shown sources.
        List<DailySource> dailySourcefathers = dailySourceData.get(nowDateStr);

        //界面显示
        DynamicObjectCollection dynamicObjects = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentitycount");
        // The existing first row is needed as a template, so an empty entry ends the refresh here.
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return;
        }
        EntryType entryType = (EntryType) dynamicObjects.get(0).getDynamicObjectType();
        // Every old row is removed before the rebuild, so rows are never carried over between
        // dates.
        view.getModel().deleteEntryData("entryentitycount");
        //界面显示-展示的顺序按照维护的顺序
        for (DailySource showDaily : showDailySources) {
            // Stays true only if no calculated source with the same id is found for this display
            // source.
            boolean noHaveVlue = true;
            if (dailySourcefathers != null) {
                if (dailySourcefathers.size() > 0) {
                    for (DailySource dailySource : dailySourcefathers) {
                        if (showDaily.getDatasoureId() != dailySource.getDatasoureId()) {
                            continue;
                        }
                        DynamicObject dynamicObject = new DynamicObject(entryType);
                        setVlaue(dailySource, dynamicObject);

                        //名称后拼接单位
                        String unitStr = UnitDataEnum.getRetDesc(dailySource.getDatasoureUnit());
                        if (unitStr != null && !unitStr.equals("")) {
                            dynamicObject.set("datasouname", dailySource.getDatasoureName() + "(" + unitStr + ")");
                        } else {
                            dynamicObject.set("datasouname", dailySource.getDatasoureName());
                        }

                        dynamicObjects.add(dynamicObject);
                        noHaveVlue = false;
                    }
                }
            }

            // The fallback row uses the display source's own name and unit, since no calculated
            // source exists for it.
            if (noHaveVlue) {
                DynamicObject dynamicObject = new DynamicObject(entryType);
                dynamicObject.set("datasouvalue", 0);

                //名称后拼接单位
                String unitStr = UnitDataEnum.getRetDesc(showDaily.getDatasoureUnit());
                if (unitStr != null && !unitStr.equals("")) {
                    dynamicObject.set("datasouname", showDaily.getDatasoureName()
                            + "(" + unitStr + ")");
                } else {
                    dynamicObject.set("datasouname", showDaily.getDatasoureName());
                }

                dynamicObjects.add(dynamicObject);
            }
        }
        // Pushes the rebuilt entry to the client view.
        view.updateView("entryentitycount");
    }

    //汇总考勤项目值,保留两位小数并去掉末尾的0
    private void setVlaue(DailySource dailySource, DynamicObject dynamicObject) {
        // The sum starts at zero, so a source with no items shows "0".
        List<DailySource.AttItem> attItems = dailySource.getAttItems();
        BigDecimal attDataSourceValue = new BigDecimal(0);
        for (DailySource.AttItem attItem : attItems) {
            attDataSourceValue = attDataSourceValue.add(attItem.getAttItemValue());
        }
        // Values 1.005 and 2 sum to 3.005, round half-up to 3.01 and show "3.01"; 1.50 and 8.50
        // give 10.00, which stripTrailingZeros turns into 1E+1 and toPlainString prints as "10".
        String attDataSourceValueStr = attDataSourceValue.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
        dynamicObject.set("datasouvalue", attDataSourceValueStr);
    }

}
