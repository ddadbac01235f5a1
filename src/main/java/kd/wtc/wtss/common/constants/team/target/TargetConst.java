package kd.wtc.wtss.common.constants.team.target;

import kd.bos.dataentity.resource.ResManager;

/**
 * Multilingual captions of the team KPI targets: column headers of the detail tables, unit texts
 * of the statistic cards, and the hour/minute/second patterns of durations.
 */
public enum TargetConst {

    COL_NAME("姓名", "TargetConst_0"),
    COL_NUMBER("工号", "TargetConst_1"),
    COL_POSITION("岗位", "TargetConst_2"),
    COL_SHIFT("班次", "TargetConst_3"),
    COL_ATTDATE("考勤日期", "TargetConst_4"),
    COL_ORG_NAME("考勤管理组织", "TargetConst_5"),
    COL_COMPANY_NAME("公司", "TargetConst_6"),
    COL_AFFADMINGORG("所属行政组织", "TargetConst_7"),
    COL_JOB_NAME("职位", "TargetConst_8"),
    COL_SHOULDSIGNONPOINT("应上班打卡时间", "TargetConst_9"),
    COL_SHOULDSIGNOFFPOINT("应下班打卡时间", "TargetConst_10"),
    COL_SIGNCARDTIME("打卡时间", "TargetConst_11"),
    COL_EARLYDURATION("早到时长", "TargetConst_12"),
    COL_LATEDURATION("晚走时长", "TargetConst_13"),
    COL_SHIFT_START_DATE("班次开始时间", "TargetConst_14"),
    COL_SHIFT_END_DATE("班次结束时间", "TargetConst_15"),
    COL_LACK_CARD_VALUE("缺卡次数", "TargetConst_16"),
    COL_MONTH_NAME("考勤月份", "TargetConst_17"),
    PERSON_NAME("人", "TargetConst_18"),
    TIMES_NAME("次", "TargetConst_19"),
    /** Pattern with one long argument: the hours of a duration. */
    HOUR("%d小时", "TargetConst_20"),
    /** Pattern with one long argument: the minutes of a duration. */
    MIN("%d分", "TargetConst_21"),
    /** Pattern with one long argument: the seconds of a duration. */
    SECOND("%d秒", "TargetConst_22");

    private final String text;

    private final String resId;

    TargetConst(String text, String resId) {
        this.text = text;
        this.resId = resId;
    }

    /**
     * The caption in the current language.
     */
    public String loadKDString() {
        return ResManager.loadKDString(text, resId, "wtc-wtss-common", new Object[0]);
    }
}
