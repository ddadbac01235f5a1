/*
 * Builds and drives a form that shows an employee's attendance confirmation records as one tab
 * page each and confirms them tab by tab. queryNeedConfirmList picks the records. tabPageConsumer
 * turns them into tab pages keyed by record id, and cacheAttConfirmRecord stores the same list in
 * the form show parameter. cacheConfirmSort derives "confirmsort", the ordered ids still awaiting
 * confirmation. invokeTabPageConfirm, checkCurrentTabWasConfirm and afterConfirm then consume that
 * list to confirm the current tab, relabel or drop it, and move to the next tab or close the form.
 * The cached list must be stored before cacheConfirmSort, selectCurrentTab or updateTabName can
 * find anything in it.
 */
package kd.wtc.wtss.business.servicehelper.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmProxyOpServiceImpl;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmQueryServiceImpl;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;

public class AttConfirmFormHelper {
    private static final Log LOG = LogFactory.getLog(AttConfirmFormHelper.class);

    private AttConfirmFormHelper() {
    }

    /**
     * Single shared instance; the helper keeps no per-form fields, so all form state lives in the
     * view's form show parameter.
     */
    private static AttConfirmFormHelper INSTANCE = new AttConfirmFormHelper();


    public static AttConfirmFormHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 根据员工ID查询考勤确认记录
     *
     * @param employeeId
     * @param typeEnum
     * @param fromMsgCenter    是否为消息中心，true-消息中心跳转的页面, 否则相反
     * @param currentRecordId  当前处理的待确认记录ID，用于当fromMsgCenter==true时起作用
     * @return
     */
    public List<AttConfirmRecordModel> queryNeedConfirmList(long employeeId, AttConRecordTypeEnum typeEnum, boolean fromMsgCenter, long currentRecordId) {
        // An employee id of 0 means no employee; an immutable empty list comes back, so callers
        // must not add to it.
        if (employeeId == 0L) {
            return Collections.emptyList();
        }

        if (fromMsgCenter) {
            //消息中心跳转时必须带上当前记录ID
            if (currentRecordId == 0L) {
                return Collections.emptyList();
            }
            // The message-center record is looked up by id alone, including non-effective records,
            // so a record that was later invalidated can still be found and shown.
            AttConfirmRecordQueryParam queryParam = new AttConfirmRecordQueryParam();
            queryParam.setIds(Collections.singleton(currentRecordId));
            queryParam.setQueryNotEffect(true);
            List<AttConfirmRecordModel> currentModels = AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(queryParam);
            if (currentModels.isEmpty()) {
                LOG.warn("AttConfirmFormHelper.queryNeedConfirmList.warn:current confirm is not exist,recordId:{}", currentRecordId);
                return Collections.emptyList();
            }
            //如果是已确认记录或者是非生效记录，则只跳转到它，不用追溯它之前的待确认列表了
            AttConfirmRecordModel currentRecord = currentModels.get(0);
            // A confirmed or non-effective record is shown alone; a still-pending one falls
            // through so the employee's full pending list is built and shown.
            if (currentRecord.getStatus() == AttConRecordStatusEnum.CONFIRM || currentRecord.getDataStatus() != AttConfirmDataStatusEnum.EFFECT) {
                return currentModels;
            }
        }
        AttConfirmRecordQueryParam queryParam = new AttConfirmRecordQueryParam();
        //获取有效的员工档案
        Map<Long, Tuple<Date, Date>> attFileMap = HomePageServiceHelper.getInstance().getAllAttFileMapWithEmployeeId(employeeId);
        if (WTCCollections.isEmpty(attFileMap)) {
            return Collections.emptyList();
        }
        queryParam.setAttFileBoIdSet(attFileMap.keySet());
        //生效、待确认状态
        queryParam.setStatus(Collections.singleton(AttConRecordStatusEnum.SEND));
        if (typeEnum != null) {
            queryParam.setType(typeEnum);
        }
        List<AttConfirmRecordModel> recordModels = AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(queryParam);
        // Newest start date first; the query result is sorted in place.
        recordModels.sort(Comparator.comparing(AttConfirmRecordModel::getStartDate).reversed());
        //按考勤期间优先展示
        Map<AttConRecordTypeEnum, List<AttConfirmRecordModel>> recordMapByType = recordModels.stream().collect(Collectors.groupingBy(AttConfirmRecordModel::getType));
        if (recordMapByType.size() > 1) {
            List<AttConfirmRecordModel> periodRecords = recordMapByType.get(AttConRecordTypeEnum.BY_PERIOD);
            List<AttConfirmRecordModel> dateRecords = recordMapByType.get(AttConRecordTypeEnum.BY_DATE);
            periodRecords.addAll(dateRecords);
            recordModels = periodRecords;
        }
        return recordModels;
    }


    /**
     * 无效的档案，无按考勤时间段或按考勤日期，在当前档案的方案及时间范围下，将其记录剔除。
     * 已作废考勤期间，在当前档案中不被关联的记录也剔除
     *
     * @param recordModels
     * @param attFileMap
     */
    @Deprecated
    private void filterDuplicateRecord(List<AttConfirmRecordModel> recordModels, Map<Long, Tuple<Date, Date>> attFileMap, AttConRecordTypeEnum typeEnum) {
        // Nothing to filter on an empty list; the caller's list is edited in place by removeIf.
        if (WTCCollections.isEmpty(recordModels)) {
            return;
        }
        //按期间
        Predicate<AttConfirmRecordModel> periodFilterFunc = (dt) -> false;
        if (typeEnum == null || AttConRecordTypeEnum.BY_PERIOD == typeEnum) {
            PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
            queryParam.setAttFileBoIdSet(attFileMap.keySet());
            List<PerAttPeriod> perAttPeriodReportList = PerAttPeriodQueryServiceImpl.getInstance()
                    .queryPerAttPeriodEntity(queryParam);
            Set<Long> validPeriodIdSet = perAttPeriodReportList.stream().map(PerAttPeriod::getPrimaryId).collect(Collectors.toSet());
            //剔除已作废的考勤期间记录
            periodFilterFunc = (dt) -> attFileMap.get(dt.getAttFile()) == null
                    || AttConRecordTypeEnum.BY_PERIOD.equals(dt.getType()) && !validPeriodIdSet.contains(dt.getPerAttPeriod());
        }
        recordModels.removeIf(periodFilterFunc);

        //按日期
        Predicate<AttConfirmRecordModel> dateFilterFunc = (dt) -> false;
        // Date-type records are removed when their start date lies before the file's lower bound
        // (getKey) or after its upper bound (getValue); both bounds count as inside.
        if (typeEnum == null || AttConRecordTypeEnum.BY_DATE == typeEnum) {
            //剔除按日期方案不匹配的或者档案范围外的待确认记录
            dateFilterFunc = (dt) -> attFileMap.get(dt.getAttFile()) == null
                    || AttConRecordTypeEnum.BY_DATE.equals(dt.getType())
                    && (dt.getStartDate().compareTo(attFileMap.get(dt.getAttFile()).getValue()) > 0
                    || dt.getStartDate().compareTo(attFileMap.get(dt.getAttFile()).getKey()) < 0);
        }
        recordModels.removeIf(dateFilterFunc);
    }

    /**
     * Builds the tab label as "yyyy-MM-dd" of the start date, plus "~yyyy-MM-dd" of the end date
     * for period records, then a localized bracketed status. Example: a period record in SEND
     * status with waitConfirm true gets "start~end" followed by the to-be-confirmed text in
     * brackets.
     */
    public String getTabNameWithRecord(AttConfirmRecordModel recordModel, boolean waitConfirm) {
        String tabName = WTCDateUtils.date2Str(recordModel.getStartDate(), "yyyy-MM-dd");
        if (recordModel.getType() == AttConRecordTypeEnum.BY_PERIOD) {
            tabName += "~" + WTCDateUtils.date2Str(recordModel.getEndDate(), "yyyy-MM-dd");
        }
        String statusName = "";
        // With waitConfirm, SEND maps to the to-be-confirmed text and CONFIRM to the confirmed
        // text; any other status leaves empty brackets. Without it, the confirmed text is always
        // used.
        if (waitConfirm) {
            if (AttConRecordStatusEnum.SEND == recordModel.getStatus()) {
                statusName = AttConfirmKDString.toBeConfirmed();
            } else if (AttConRecordStatusEnum.CONFIRM == recordModel.getStatus()) {
                statusName = AttConRecordStatusEnum.CONFIRM.getName().loadKDString();
            }
        } else {
            statusName = AttConRecordStatusEnum.CONFIRM.getName().loadKDString();
        }
        tabName += WTCSymbolMultiLanguageUtil.getLeftBracketSymbol() + statusName + WTCSymbolMultiLanguageUtil.getRightBracketSymbol();
        return tabName;
    }

    public void tabPageConsumer(LoadCustomControlMetasArgs args) {
        Map<String, Object> params = ((FormShowParameter) args.getSource()).getCustomParams();
        Object employeeId = params.get("cache_id_employeeid");
        // Tabs are built only when the employee id arrives as a non-empty string; otherwise no tab
        // container items are added.
        if ((employeeId instanceof String) && !WTCStringUtils.isEmpty((String) employeeId)) {
            //考勤的考勤记录类型
            Object confirmType = params.get("confirmtype");
            AttConRecordTypeEnum type = null;
            if (confirmType != null) {
                type = AttConRecordTypeEnum.getEnumByCode(String.valueOf(confirmType));
            }
            //是否从消息中心跳转进来
            boolean fromMsgCenter = "msgcenter".equals(params.get("source"));
            long currentConfirmId = 0L;
            if (fromMsgCenter) {
                // When the source is "msgcenter", "currentrecordid" must hold a numeric value, or
                // Long.parseLong throws NumberFormatException.
                currentConfirmId = Long.parseLong(String.valueOf(params.get("currentrecordid")));
            }
            final List<AttConfirmRecordModel> recordModels = queryNeedConfirmList(Long.parseLong((String) employeeId), type, fromMsgCenter, currentConfirmId);
            final List<Map<String, Object>> tabPages = Lists.newArrayListWithExpectedSize(recordModels.size());
            for (AttConfirmRecordModel recordModel : recordModels) {
                String tabName = AttConfirmFormHelper.getInstance().getTabNameWithRecord(recordModel, true);
                TabPageAp tabPageAp = new TabPageAp();
                // The tab key is the record id as text; later code parses the current tab key back
                // into a record id and uses it in "confirmsort" and metadata updates.
                tabPageAp.setKey(String.valueOf(recordModel.getId()));
                tabPageAp.setName(new LocaleString(tabName));
                tabPages.add(tabPageAp.createControl());
            }
            // Adds the pages as items of the tab container with key "tabap", the same key every
            // later getControl call uses.
            final Map<String, Object> cusControlPanelItems = new HashMap<>();
            cusControlPanelItems.put("id", "tabap");
            cusControlPanelItems.put("items", tabPages);
            args.getItems().add(cusControlPanelItems);
        }
    }

    /**
     * 激活页面
     */
    public void selectCurrentTab(IFormView view) {
        //初始化当前页签，并选中
        String selectedSourceId = initCurrentTabKey(view);
        // With no key found, the tab selection is left unchanged.
        if (WTCStringUtils.isNotEmpty(selectedSourceId)) {
            //激活当前页签
            Tab tab = view.getControl("tabap");
            tab.activeTab(selectedSourceId);
        }
    }

    /**
     * Re-runs the same query as tabPageConsumer with the same parameters, so the cached list lines
     * up with the tabs unless the data changed in between.
     */
    public void cacheAttConfirmRecord(IFormView view) {
        //获取考勤记录
        FormShowParameter params = view.getFormShowParameter();
        Object employeeId = params.getCustomParam("cache_id_employeeid");
        if (!(employeeId instanceof String)) {
            return;
        }
        //考勤的考勤记录类型
        Object confirmType = params.getCustomParam("confirmtype");
        AttConRecordTypeEnum type = null;
        if (confirmType != null) {
            type = AttConRecordTypeEnum.getEnumByCode(String.valueOf(confirmType));
        }
        //是否从消息中心跳转进来
        boolean fromMsgCenter = "msgcenter".equals(params.getCustomParam("source"));
        long currentConfirmId = 0L;
        if (fromMsgCenter) {
            // Here "currentrecordid" is cast to String before parsing, so it must be stored as
            // text.
            currentConfirmId = Long.parseLong((String) params.getCustomParam("currentrecordid"));
        }
        List<AttConfirmRecordModel> records = queryNeedConfirmList(Long.parseLong(String.valueOf(employeeId)), type, fromMsgCenter, currentConfirmId);
        params.setCustomParam("cache_attconfirmlist", records);
        // The custom parameter is only kept for later requests once the form show parameter is
        // cached again.
        view.cacheFormShowParameter();
    }

    /**
     * 获取缓存的考勤记录
     *
     * @param view
     * @return
     */
    public List<AttConfirmRecordModel> getCacheAttConfirmRecord(IFormView view) {
        Object attConfirmCacheObj = view.getFormShowParameter().getCustomParam("cache_attconfirmlist");
        // A missing cache or a non-List value yields an immutable empty list.
        if (!(attConfirmCacheObj instanceof List)) {
            return Collections.emptyList();
        }
        List<AttConfirmRecordModel> records = new ArrayList<>();
        //缓存取出的可能是JSONArray，需要逐条转换
        if (attConfirmCacheObj instanceof JSONArray) {
            // After the form show parameter is restored, the list can arrive as a fastjson
            // JSONArray of JSONObjects. Each object is converted to a model, and elements that are
            // not JSONObjects are skipped.
            for (Object jsonObj : (JSONArray) attConfirmCacheObj) {
                if (jsonObj instanceof JSONObject) {
                    AttConfirmRecordModel record = ((JSONObject) jsonObj).toJavaObject(AttConfirmRecordModel.class);
                    records.add(record);
                }
            }
        } else if (attConfirmCacheObj instanceof ArrayList) {
            // A list still held in the same request is returned directly rather than copied, so
            // edits to it change the cached list.
            records = (ArrayList<AttConfirmRecordModel>) attConfirmCacheObj;
        }
        return records;
    }

    /**
     * 将待确认排序的顺序缓存起来，确认标签页时，找下一个位置，如果只剩当前一个，确认后关闭整个页面
     *
     * @param view
     */
    public void cacheConfirmSort(IFormView view) {
        List<AttConfirmRecordModel> cacheAttConfirmRecord = getCacheAttConfirmRecord(view);
        if (WTCCollections.isEmpty(cacheAttConfirmRecord)) {
            return;
        }
        // Keeps the cached (tab) order and skips confirmed records. Example: A(SEND), B(CONFIRM),
        // C(SEND) gives ["A","C"].
        List<String> attConfirmIdStrSort = new ArrayList<>(cacheAttConfirmRecord.size());
        for (int i = 0; i < cacheAttConfirmRecord.size(); i++) {
            AttConfirmRecordModel record = cacheAttConfirmRecord.get(i);
            if (!AttConRecordStatusEnum.CONFIRM.equals(record.getStatus())) {
                attConfirmIdStrSort.add(String.valueOf(record.getId()));
            }
        }
        view.getFormShowParameter().setCustomParam("confirmsort", attConfirmIdStrSort);
        view.cacheFormShowParameter();
    }

    public boolean invokeTabPageConfirm(IFormView view) {
        if (view == null) {
            return false;
        }
        Tab tab = view.getControl("tabap");
        if (tab == null) {
            return false;
        }
        String tabKey = tab.getCurrentTab();
        if (WTCStringUtils.isEmpty(tabKey)) {
            return false;
        }
        // The page cache maps the tab key to the page id of the tab's child view; without a loaded
        // child view nothing is confirmed.
        IFormView tabPage = view.getView(view.getPageCache().get(tabKey));
        if (tabPage == null) {
            return false;
        }
        // A true result has already relabelled the tab and removed it from "confirmsort", so only
        // a tip is shown.
        if (checkCurrentTabWasConfirm(view)) {
            view.showTipNotification(ResManager.loadKDString("当前考勤记录已确认。", "AttConfirmFromHelper_0", "wtc-wtss-business", new Object[0]));
            return false;
        }
        boolean success = true;
        AttConfirmRecordOpParam opParam = new AttConfirmRecordOpParam();
        opParam.setOp(AttConfirmRecordOpEnum.COMFIRM);
        opParam.setAttConfirmRecordIds(Collections.singleton(Long.parseLong(tabKey)));
        // The outcome comes back through opParam's model list; if that list is empty, success
        // stays true and no notification is shown.
        AttConfirmProxyOpServiceImpl.getInstance().opAttConfirmRecord(opParam);
        List<AttConfirmRecordModel> modelList = opParam.getAttConfirmRecordModelList();
        if (CollectionUtils.isNotEmpty(modelList)) {
            AttConfirmRecordModel recordModel = modelList.get(0);
            Boolean opStatus = recordModel.getOpStatus();
            if (Boolean.TRUE.equals(opStatus)) {
                view.showSuccessNotification(AttConfirmKDString.getSuccessTips());
            } else {
                success = false;
                String msg = recordModel.getMsg();
                view.showTipNotification(msg);
                // afterConfirm closes this form whenever one entry remains, so on the last pending
                // tab the failure message is also shown on the parent view and the action is
                // pushed to it.
                Object confirmSortObj = view.getFormShowParameter().getCustomParam("confirmsort");
                if (confirmSortObj instanceof List) {
                    List<String> confirmSort = (List<String>) confirmSortObj;
                    IFormView parentView = view.getParentView();
                    if (confirmSort.size() == 1 && parentView != null) {
                        parentView.showTipNotification(msg);
                        view.sendFormAction(parentView);
                    }
                }
            }
        }
        return success;
    }

    /**
     * 确认后从待确认排序中移除当前页签，并跳转到下一个页签；只剩当前一个时关闭页面
     *
     * @param view
     * @param confirmSuccess
     */
    public void afterConfirm(IFormView view, boolean confirmSuccess) {
        Object confirmSortObj = view.getFormShowParameter().getCustomParam("confirmsort");
        if (!(confirmSortObj instanceof List)) {
            return;
        }
        List<String> confirmSort = (List<String>) confirmSortObj;
        // The last pending entry closes the form without touching tabs or the cached order.
        if (confirmSort.size() == 1) {
            view.close();
            return;
        }
        String nextTabKey = "";
        String currentTabKey = getCurrentTabKey(view);
        // A current tab that is not pending (already removed or confirmed) leaves the order and
        // the selection unchanged.
        int currentIdx = confirmSort.indexOf(currentTabKey);
        if (currentIdx < 0) {
            return;
        }
        // After removal, the following entry slides into currentIdx; past the end, the order wraps
        // to the first. Example: ["A","B","C"] with current C gives ["A","B"] and next "A"; with
        // current A it gives ["B","C"] and next "B".
        confirmSort.remove(currentIdx);
        if (currentIdx >= confirmSort.size()) {
            nextTabKey = confirmSort.get(0);
        } else {
            nextTabKey = confirmSort.get(currentIdx);
        }
        // The shortened order is saved before the tab changes, so a later
        // checkCurrentTabWasConfirm no longer finds this tab.
        view.getFormShowParameter().setCustomParam("confirmsort", confirmSort);
        view.cacheFormShowParameter();

        // A failed confirm removes the tab; a successful one keeps it and relabels it as
        // confirmed.
        if (!confirmSuccess) {
            Tab tab = view.getControl("tabap");
            tab.deleteControls(new String[]{currentTabKey});
        } else {
            updateTabName(view, currentTabKey);
        }
        //更新下一个页签为当前
        jump2TabPage(view, nextTabKey);
    }

    private String initCurrentTabKey(IFormView view) {
        //优先取传入的当前记录ID，否则取缓存中的第一条记录
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        // A passed "currentrecordid" (message center) wins; otherwise the first cached record is
        // used, which is also the first tab because both come from the same ordered list.
        Object currentObj = params.get("currentrecordid");
        String selectedSourceId = "";
        if (currentObj == null) {
            List<AttConfirmRecordModel> attConfirmRecordModels = getCacheAttConfirmRecord(view);
            if (!attConfirmRecordModels.isEmpty()) {
                AttConfirmRecordModel recordModel = attConfirmRecordModels.get(0);
                selectedSourceId = String.valueOf(recordModel.getId());
            }
        } else {
            selectedSourceId = String.valueOf(currentObj);
        }
        return selectedSourceId;
    }

    private String getCurrentTabKey(IFormView view) {
        Tab tab = view.getControl("tabap");
        return tab.getCurrentTab();
    }

    private void jump2TabPage(IFormView view, String tabKey) {
        Tab tab = view.getControl("tabap");
        tab.activeTab(tabKey);
    }

    /**
     * 切换页签、确认时，检查当前页签的待确认记录是否仍可确认，
     * 不可确认的则更新页签名，并从待确认排序中移除
     *
     * @param view
     * @return true表示当前页签不可确认，否则相反
     */
    public boolean checkCurrentTabWasConfirm(IFormView view) {
        // A missing order, or a current tab not in it, is reported as not confirmable, which makes
        // invokeTabPageConfirm show the already-confirmed tip.
        Object confirmSortObj = view.getFormShowParameter().getCustomParam("confirmsort");
        if (!(confirmSortObj instanceof List)) {
            return true;
        }
        List<String> confirmSort = (List<String>) confirmSortObj;
        String currentTabKey = getCurrentTabKey(view);
        int currentIdx = confirmSort.indexOf(currentTabKey);
        if (currentIdx < 0) {
            return true;
        }
        //同步校验记录，不可确认则更新页签名，并去除confirmsort中该值
        return syncCheckAttRecordModel(view, currentTabKey);
    }

    private void updateTabName(IFormView view, String tabKey) {
        String tabName = "";
        // Uses the cached record list; if the key is not found, the label is set to an empty
        // string.
        List<AttConfirmRecordModel> cacheRecords = AttConfirmFormHelper.getInstance().getCacheAttConfirmRecord(view);
        for (AttConfirmRecordModel record : cacheRecords) {
            if (tabKey.equals(String.valueOf(record.getId()))) {
                tabName = getTabNameWithRecord(record, false);
                break;
            }
        }
        Map<String, Object> map = new HashMap<>();
        map.put("text", new LocaleString(tabName));
        // The control to update is addressed by the tab key, which is the record id.
        view.updateControlMetadata(tabKey, map);
    }

    /**
     * 是否有权限
     *
     * @param appId  考勤应用ID
     * @param isView true查询权限，否则为确认权限
     * @return true表示有权限，否则无权限
     */
    public boolean hasAttConfirmRight(String appId, boolean isView) {
        // An empty app id or "wftask" is checked against the "wtss" app instead.
        if (WTCStringUtils.isEmpty(appId) || "wftask".equals(appId)) {
            appId = "wtss";
        }
        PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
        // The permission item id is chosen by isView: one for viewing, the other for confirming,
        // both against the "wtam_attconfirmbill" entity.
        return permissionService.checkPermission(RequestContext.get().getCurrUserId(), appId, "wtam_attconfirmbill",
                isView ? "47150e89000000ac" : "4730fc9f000000ad");
    }

    /**
     * @param view
     * @param currentRecordId
     * @return true-表示当前考勤记录已非生效的待确认状态，否则相反
     */
    private boolean syncCheckAttRecordModel(IFormView view, String currentRecordId) {
        // An empty id or a record that cannot be found returns false, so the tab is still treated
        // as confirmable.
        if (WTCStringUtils.isNotEmpty(currentRecordId)) {
            AttConfirmRecordQueryParam queryParam = new AttConfirmRecordQueryParam();
            queryParam.setIds(Collections.singleton(Long.parseLong(currentRecordId)));
            // Non-effective records are included so that an invalidated record is detected rather
            // than missed.
            queryParam.setQueryNotEffect(true);
            List<AttConfirmRecordModel> currentRecordModels = AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(queryParam);
            if (WTCCollections.isNotEmpty(currentRecordModels)) {
                AttConfirmRecordModel currentRecordModel = currentRecordModels.get(0);
                // Any status other than SEND, or any data status other than EFFECT, makes the
                // record no longer confirmable.
                if (AttConRecordStatusEnum.SEND != currentRecordModel.getStatus()
                        || AttConfirmDataStatusEnum.EFFECT != currentRecordModel.getDataStatus()) {
                    String tabName = WTCDateUtils.date2Str(currentRecordModel.getStartDate(), "yyyy-MM-dd");
                    if (currentRecordModel.getType() == AttConRecordTypeEnum.BY_PERIOD) {
                        tabName += "~" + WTCDateUtils.date2Str(currentRecordModel.getEndDate(), "yyyy-MM-dd");
                    }
                    // Only a confirmed, effective record gets the confirmed suffix; other
                    // unconfirmable records show the bare date label.
                    if (AttConRecordStatusEnum.CONFIRM == currentRecordModel.getStatus() && AttConfirmDataStatusEnum.EFFECT == currentRecordModel.getDataStatus()) {
                        tabName += WTCSymbolMultiLanguageUtil.getLeftBracketSymbol() + AttConRecordStatusEnum.CONFIRM.getName().loadKDString() + WTCSymbolMultiLanguageUtil.getRightBracketSymbol();
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("text", new LocaleString(tabName));
                    view.updateControlMetadata(currentRecordId, map);
                    //移除缓存中该条数据
                    removeFormWaitConfCache(view, currentRecordId);
                    return true;
                }
            }
        }
        return false;
    }

    private void removeFormWaitConfCache(IFormView view, String tabKey) {
        Object confirmSortObj = view.getFormShowParameter().getCustomParam("confirmsort");
        if (!(confirmSortObj instanceof List)) {
            return;
        }
        List<String> confirmSort = (List<String>) confirmSortObj;
        // An id that is already absent leaves the cached order untouched.
        int currentIdx = confirmSort.indexOf(tabKey);
        if (currentIdx < 0) {
            return;
        }
        //从待确认排序中移除该记录
        confirmSort.remove(currentIdx);
        // Writes the shortened order back and caches the form show parameter so later requests see
        // it.
        view.getFormShowParameter().setCustomParam("confirmsort", confirmSort);
        view.cacheFormShowParameter();
    }
}
