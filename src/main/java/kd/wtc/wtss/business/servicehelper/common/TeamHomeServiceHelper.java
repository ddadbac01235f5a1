/*
 * Singleton helper for the team home pages that works in four areas. It queries attendance files
 * through AttFileQueryServiceImpl, either to collect person ids or to pick one file per person. It
 * builds the modal dialog parameter that shows a statistic target's detail. It limits the day and
 * period date pickers on a form view. It loads the statistic source the user clicked. The three
 * file queries by admin org turn off the permission check and the current-version filter, and
 * bound their results by a start and end date. The detail dialog first asks extension plugins for
 * data and falls back to the KPI's registered query service.
 */
package kd.wtc.wtss.business.servicehelper.common;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.DateEdit;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.sdk.wtc.wtss.business.teamhome.AttTargetQueryExpandService;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;
import kd.wtc.wtss.business.attstatistics.AbstractTeamAttStatisticsService;
import kd.wtc.wtss.business.attstatistics.AttStatisticsTargetServiceHelper;
import kd.wtc.wtss.business.attstatistics.IAttTargetQueryService;
import kd.wtc.wtss.business.servicehelper.mobile.MobileTeamHomeBusiness;
import kd.wtc.wtss.business.servicehelper.mobile.RankingDataServiceHelper;
import kd.wtc.wtss.common.dto.mobilehome.AttStatisticQueryParam;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;

/**
 * @description: 团队助手ServiceHelper
 */
public class TeamHomeServiceHelper {
	/**
	 * Created eagerly when the class loads; with the private constructor, getInstance is the only
	 * way to reach it.
	 */
	private static TeamHomeServiceHelper INSTANCE = new TeamHomeServiceHelper();
	
	private TeamHomeServiceHelper() {
	}
	
	public static TeamHomeServiceHelper getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Returns the distinct attperson ids of files under any of the given affiliate admin orgs
	 * within the date bounds. Only attperson is loaded, so several files of one person collapse to
	 * one id in the set.
	 */
	public Set<Long> getPersonId(Date startDate, Date endDate, Set<Long> affiliateAdminOrgSetIds) {
		AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
		attFileQueryParam.setBeCurrent(Boolean.FALSE);
		attFileQueryParam.setAuthCheck(Boolean.FALSE);
		attFileQueryParam.setStartDate(startDate);
		attFileQueryParam.setEndDate(endDate);
		attFileQueryParam.setAffiliateAdminOrgSetIds(affiliateAdminOrgSetIds);
		attFileQueryParam.setProperties("attperson");
		return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam).stream()
				.map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attperson")).collect(Collectors.toSet());
	}
	
	/**
	 * Sorts the files by bsed and then keeps, for each person, the first file of that sorted
	 * order. Grouping a sequential stream keeps list order inside each group, and a group always
	 * holds at least one file, so get(0) never fails. For example, if person 7 has two files, the
	 * result maps 7 to whichever of them sorts first by bsed. The long property list loads the
	 * names of job, position and orgs for display.
	 */
	public Map<Long, DynamicObject> getAttFile(Set<Long> attPersonIdSet, long affiliateAdminOrgId, Date startDate, Date endDate) {
		AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
		attFileQueryParam.setBeCurrent(Boolean.FALSE);
		attFileQueryParam.setAuthCheck(Boolean.FALSE);
		attFileQueryParam.setStartDate(startDate);
		attFileQueryParam.setEndDate(endDate);
		attFileQueryParam.setAffiliateAdminOrgId(affiliateAdminOrgId);
		attFileQueryParam.setProperties("boid,bsed,name,number,attperson,attperson.id,attperson.name,attperson.number," +
				"job,job.name,position,position.name,adminorg,adminorg.name,affiliateadminorg.name,org.name,company.name");
		attFileQueryParam.setPersonSetIds(attPersonIdSet);
		List<DynamicObject> attFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
		AttFileHelper.sortAttFileList(attFileList, "bsed", true);
		return attFileList.stream().collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attperson"),
						Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
	}
	
	/**
	 * Uses the same per-person choice as getAttFile but returns only the ids of the chosen files.
	 * Because it loads only id, bsed and attperson, the query stays small.
	 */
	public Set<Long> getAttFileIdSet(Set<Long> attPersonIdSet, long affiliateAdminOrgId, Date startDate, Date endDate) {
		AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
		attFileQueryParam.setBeCurrent(Boolean.FALSE);
		attFileQueryParam.setStartDate(startDate);
		attFileQueryParam.setEndDate(endDate);
		attFileQueryParam.setAuthCheck(Boolean.FALSE);
		attFileQueryParam.setProperties(WTCStringUtils.joinOnComma("id", "bsed", "attperson"));
		attFileQueryParam.setPersonSetIds(attPersonIdSet);
		attFileQueryParam.setAffiliateAdminOrgId(affiliateAdminOrgId);
		List<DynamicObject> attFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
		AttFileHelper.sortAttFileList(attFileList, "bsed", true);
		Map<Long, DynamicObject> personAttFileMap = attFileList.stream()
                .collect(Collectors.groupingBy(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attperson"),
                        Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
		// Yields one file id per person found in the query.
		return personAttFileMap.values().stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
	}
	
	/**
	 * Builds a modal parameter for wtss_targetinfodialog, captioned with the source's name. The
	 * detail map comes from the first plugin result if that result is non-empty. Otherwise it
	 * comes from the query service registered for the source's teamhomekpi. If neither gives data,
	 * the parameter is returned without target_info_key.
	 */
	public FormShowParameter getTargetInfoDiaLogParameter(AttStatisticQueryParam cacheAttStatisticQueryParam, DynamicObject dailyStaSource) {
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		formShowParameter.setFormId("wtss_targetinfodialog");
		formShowParameter.setCaption(dailyStaSource.getString("name"));
		long kpiId = WTCDynamicObjectUtils.getBaseDataId(dailyStaSource, "teamhomekpi");
		Map<String, List<Map<String, String>>> detailMap = null;
		 // Plugins are looked up under TARGET_QUERY_EXP_SERVICE, and callReplace gathers one
		 // result per plugin. Only the first result is ever read.
		 HRPluginProxy<AttTargetQueryExpandService> pluginProxy = HRPlugInProxyFactory.create(null,AttTargetQueryExpandService.class, AbstractTeamAttStatisticsService.TARGET_QUERY_EXP_SERVICE, null);
		List<Map<String,List<Map<String,String>>>> expendData= pluginProxy.callReplace(service-> service.getDetailMap(cacheAttStatisticQueryParam, kpiId));
		if(WTCCollections.isEmpty(expendData)) {
			// This branch handles the case where no plugin answered, or where the plugins returned
			// an empty list.
			IAttTargetQueryService attTargetQueryService = AttStatisticsTargetServiceHelper.getInstance().getAttTargetQueryService(kpiId);
			if (attTargetQueryService != null) {
				detailMap = attTargetQueryService.getDetailMap(cacheAttStatisticQueryParam, dailyStaSource);
			}
		}else{
			Map<String,List<Map<String,String>>> map = expendData.get(0);
			if(HRMapUtils.isEmpty(map)) {
				// Reached when the first plugin returned an empty map; it uses the same fallback
				// as when no plugin answered.
				IAttTargetQueryService attTargetQueryService = AttStatisticsTargetServiceHelper.getInstance().getAttTargetQueryService(kpiId);
				if (attTargetQueryService != null) {
					detailMap = attTargetQueryService.getDetailMap(cacheAttStatisticQueryParam, dailyStaSource);
				}
			}else{
				detailMap = expendData.get(0);
			}
		}
		// The detail is passed to the dialog as a JSON string under target_info_key. Both branches
		// return the same parameter object.
		if (WTCCollections.isNotEmpty(detailMap)) {
			formShowParameter.setCustomParam("target_info_key", SerializationUtils.toJsonString(detailMap));
		} else {
			return formShowParameter;
		}

		return formShowParameter;
	}
	
	/**
	 * Sets date limits on the day and period pickers. maxDate, when given, is used as the day
	 * picker's upper bound; otherwise the bound is yesterday.
	 */
	public void setDateEditRange(Date maxDate, IFormView view, String dayDateStr, String periodDateStr) {
		// Index 0 of the returned range is used as the earliest date the day picker allows.
		Date[] dateRange = MobileTeamHomeBusiness.getInstance().getLatestThreeMonthStartAndEndDate();
		DateEdit dateEdit = (DateEdit) view.getControl(dayDateStr);
		dateEdit.setMinDate(dateRange[0]);
		if (maxDate!= null){
			dateEdit.setMaxDate(maxDate);
		}else{
			dateEdit.setMaxDate(WTCDateUtils.getBeforeDate(new Date()));
		}
		AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
		// A null user id shows an error and closes the view, and the period picker is then left
		// with no limits.
		Long userId = MobileCommonServiceHelper.getInstance().getUserId();
		if (null == userId) {
			view.showErrorNotification(ResManager.loadKDString("用户账号异常，请联系管理员。", "TeamHomeServiceHelper_0",
					"wtc-wtss-business", new Object[0]));
			view.close();
			return;
		}
		// The user id is used as the attendance person id, and only current files are queried.
		attFileQueryParam.setAttPersonId(userId);
		attFileQueryParam.setBeCurrent(true);
		attFileQueryParam.setProperties("startdate, enddate");
		List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
		if (attFiles != null && attFiles.size() > 0) {
			// Sorting by startdate ascending makes the earliest start date the period picker's
			// minimum. The maximum and the changeyear field are both set to the day before today.
			// When no file is found, the period picker is not limited.
			attFiles.sort(Comparator.comparing(dy -> dy.getDate("startdate")));
			Date date = attFiles.get(0).getDate("startdate");
			DateEdit periodDateEdit = (DateEdit) view.getControl(periodDateStr);
			periodDateEdit.setMinDate(date);
			Date preDate = WTCDateUtils.getBeforeDate(new Date());
			periodDateEdit.setMaxDate(preDate);
			view.getModel().setValue("changeyear", preDate);
		}
	}

	/**
	 * 根据点击的统计来源ID查询统计来源对象
	 * @param attStatisticQueryParam 查询参数
	 * @return kd.bos.dataentity.entity.DynamicObject
	 */
	public DynamicObject getDynamicObjectByChickSourceId(AttStatisticQueryParam attStatisticQueryParam) {
		// A null clicked id returns null without running a query.
		Long chickSourceId=attStatisticQueryParam.getChickSourceId();
		if (chickSourceId==null){
			return null;
		}
		DynamicObject staSource= null;
		// Daily sources load only the four fields the dialog needs, including teamhomekpi. Other
		// sources are loaded through the period source helper's single-argument queryOne.
		if (StaTypeEnum.DAILY == attStatisticQueryParam.getStaTypeEnum()) {
			staSource = RankingDataServiceHelper.DAILY_STA_SOURCE_SERVICE_HELPER.queryOne("showdimen, name, valtakmethod, teamhomekpi", chickSourceId);
		} else {
			staSource = RankingDataServiceHelper.PER_STA_SOURCE_SERVICE_HELPER.queryOne(chickSourceId);
		}
		return staSource;
	}
	
	
}
