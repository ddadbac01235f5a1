/*
 * Looks up attendance confirmation records through AttConfirmQueryServiceImpl by period, by date
 * or by record id, and controls the confirm button on a form. The period and date lookups restrict
 * results to the statuses in statusEnums. Loading by record id applies no status filter and also
 * returns non-effective records. updateBtnAttConfirmVisible reads the period id from the page
 * cache key "PerAttId" and looks up the record for that period. It shows, renames or hides
 * btn_attcon according to that record's status. It always writes the record id back under
 * "attConfirmId", so code reading that key depends on this method having run first.
 */
package kd.wtc.wtss.business.attstatistics;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attconfirm.AttConfirmHelper;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmQueryServiceImpl;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;

/**
 * description: 统计 - 考勤确认服务类
 *
 */
public class AttConfirmServiceHelper {

    private static final Log LOG = LogFactory.getLog(AttConfirmServiceHelper.class);

    /**
     * Status filter shared by the period lookup and both date lookups. Only SEND, CONFIRM and
     * NOT_CONFIRM records are requested.
     */
    private static final Set<AttConRecordStatusEnum> statusEnums = new HashSet<>();

    static {
        statusEnums.add(AttConRecordStatusEnum.SEND);
        statusEnums.add(AttConRecordStatusEnum.CONFIRM);
        statusEnums.add(AttConRecordStatusEnum.NOT_CONFIRM);
    }

    /**
     * Eager singleton created in a static block; the private constructor keeps other code from
     * creating more instances, so callers go through instance().
     */
    private static AttConfirmServiceHelper INSTANCE;

    static {
        INSTANCE = new AttConfirmServiceHelper();
    }

    private AttConfirmServiceHelper() {

    }

    public static AttConfirmServiceHelper instance() {
        return INSTANCE;
    }

    /**
     * 根据考勤期间id 查询当前是否存在考勤确认单
     *
     * @param perAttPeriodId 考勤期间id
     * @return 考勤确认记录
     */
    public AttConfirmRecordModel getAttConfirmWithPeriodId(Long perAttPeriodId) {
        // A null or zero period id returns null without querying.
        if (perAttPeriodId == null || perAttPeriodId == 0L) {
            return null;
        }

        // 查询考勤确认记录模型
        AttConfirmRecordQueryParam queryParam = new AttConfirmRecordQueryParam();

        // Queries period-type records for this single period with the shared status filter.
        queryParam.setPerAttPeriodIdSet(Collections.singleton(perAttPeriodId));
        queryParam.setType(AttConRecordTypeEnum.BY_PERIOD);
        queryParam.setStatus(statusEnums);

        List<AttConfirmRecordModel> queryAttConfirmRecords = AttConfirmQueryServiceImpl.getInstance()
                .queryAttConfirmRecordModelList(queryParam);

        // No records gives null. Otherwise the first record whose period equals the given id is
        // returned.
        if (WTCCollections.isEmpty(queryAttConfirmRecords)) {
            return null;
        }

        // 根据考勤期间id筛选
        Optional<AttConfirmRecordModel> attConfirmRecord = queryAttConfirmRecords.stream()
                .filter(record -> perAttPeriodId.equals(record.getPerAttPeriod())).findFirst();

        // queryAttConfirmRecords 已判空
        return attConfirmRecord.get();
    }

    /**
     * 根据日期查询当前是否存在考勤确认单
     *
     * @param attFileBoId 考勤档案id
     * @param date        日期
     * @return 考勤确认记录
     */
    @Deprecated
    public AttConfirmRecordModel getAttConfirmWithDate(Long attFileBoId, Date date) {
        // A null date, or a null or zero file id, returns null without querying.
        if (date == null || attFileBoId == null || attFileBoId == 0L) {
            return null;
        }

        // 查询考勤确认记录模型
        AttConfirmRecordQueryParam queryParam = new AttConfirmRecordQueryParam();

        // 查询按照日期的
        queryParam.setType(AttConRecordTypeEnum.BY_DATE);
        // The start and end are both set to the given date to ask for that one day. The stream
        // below still keeps only records whose start and end both equal it exactly.
        queryParam.setAttFileBoIdSet(Collections.singleton(attFileBoId));
        queryParam.setStartDate(date);
        queryParam.setEndDate(date);
        queryParam.setStatus(statusEnums);
        List<AttConfirmRecordModel> queryAttConfirmRecords = AttConfirmQueryServiceImpl.getInstance()
                .queryAttConfirmRecordModelList(queryParam);

        if (WTCCollections.isEmpty(queryAttConfirmRecords)) {
            return null;
        }

        // 筛选日期
        Optional<AttConfirmRecordModel> attConfirmRecord = queryAttConfirmRecords.stream()
                .filter(record -> date.compareTo(record.getStartDate()) == 0 && date.compareTo(record.getEndDate()) == 0)
                .findFirst();

        // No record covering exactly this one day gives null.
        return attConfirmRecord.orElse(null);
    }

    /**
     * 根据日期查询当前是否存在考勤确认单
     *
     * @param attFileBoIdSet 考勤档案id集合
     * @param date           日期
     * @return 最新的 考勤确认记录
     */
    public AttConfirmRecordModel getAttConfirmWithDate(Set<Long> attFileBoIdSet, Date date) {
        // A null date or an empty file id set returns null without querying.
        if (date == null || WTCCollections.isEmpty(attFileBoIdSet)) {
            return null;
        }

        // 查询考勤确认记录模型
        AttConfirmRecordQueryParam queryParam = new AttConfirmRecordQueryParam();

        // 查询按照日期的
        queryParam.setType(AttConRecordTypeEnum.BY_DATE);
        queryParam.setAttFileBoIdSet(attFileBoIdSet);
        queryParam.setStartDate(date);
        queryParam.setEndDate(date);
        queryParam.setStatus(statusEnums);
        // 查询 无效 有效的
        queryParam.setQueryNotEffect(true);
        // Along with the status filter, datastatus must be EFFECT or INVALID.
        // setQueryNotEffect(true) above lets the non-effective ones through, so an invalidated
        // record can be returned.
        queryParam.setCustomQFilter(new QFilter(
                "datastatus",
                "in",
                Arrays.asList(AttConfirmDataStatusEnum.EFFECT.getCode(), AttConfirmDataStatusEnum.INVALID.getCode())));

        List<AttConfirmRecordModel> queryAttConfirmRecords = AttConfirmQueryServiceImpl.getInstance()
                .queryAttConfirmRecordModelList(queryParam);

        if (WTCCollections.isEmpty(queryAttConfirmRecords)) {
            return null;
        }
        // When more than one record matches, the one with the latest createTime wins. For two
        // records created one hour apart, the later one is returned whatever the list order.
        AttConfirmRecordModel resultModel;
        // 多条时取创建时间最新的
        if (queryAttConfirmRecords.size() > 1) {
            resultModel = queryAttConfirmRecords.stream().max(Comparator.comparing(AttConfirmRecordModel::getCreateTime))
                    .get();
        } else {
            resultModel = queryAttConfirmRecords.get(0);
        }
        return resultModel;
    }

    /**
     * 根据 考勤确认记录id 加载 考勤确认单 动态对象
     *
     * @param attConfirmRecordId 考勤确认记录 id
     * @return 考勤确认单 动态对象
     */
    public DynamicObject loadAttConfirmBillDyWithAttConfId(Long attConfirmRecordId) {
        // A null or zero id returns null without querying.
        if (attConfirmRecordId == null || attConfirmRecordId == 0L) {
            return null;
        }

        // 查询考勤确认记录模型
        AttConfirmRecordQueryParam queryParam = new AttConfirmRecordQueryParam();

        // Queries by id only, with no type or status filter, so records in any status are loaded.
        queryParam.setIds(Collections.singleton(attConfirmRecordId));
        // 查询 无效 有效的
        queryParam.setQueryNotEffect(true);

        List<AttConfirmRecordModel> queryAttConfirmRecords = AttConfirmQueryServiceImpl.getInstance()
                .queryAttConfirmRecordModelList(queryParam);

        if (WTCCollections.isEmpty(queryAttConfirmRecords)) {
            return null;
        }

        AttConfirmRecordModel recordModel = queryAttConfirmRecords.get(0);

        // The first list element may be null; that case also returns null.
        if (recordModel == null) {
            return null;
        }

        // 加载 考勤确认单 动态对象
        DynamicObject attConfirmDy = null;

        // Builds the bill object from the record model. The first built object is returned, or
        // null when none is produced.
        List<DynamicObject> attConfirmDys = AttConfirmHelper.getInstance()
                .genAttConfirmBillHisData(Collections.singletonList(recordModel), false);
        if (WTCCollections.isNotEmpty(attConfirmDys)) {
            attConfirmDy = attConfirmDys.get(0);
        }
        return attConfirmDy;
    }

    /**
     * 更新界面中 btn_attcon 按钮的显隐
     *
     * @param view 表单视图
     */
    public void updateBtnAttConfirmVisible(IFormView view) {
        // The period id is kept as a string in the page cache. When it is empty, no lookup runs
        // and attConfirmId is written as "0".
        String perAttPeriodIdStr = view.getPageCache().get("PerAttId");
        Long attConfirmRecordId = 0L;
        if (!WTCStringUtils.isEmpty(perAttPeriodIdStr)) {
            // 根据考期Id 查询考勤确认表
            AttConfirmRecordModel queryAttConfirmRecord = getAttConfirmWithPeriodId(Long.valueOf(perAttPeriodIdStr));
            // The button is shown whenever a record is found. The status check below may hide it
            // again.
            view.setVisible(queryAttConfirmRecord != null, "btn_attcon");
            if (queryAttConfirmRecord != null) {
                attConfirmRecordId = queryAttConfirmRecord.getId();
                AttConRecordStatusEnum status = queryAttConfirmRecord.getStatus();
                Label btnAttConf = view.getControl("btn_attcon");
                // The default caption is set first and replaced only for CONFIRM. Other visible
                // statuses keep the "考勤确认" caption.
                btnAttConf.setText(
                        ResManager.loadKDString("考勤确认", "AttConfirmServiceHelper_0", "wtc-wtss-business", new Object[0]));
                if (AttConRecordStatusEnum.CONFIRM.equals(status)) {
                    btnAttConf.setText(ResManager.loadKDString("查看确认记录", "AttConfirmServiceHelper_1", "wtc-wtss-business",
                            new Object[0]));
                }
                // 作废 和 未生成的 界面不显示该按钮
                else if (AttConRecordStatusEnum.REVOKE.equals(status) || AttConRecordStatusEnum.GEN.equals(status)) {
                    view.setVisible(false, "btn_attcon");
                }
                // Logged at warn level every time a record is found, with the period id, record id
                // and status.
                LOG.warn(
                        "AttConfirmServiceHelper.updateBtnAttConfirmVisible.perAttPeriodIdStr:{},attConfirmId:{},confStatus:{}",
                        perAttPeriodIdStr, attConfirmRecordId, status);
            }
        }

        // The record id is stored even when the button has been hidden for REVOKE or GEN. "0"
        // means no period id or no record was found.
        view.getPageCache().put("attConfirmId", String.valueOf(attConfirmRecordId));
    }
}
