/*
 * Fills the mobile attendance home page's ranking card list and bar charts from a list of
 * data-source models. Control names are built from a prefix or suffix, so the same code serves
 * several sets of controls. initRanking writes up to six card rows of three people each into the
 * data model. initChart shows up to six bar charts of up to five bars each, passing each chart to
 * chartSetValue, which formats labels through xAxisFormat and tooltips through setChartFormattor.
 * rankingVisible and chartVisible switch between each data area and its no-data area, and the
 * lazily built single instance is used here only to call the seconds formatter.
 */
package kd.wtc.wtss.business.servicehelper.mobile;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarChart;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceDetailsModel;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;

public class MobileRankingDataServiceHelper {

    /**
     * Holder class: the JVM creates the instance the first time getInstance reads this field,
     * without explicit locking.
     */
    private static class SingletonInstance {
        private static final MobileRankingDataServiceHelper singleton = new MobileRankingDataServiceHelper();
    }

    public static MobileRankingDataServiceHelper getInstance() {
        return SingletonInstance.singleton;
    }

    /**
     * 移动端排行榜数据展示数量
     */
    private static final int MOBILE_DETAIL_SHOW_COUNT = 5;
    /**
     * Maximum number of card rows in initRanking and of chart slots in initChart; chart control
     * names run from index 0 to 5.
     */
    private static final int SHOW_CHART_COUNT = 6;

    /**
     * 初始化排行榜数据
     *
     * @param suffix 是否数每日数据
     * @param attDataSource 综合看数数据源
     * @param model model
     * @param view view
     */
    public static void initRanking(String suffix, List<AttDataSourceModel> attDataSource, IDataModel model, IFormView view) {
        // Old rows are removed first, so a refresh with fewer sources leaves no stale rows, and an
        // empty source ends with zero rows.
        model.deleteEntryData("rankingentity" + suffix);
        if (attDataSource == null || attDataSource.size() == 0) {
            rankingVisible(Boolean.FALSE, suffix, view);
            return;
        }
        // 设置排行榜展示
        rankingVisible(Boolean.TRUE, suffix, view);
        // 获取排行榜数据
        CardEntry cardEntry = (CardEntry) view.getControl("rankingentity" + suffix);
        // Example: 9 sources give 6 rows, while 2 sources give 2 rows.
        int size = Math.min(attDataSource.size(), SHOW_CHART_COUNT);
        model.batchCreateNewEntryRow("rankingentity" + suffix, size);
        // 填充数据
        for (int index = 0; index < size; index++) {
            // 获取名称
            String sourceName = attDataSource.get(index).getAttDataSourceName();
            model.setValue("rankingname" + suffix, sourceName, index);
            // 获取数据
            List<AttDataSourceDetailsModel> attDataSourceDetailsModelList = attDataSource.get(index).getAttDataSourceDetails();
            if (attDataSourceDetailsModelList == null || attDataSourceDetailsModelList.isEmpty()) {
                // A source without details hides its data area and keeps the no-data label; a
                // source with details does the opposite.
                cardEntry.setChildVisible(false, index, new String[]{"rankingdataflex" + suffix});
            } else {
                // 存在数据 隐藏无数据
                cardEntry.setChildVisible(false, index, new String[]{"rankingnodatalabflex" + suffix});
                // Each row has only slots 1 to 3 (5 - 2), filled from details 0 to 2; with 2
                // details, rankingflex3 is hidden.
                for (int num = 1; num <= MOBILE_DETAIL_SHOW_COUNT - 2; num++) {
                    if (num > attDataSourceDetailsModelList.size()) {
                        cardEntry.setChildVisible(false, index, new String[]{"rankingflex" + num + suffix});
                    } else {
                        // 图片
                        String pictureUrl = attDataSourceDetailsModelList.get(num - 1).getPictureUrl();
                        // The picture is set only for a non-empty URL that is not the default
                        // person image, so otherwise the field keeps its default.
                        if (!HRStringUtils.isEmpty(pictureUrl)
                                && !pictureUrl.contains("default_person_82_82")) {
                            model.setValue("rankingpic" + num + suffix, HRImageUrlUtil.getImageFullUrl(pictureUrl), index);
                        }
                        // 姓名及数值
                        String personName = attDataSourceDetailsModelList.get(num - 1).getPersonName();
                        model.setValue("rankingpername" + num + suffix, personName, index);
                        double staValue = attDataSourceDetailsModelList.get(num - 1).getStaValue();
                        // BigDecimal.valueOf works from the double's shortest decimal string, so
                        // the three-decimal rounding below acts on the value as printed.
                        BigDecimal bigDecimal = BigDecimal.valueOf(staValue);
                        // 存在秒的数据类型进行转换 2:时长
                        if ("2".equals(attDataSource.get(index).getValTakeMethod())) {
                            // 秒
                            long seconds = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
                                    .longValue() / 1000;
                            // For value-taking method "2" the rounded value is truncated to a long
                            // and divided by 1000 before formatting, e.g. 5400000 gives 5400,
                            // which becomes "1小时30分".
                            model.setValue("rankingsta" + num + suffix,
                                    MobileRankingDataServiceHelper.getInstance().secondToSpecifiedFormatStr(seconds), index);
                        } else {
                            // Other methods show at most three decimals without trailing zeros,
                            // followed by the unit: 1.23456 gives "1.235", and 100.0 strips to
                            // 1E+2, which toPlainString prints as "100".
                            String staValueStr = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
                            String unit = attDataSource.get(index).getUnit();
                            model.setValue("rankingsta" + num + suffix, staValueStr + unit, index);
                        }
                    }
                }
            }
        }

    }

    /**
     * 初始化图表数据
     *
     * @param prefix        控件名前缀
     * @param suffix        控件名后缀
     * @param attDataSource 综合看数数据源
     * @param view          view
     */
    public static void initChart(String prefix, String suffix, List<AttDataSourceModel> attDataSource, IFormView view) {

        if (attDataSource == null || attDataSource.isEmpty()) {
            // 隐藏图表并提示暂无数据
            chartVisible(Boolean.FALSE, suffix, view);
            return;
        }
        // 设置图表展示
        chartVisible(Boolean.TRUE, suffix, view);
        // All six chart slots are walked, so slots past the source count are hidden instead of
        // keeping earlier content.
        for (int index = 0; index < SHOW_CHART_COUNT; index++) {
            // 设置展示最多展示6个柱状图
            if (index >= attDataSource.size()) {
                view.setVisible(Boolean.FALSE, new String[]{"chartapflex" + index + suffix});
            } else {
                // 显示柱状图
                view.setVisible(Boolean.TRUE, new String[]{"chartapflex" + index + suffix});
                // 判断是否有数据并显示
                List<AttDataSourceDetailsModel> attDataSourceDetailsModelList = attDataSource.get(index).getAttDataSourceDetails();
                if (attDataSourceDetailsModelList == null || attDataSourceDetailsModelList.isEmpty()) {
                    // The chart control name is prefix + index with no suffix, while the flex and
                    // label names carry the suffix.
                    view.setVisible(Boolean.FALSE, new String[] {prefix + index });
                    view.setVisible(Boolean.TRUE, new String[]{"chartnodatalabflex" + index + suffix});
                } else {
                    view.setVisible(Boolean.TRUE, new String[] {prefix + index });
                    view.setVisible(Boolean.FALSE, new String[]{"chartnodatalabflex" + index + suffix});
                }
                // 获取控件
                BarChart barchart = (BarChart) view.getControl(prefix + index);

                // 获取名称
                String sourceName = attDataSource.get(index).getAttDataSourceName();
                Label chartName = (Label) view.getControl("chartname" + index + suffix);
                chartName.setText(sourceName);
                // 设置柱状图数据
                List<String> xDataList = new ArrayList<>(10);
                List<Number> yDataList = new ArrayList<>(10);
                String yUnit = attDataSource.get(index).getUnit();
                // A null detail list leaves the chart unfilled, but an empty list still calls
                // chartSetValue with empty axes.
                if (attDataSourceDetailsModelList != null) {
                    for (AttDataSourceDetailsModel attDataSourceDetailsModel : attDataSourceDetailsModelList) {
                        String personName = attDataSourceDetailsModel.getPersonName();
                        xDataList.add(personName);
                        double staValue = attDataSourceDetailsModel.getStaValue();
                        BigDecimal bigDecimal = BigDecimal.valueOf(staValue);
                        BigDecimal staValueFormat = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
                        yDataList.add(staValueFormat);
                        // 设置展示5个数据
                        if (xDataList.size() == MOBILE_DETAIL_SHOW_COUNT) {
                            // Stops after five people, so a chart has at most five bars;
                            // xAxisFormat only shortens names for list sizes 1 to 5.
                            break;
                        }
                    }
                    chartSetValue(barchart, sourceName, xDataList, yDataList, yUnit);
                }
            }
        }
    }


    /**
     * 设置单个图表数据
     * @param barchart 数据图标
     * @param sourceName 数据名称
     * @param xDataList x轴
     * @param yDataList y轴
     * @param yUnit 单位
     */
    public static void chartSetValue(BarChart barchart, String sourceName, List<String> xDataList, List<Number> yDataList, String yUnit) {

        // 设置x轴数据
        Axis xAxis = barchart.createXAxis(ResManager.loadKDString("姓名", "MobileRankingDataServiceHelper_4", "wtc-wtss-business", new Object[0]), AxisType.category);

        // y轴
        Axis yAxis = barchart.createYAxis(yUnit, AxisType.value);


        // x轴处理
        xDataList = xAxisFormat(xDataList, xAxis);
        // The shortened names keep their order, so bar i in the series still matches name i on the
        // x axis.
        xAxis.setPropValue("data", xDataList);

        // y轴处理 单位位置
        Map<String, Object> yStyleMap = new HashMap<>(16);
        // The negative left padding shifts the y-axis unit name to the left.
        int[] paddingArray = new int[]{0, 0, 0, -20};
        yStyleMap.put("padding", paddingArray);
        yStyleMap.put("fontSize", 10);
        yAxis.setPropValue("nameTextStyle", yStyleMap);

        // 设置y轴数据
        BarSeries barseries = barchart.createSeries(sourceName);
        barseries.setData(yDataList.toArray(new Number[0]));
        // 设置柱宽
        barseries.setBarWidth("24px");

        // 设置柱状图提示框属性
        barchart.addTooltip("trigger", "axis");
        // 设置显示阴影
        Map<String, String> axisPointer = new HashMap<>(16);
        axisPointer.put("type", "shadow");
        barchart.addTooltip("axisPointer", axisPointer);

        // 自定义提示框内容 天/小时
        List<Object> toolTipFuncPath = new ArrayList<>(10);
        // The formatter string chosen by unit is added as a tooltip property, and addFuncPath
        // below names its tooltip.formatter path; a unit outside the five known ones adds no
        // formatter.
        setChartFormattor(barchart, yUnit);
        toolTipFuncPath.add("tooltip");
        toolTipFuncPath.add("formatter");
        barchart.addFuncPath(toolTipFuncPath);
        barchart.setShowTooltip(true);
        barchart.refresh();
    }


    /**
     * 设置索引参数
     *
     * @param xDataList x 轴索引
     * @param xAxis     x轴
     * @return 返回处理后的索引集合，过长名称截取前6个字符
     */
    public static List<String> xAxisFormat(List<String> xDataList, Axis xAxis) {
        // 处理过长的汉字
        List<String> xNewDataList = new ArrayList<>(10);
        // Thresholds tighten as more names share the axis: with 5 names, any name over 4
        // characters rotates the labels; with 4, over 5; with 3, over 6; with 1 or 2, labels never
        // rotate. Any name over 6 characters becomes its first 6 plus "...", so with 5 names a
        // 5-character name rotates the labels but is not cut.
        boolean isNameTooLong = false;
        for (String xData : xDataList) {
            if (xDataList.size() == 5) {
                if (xData != null && xData.length() > 4) {
                    isNameTooLong = true;
                    if (xData.length() > 6) {
                        xData = xData.substring(0, 6) + "...";
                    }
                }
            } else if (xDataList.size() == 4) {
                if (xData != null && xData.length() > 5) {
                    isNameTooLong = true;
                    if (xData.length() > 6) {
                        xData = xData.substring(0, 6) + "...";
                    }
                }
            } else if (xDataList.size() == 3) {
                // 名称超过6个字符时倾斜并截取
                if (xData != null && xData.length() > 6) {
                    isNameTooLong = true;
                    xData = xData.substring(0, 6) + "...";
                }
            } else if (xDataList.size() == 2 || xDataList.size() == 1) {
                // 1个及2个数据无需倾斜, 超过6个字符截取
                if (xData != null && xData.length() > 6) {
                    xData = xData.substring(0, 6) + "...";
                }
            }
            xNewDataList.add(xData);
        }
        Map<String, Object> xStyleMap = new HashMap<>(16);
        xStyleMap.put("interval", 0);
        // One long name rotates every label by 30 degrees; interval 0 makes every label draw even
        // when they crowd.
        if (isNameTooLong) {
            xStyleMap.put("rotate", 30);
        } else {
            xStyleMap.put("rotate", 0);
        }
        xAxis.setPropValue("axisLabel", xStyleMap);
        return xNewDataList;
    }

    /**
     * 提示框内容格式处理
     * @param barchart 图表
     */
    public static void setChartFormattor(BarChart barchart, String yUnit) {
        // yUnit is compared with the localized unit strings, so it must be in the same language as
        // the resource lookup to match.
        if(ResManager.loadKDString("天", "MobileRankingDataServiceHelper_0", "wtc-wtss-business", new Object[0]).equals(yUnit)) {
            String dayFormatter = ResManager.loadKDString("function (params) {return params[0].seriesName + '：' + params[0].data + '天';}", "MobileRankingDataServiceHelper_6", "wtc-wtss-business", new Object[0]);
            barchart.addTooltip("formatter", dayFormatter);

        } else if (ResManager.loadKDString("小时", "MobileRankingDataServiceHelper_1", "wtc-wtss-business", new Object[0]).equals(yUnit)) {
            String hourFormatter = ResManager.loadKDString("function (params) {return params[0].seriesName + '：' + params[0].data + '小时';}", "MobileRankingDataServiceHelper_7", "wtc-wtss-business", new Object[0]);
            barchart.addTooltip("formatter", hourFormatter);
        } else if (ResManager.loadKDString("分钟", "MobileRankingDataServiceHelper_2", "wtc-wtss-business", new Object[0]).equals(yUnit)) {
            String minuteFormatter = ResManager.loadKDString("function (params) {return params[0].seriesName + '：' + params[0].data + '分钟';}", "MobileRankingDataServiceHelper_8", "wtc-wtss-business", new Object[0]);
            barchart.addTooltip("formatter", minuteFormatter);
        } else if (ResManager.loadKDString("秒", "MobileRankingDataServiceHelper_3", "wtc-wtss-business", new Object[0]).equals(yUnit)) {
            String secondFormatter = ResManager.loadKDString("function (params) {return params[0].seriesName + '：' + params[0].data + '秒';}", "MobileRankingDataServiceHelper_9", "wtc-wtss-business", new Object[0]);
            barchart.addTooltip("formatter", secondFormatter);
        } else if (ResManager.loadKDString("次", "MobileRankingDataServiceHelper_5", "wtc-wtss-business", new Object[0]).equals(yUnit)) {
            String timeFormatter = ResManager.loadKDString("function (params) {return params[0].seriesName + '：' + params[0].data + '次';}", "MobileRankingDataServiceHelper_10", "wtc-wtss-business", new Object[0]);
            barchart.addTooltip("formatter", timeFormatter);
        }
    }


    /**
     * The more-link follows the entry's visibility, and the no-data area takes the opposite state.
     */
    public static void rankingVisible(Boolean hasData, String suffix, IFormView view) {
        view.setVisible(hasData, new String[]{"rankingentity" + suffix});
        view.setVisible(!hasData, new String[]{"rankingnodataflex" + suffix});
        view.setVisible(hasData, new String[]{"rankingmoreflex" + suffix});
    }


    public static void chartVisible(Boolean hasData, String suffix, IFormView view) {
        view.setVisible(hasData, new String[]{"chartdataflex" + suffix});
        view.setVisible(!hasData, new String[]{"chartnodataflex" + suffix});
        // Suffix "1" picks the period chart's more-link; any other suffix, null included, picks
        // the daily one.
        if ("1".equals(suffix)) {
            view.setVisible(hasData, new String[]{"periodchartmoreflex"});
        } else {
            view.setVisible(hasData, new String[]{"dailychartmoreflex"});
        }
    }

    /**
     * 秒转时分秒
     *
     * @param seconds 秒
     * @return 时分秒
     */
    public String secondToSpecifiedFormatStr(long seconds) {
        StringBuilder stringBuilder = new StringBuilder();
        // Splits the total into hours, minutes and seconds and skips zero parts: 3725 gives
        // "1小时2分5秒", 3605 gives "1小时5秒", and 0 gives "-".
        long hours = seconds / 3600;
        if (hours != 0) {
            stringBuilder.append(hours).append(ResManager.loadKDString("小时", "HomeDetailListPlugin_2", "wtc-wtss-formplugin", new Object[0]));
        }
        seconds %= 3600;
        long minutes = seconds / 60;
        if (minutes != 0) {
            stringBuilder.append(minutes).append(ResManager.loadKDString("分", "HomeDetailListPlugin_6", "wtc-wtss-formplugin", new Object[0]));
        }
        seconds %= 60;
        if (seconds != 0) {
            stringBuilder.append(seconds).append(ResManager.loadKDString("秒", "HomeDetailListPlugin_7", "wtc-wtss-formplugin", new Object[0]));
        }
        String str = stringBuilder.toString();
        return HRStringUtils.isEmpty(str) ? "-" : str;
    }

}
