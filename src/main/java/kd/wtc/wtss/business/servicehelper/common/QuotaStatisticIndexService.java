/*
 * Computes attendance quota index figures for a personal home page and builds the query for a team
 * home page. Both setQuotaDetail variants read the scheme's displayed quota data sources and query
 * quota line details for the calendar year containing the given date, either by person id or by
 * attendance file ids. They read results back from the same dto after QTLineDetailOuterService
 * fills it, then rebuild the "qtentryentitycount" entry with one row per source. Each source's
 * detail ids are cached in the page under that source id. For the team page,
 * getTeamQuotaIndexQueryDto slices one page of persons and attaches display info, and
 * getTeamQuotaStatisticData passes the finished dto to the detail service.
 */
package kd.wtc.wtss.business.servicehelper.common;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntryType;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.third.collect.ImmutableMap;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailOuterService;
import kd.wtc.wtp.common.model.personhome.QuotaIndexQueryDto;
import kd.wtc.wtp.common.model.teamhome.PersonInfoDto;
import kd.wtc.wtp.common.model.teamhome.TeamQuotaIndexQueryDto;
import kd.wtc.wtss.common.dto.DailySource;
import kd.wtc.wtss.common.enums.UnitDataEnum;

public class QuotaStatisticIndexService {

	private static final Log LOG = LogFactory.getLog(QuotaStatisticIndexService.class);
	/**
	 * Resolved once from the application context when the class loads; getInstance hands out this
	 * shared bean.
	 */
	private static final QuotaStatisticIndexService INS = WTCAppContextHelper.getBean(QuotaStatisticIndexService.class);

	/**
	 * Nested immutable map: key "w" maps the zh_CN locale name to a 170px value.
	 */
	public static final Map<String, Object> CUSTOM_MAP = ImmutableMap.of("w", ImmutableMap.of(Lang.zh_CN.toString(), "170px"));

	public static QuotaStatisticIndexService getInstance() {
		return INS;
	}

	/**
	 * 设置个人首页的指标数据
	 */
	public void setQuotaDetail(long schemeId, Long userId, Date date, IFormView view, String scene) {
		LOG.info("QuotaStatisticIndexService.setQuotaDetail schemeId={}, userId={}, date={}, scene={}", schemeId, userId, date,scene);

		// 可能存在 schemeId == 0 的情况，不应该继续计算个人首页的指标数据
		if(schemeId == 0 || userId == 0 || date == null){
			view.getModel().deleteEntryData("qtentryentitycount");
			return;
		}

		//获取配置的人力指标数据
		Map<String, Object> quotaSourcesMap = SchemaServiceHelper.getInstance().getQTDataSourceByScheme(schemeId, "A", userId, scene);
		List<DailySource> showQuotaSources = (List<DailySource>) quotaSourcesMap.get("showList");

		if (CollectionUtils.isEmpty(showQuotaSources)) {
			view.setVisible(false, "qttabpage");
			return;
		} else {
			view.setVisible(true, "qttabpage");
		}
		// Keys are data source ids and values are their attendance item ids. If two sources share
		// an id, the merge keeps the first item list, but the loop below still adds a row for each
		// source.
		Map<Long, List<Long>> indexIdAndAttItemIdList = showQuotaSources.stream()
				.collect(Collectors.toMap(DailySource::getDatasoureId,
						ds -> ds.getAttItems().stream().map(DailySource.AttItem::getAttItemId).collect(Collectors.toList()),
						(oldValue, newValue) -> oldValue));

		QuotaIndexQueryDto dto = new QuotaIndexQueryDto();
		dto.setPersonId(userId);
		// The query spans the whole calendar year of date, not just the day itself.
		dto.setEndDate(WTCDateUtils.getEndDayOfYear(date));
		dto.setStartDate(WTCDateUtils.getBeginDayOfYear(date));
		dto.setIndexIdAndAttItemIdListMap(indexIdAndAttItemIdList);

		// The call returns nothing; it fills the value map and the detail-id map on dto, which are
		// read back below.
		QTLineDetailOuterService.queryByQuotaIndexQueryDto(dto);

		LOG.info("QTLineDetailOuterService.queryByQuotaIndexQueryDto end dto:{}", SerializationUtils.toJsonString(dto));

		DynamicObjectCollection dynamicObjects = view.getModel().getDataEntity(true).getDynamicObjectCollection("qtentryentitycount");
		// The entry type is captured before the rows are deleted so new rows can be built with the
		// same type and added to this collection.
		EntryType entryType = (EntryType)dynamicObjects.getDynamicObjectType();
		view.getModel().deleteEntryData("qtentryentitycount");

		Map<Long, BigDecimal> indexIdAndValueMap = dto.getIndexIdAndValueMap();
		Map<Long, Set<Long>> indexIdAndQuotaDetailIdListMap = dto.getIndexIdAndQuotaDetailIdListMap();
		IPageCache pageCache = view.getPageCache();
		for(DailySource dailySource : showQuotaSources){
			long quotaSourceId = dailySource.getDatasoureId();
			BigDecimal value = indexIdAndValueMap.get(quotaSourceId);
			DynamicObject dynamicObject = new DynamicObject(entryType);
			// A source with no computed value is shown as zero rather than left blank.
			value = value == null ? new BigDecimal(0) : value;
			// Example: 3.456 rounds to 3.46; 10 becomes 10.00, strips to 1E+1, and toPlainString
			// prints "10".
			String attDataSourceValueStr = value.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString(); // 考勤数据来源值
			dynamicObject.set("datasouvalueqt", attDataSourceValueStr);
			String unitStr = UnitDataEnum.getRetDesc(dailySource.getDatasoureUnit());
			// The unit label is appended in parentheses only when the unit maps to a non-empty
			// description, e.g. "Leave(hours)".
			if(unitStr != null && !unitStr.equals("")){
				dynamicObject.set("datasounameqt", dailySource.getDatasoureName() + "(" + unitStr + ")");
			}else{
				dynamicObject.set("datasounameqt", dailySource.getDatasoureName());
			}
			Set<Long> quotaDetailIdSet = indexIdAndQuotaDetailIdListMap.get(quotaSourceId);
			// Cached under the source id's decimal string so a later action on this row can look
			// up its quota detail ids as JSON.
			pageCache.put(quotaSourceId + "", JSON.toJSONString(quotaDetailIdSet));
			dynamicObject.set("quotasourceid", quotaSourceId);
			dynamicObjects.add(dynamicObject);
		}
		view.updateView("qtentryentitycount");
	}
	/**
	 * 设置个人首页的指标数据
	 */
	public void setQuotaDetail(long schemeId, Long userId, Date date, IFormView view, String scene,Long employeeId) {
		LOG.info("QuotaStatisticIndexService.setQuotaDetail schemeId={}, userId={}, date={}, scene={}, employeeId={}", schemeId, userId, date,scene,employeeId);

		// 可能存在 schemeId == 0 的情况，不应该继续计算个人首页的指标数据
		if(schemeId == 0 || userId == 0 || date == null || employeeId == null){
			view.getModel().deleteEntryData("qtentryentitycount");
			return;
		}
		// The map keys are attendance file ids; the Tuple dates are not used here.
		Map<Long, Tuple<Date, Date>> attFileMap = HomePageServiceHelper.getInstance().getAttFileMapWithEmployeeId(
				employeeId,
				WTCDateUtils.getBeginDayOfYear(date),
				WTCDateUtils.getEndDayOfYear(date));

		// 若已选日期范围内不存在正常考勤的考勤档案
		if(WTCMaps.isEmpty(attFileMap)){
			view.showErrorNotification(ResManager.loadKDString("已选日期范围内无正常考勤的考勤档案。",
					"SchemaServiceHelper_0", "wtc-wtss-business"));
		}

		//获取配置的人力指标数据
		Map<String, Object> quotaSourcesMap = SchemaServiceHelper.getInstance().getQTDataSourceByScheme(schemeId, "A", userId, scene);
		List<DailySource> showQuotaSources = (List<DailySource>) quotaSourcesMap.get("showList");

		if (CollectionUtils.isEmpty(showQuotaSources)) {
			view.setVisible(false, "qttabpage");
			return;
		} else {
			view.setVisible(true, "qttabpage");
		}
		Map<Long, List<Long>> indexIdAndAttItemIdList = showQuotaSources.stream()
				.collect(Collectors.toMap(DailySource::getDatasoureId,
						ds -> ds.getAttItems().stream().map(DailySource.AttItem::getAttItemId).collect(Collectors.toList()),
						(oldValue, newValue) -> oldValue));

		QuotaIndexQueryDto dto = new QuotaIndexQueryDto();
		// With this flag set, the query uses the file id list instead of a person id.
		dto.setQueryByFileBoId(true);
		dto.setPersonFileBoIdList(new ArrayList<>(attFileMap.keySet()));
		dto.setEndDate(WTCDateUtils.getEndDayOfYear(date));
		dto.setStartDate(WTCDateUtils.getBeginDayOfYear(date));
		dto.setIndexIdAndAttItemIdListMap(indexIdAndAttItemIdList);

		QTLineDetailOuterService.queryByQuotaIndexQueryDto(dto);

		LOG.info("QTLineDetailOuterService.queryByQuotaIndexQueryDto end dto:{}", SerializationUtils.toJsonString(dto));

		DynamicObjectCollection dynamicObjects = view.getModel().getDataEntity(true).getDynamicObjectCollection("qtentryentitycount");
		EntryType entryType = (EntryType)dynamicObjects.getDynamicObjectType();
		view.getModel().deleteEntryData("qtentryentitycount");

		Map<Long, BigDecimal> indexIdAndValueMap = dto.getIndexIdAndValueMap();
		Map<Long, Set<Long>> indexIdAndQuotaDetailIdListMap = dto.getIndexIdAndQuotaDetailIdListMap();
		IPageCache pageCache = view.getPageCache();
		for(DailySource dailySource : showQuotaSources){
			long quotaSourceId = dailySource.getDatasoureId();
			BigDecimal value = indexIdAndValueMap.get(quotaSourceId);
			DynamicObject dynamicObject = new DynamicObject(entryType);
			value = value == null ? new BigDecimal(0) : value;
			String attDataSourceValueStr = value.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString(); // 考勤数据来源值
			dynamicObject.set("datasouvalueqt", attDataSourceValueStr);
			String unitStr = UnitDataEnum.getRetDesc(dailySource.getDatasoureUnit());
			if(unitStr != null && !unitStr.equals("")){
				dynamicObject.set("datasounameqt", dailySource.getDatasoureName() + "(" + unitStr + ")");
			}else{
				dynamicObject.set("datasounameqt", dailySource.getDatasoureName());
			}
			Set<Long> quotaDetailIdSet = indexIdAndQuotaDetailIdListMap.get(quotaSourceId);
			pageCache.put(quotaSourceId + "", JSON.toJSONString(quotaDetailIdSet));
			dynamicObject.set("quotasourceid", quotaSourceId);
			dynamicObjects.add(dynamicObject);
		}
		view.updateView("qtentryentitycount");
	}

	public void getTeamQuotaStatisticData(TeamQuotaIndexQueryDto dto) {
		// The dto is serialized only when debug logging is enabled, though it is written at info
		// level.
		if(LOG.isDebugEnabled()) {
			LOG.info("QuotaStatisticIndexService.getTeamQuotaStatisticData,dto= {}", JSON.toJSONString(dto));
		}

		// Results are written into the passed dto, so the caller reads them from the same object.
		QTLineDetailOuterService.queryByTeamQuotaIndexQueryDto(dto);
	}

	/**
	 * 组装团队首页指标统计的查询参数（按当前页截取人员）
	 */
	public TeamQuotaIndexQueryDto getTeamQuotaIndexQueryDto(Long ruleId,
															Date startDate,
															Date endDate,
															List<Long> allPersonIdList,
															int currentPage,
															int pageSize,
															String terminal,
															Long adminOrgId) {
		TeamQuotaIndexQueryDto queryDto = new TeamQuotaIndexQueryDto();

		int totalCount = allPersonIdList.size();
		// currentPage is zero-based. Example: 25 persons, pageSize 10, page 2 gives fromIndex 20
		// and toIndex min(25, 30) = 25, so five ids. fromIndex greater than the list size makes
		// subList throw IndexOutOfBoundsException.
		int fromIndex = currentPage * pageSize;
		int toIndex = Math.min(totalCount, (fromIndex + pageSize));
		// Copied into a new list so the page does not stay a view over the caller's list.
		List<Long> personIdList = new ArrayList<>(allPersonIdList.subList(fromIndex, toIndex));

		List<Long> idSets = new ArrayList<>(personIdList.subList(0, Math.min(personIdList.size(), pageSize)));

		// Only persons with an attendance file under adminOrgId within the range get an entry in
		// perInfoMap below.
		Map<Long, DynamicObject> attFileMap = TeamHomeServiceHelper.getInstance().getAttFile(new HashSet<>(idSets),adminOrgId, startDate, endDate);

		// Service length is read as of the current moment, independent of startDate and endDate.
		Date date = new Date(System.currentTimeMillis());
		List<Map<String, Object>> list = HRPIMServiceImpl.getInstance()
				.listIntersectDataSocialworkageAndServicelengthInfo(date, date, personIdList);

		Map<Long, BigDecimal> personAndCmpAgeMap = Maps.newHashMapWithExpectedSize(16);
		if (CollectionUtils.isNotEmpty(list)) {
			for (Map<String, Object> workAgeMap : list) {
				Long personId = (Long) workAgeMap.get("person_id");
				BigDecimal cmpAge = (BigDecimal) workAgeMap.get("servicelength");
				// Missing service length is stored as zero; others are rounded to one decimal,
				// e.g. 4.25 becomes 4.3.
				personAndCmpAgeMap.put(personId, cmpAge == null ? BigDecimal.ZERO : cmpAge.setScale(1, BigDecimal.ROUND_HALF_UP));
			}
		}

		Map<Long, String> personImgMap = AttFileQueryServiceImpl.getInstance().queryPersonImgMap(personIdList);
		Map<Long, PersonInfoDto> perInfoMap = Maps.newHashMapWithExpectedSize(10);
		// Driven by attFileMap, so a paged person with no attendance file gets no display info
		// even though their id stays in personIdList.
		for (Map.Entry<Long, DynamicObject> entry : attFileMap.entrySet()) {
			DynamicObject dy = entry.getValue();
			PersonInfoDto personInfoDto = new PersonInfoDto();
			personInfoDto.setPersonName(dy.getString("name"));
			personInfoDto.setNumber(dy.getString("number"));

			BigDecimal cmpAge = personAndCmpAgeMap.get(entry.getKey());
			// null and any zero value both print "0", so 0.0 does not appear; e.g. 4.3 prints
			// "4.3", giving the label "4.3 years of service" in the localized text.
			String cmpAgeStr = cmpAge == null ? BigDecimal.ZERO.toString() : cmpAge.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO.toString() : cmpAge.toString();
			personInfoDto.setCmpAge(MessageFormat.format(ResManager.loadKDString("司龄{0}年",
					"QuotaStatisticIndexService_1","wtc-wtss-business",new Object[0]),cmpAgeStr));

			personInfoDto.setPosition(dy.getString("position.name"));
			personInfoDto.setHeadSculpture(personImgMap.get(entry.getKey()));
			perInfoMap.put(entry.getKey(), personInfoDto);
		}

		// Index-to-item mapping comes from the rule and terminal, unlike the personal page, which
		// builds it from the scheme's shown sources.
		Map<Long, List<Long>> indexIdAndAttItemIdListMap = SchemaServiceHelper.getInstance().getQuotaItemIds(ruleId, terminal);
		queryDto.setPersonIdList(personIdList);
		queryDto.setStartDate(startDate);
		queryDto.setEndDate(endDate);
		queryDto.setIndexIdAndAttItemIdListMap(indexIdAndAttItemIdListMap);
		queryDto.setPersonInfoMap(perInfoMap);
		queryDto.setAdminOrgId(adminOrgId);
		return queryDto;
	}
}
