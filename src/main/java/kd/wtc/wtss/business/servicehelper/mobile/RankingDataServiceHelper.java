/*
 * Fills two parts of a mobile attendance-statistics page from a list of data-source models:
 * initRanking builds up to six ranking cards showing the first three people of each source, and
 * initChart fills six fixed bar-chart slots, handing each chart to chartSetValue to draw.
 * rankingVisible and chartVisible switch between a whole section and its no-data panel when the
 * source list is empty. The charts depend on shared page state: the model fields numselect0 to
 * numselect5 hold how many people each chart shows, and the page-cache key changeNumSelect decides
 * whether those counts are kept or reset to 5. Numbers are rounded to three decimals with trailing
 * zeros dropped before they are shown.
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceDetailsModel;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;

/**
 * Description：考勤数据图表与排名图表业务处理类
 */
public class RankingDataServiceHelper {

    private static final Log LOG = LogFactory.getLog(RankingDataServiceHelper.class);

    /**
     * Helpers bound to their entity numbers, created once when the class loads and shared by every
     * caller.
     */
    public static final HRBaseServiceHelper PER_STA_SOURCE_SERVICE_HELPER = new HRBaseServiceHelper("wtp_perstasource");

    public static final HRBaseServiceHelper DAILY_STA_SOURCE_SERVICE_HELPER = new HRBaseServiceHelper("wtp_dailystasource");

    /**
     * 排名图表数据源初始化
     *
     * @param attDataSource
     * @param model
     * @param mobileView
     */
    public static void initRanking(List<AttDataSourceModel> attDataSource, IDataModel model, IFormView mobileView) {

        LOG.info("RankingDataServiceHelper initRanking start");
        //清空排名图表父节点数据
        model.deleteEntryData("rankingentity");

        //如果所有数据源下面都没有数据，那么不显示图表
        if (attDataSource == null || attDataSource.size() == 0) {
            // The entry was emptied just before this, so returning here leaves no stale cards
            // behind the no-data panel.
            rankingVisible(Boolean.FALSE, mobileView);
            return;
        }
        rankingVisible(Boolean.TRUE, mobileView);
        CardEntry cardEntry = mobileView.getControl("rankingentity");

        // At most six cards are built; with eight sources only the first six get rows and the rest
        // are not shown.
        int rankDataSource = attDataSource.size() > 6 ? 6 : attDataSource.size();
        //批量创建排名图表的父节点数据
        model.batchCreateNewEntryRow("rankingentity", rankDataSource);

        // The loop index is the row index of the cards just created. The entry was emptied first, so
        // these rows start at 0.
        for (int index = 0; index < rankDataSource; index++) {
            //给数据源页签名称填值
            String sourceName = attDataSource.get(index).getAttDataSourceName();
            // Each row is addressed by the loop index, so card n shows source n of the list.
            model.setValue("rankingname", sourceName, index);

            List<AttDataSourceDetailsModel> attDataSourceDetailsModelList = attDataSource.get(index).getAttDataSourceDetails();
            //如果该数据源所有人员的数据都是空，那么该数据源展示暂无数据提示
            if (attDataSourceDetailsModelList == null || attDataSourceDetailsModelList.size() == 0) {
                //设置这条【排名卡片】下面对应的【查看所有数据】按钮为否
                cardEntry.setChildVisible(Boolean.FALSE, index, "rankingalldataflex");
                //设置这条【查看所有数据】没有数据描述卡片的visibility设置为否
                cardEntry.setChildVisible(Boolean.FALSE, index, "seemoreflex");
            } else {
                // Details exist, so this card's own no-data panel is hidden while its ranking
                // slots are filled below.
                cardEntry.setChildVisible(Boolean.FALSE, index, "rankingnoalldataflex");
                // Slots 1 to 3 take the first three detail entries in list order, matching the
                // controls rankingflex1 to rankingflex3 and their suffixed fields.
                for (int num = 1; num <= 3; num++) {
                    //如果第1-3名没有对应的值，那么设置该卡片visibility为否
                    if (num > attDataSourceDetailsModelList.size()) {
                        // With two details, slot 3 is hidden; with one, slots 2 and 3 are.
                        cardEntry.setChildVisible(Boolean.FALSE, index, "rankingflex" + num);
                    } else {
                        //给员工照片赋值
                        String pictureUrl = attDataSourceDetailsModelList.get(num - 1).getPictureUrl();
                        // The photo is set only for a non-empty URL that is not the default
                        // placeholder image, so otherwise the field keeps its form default.
                        if (!HRStringUtils.isEmpty(pictureUrl) && !pictureUrl.contains("default_person_82_82")) {
                            model.setValue("rankingpic" + num, HRImageUrlUtil.getImageFullUrl(pictureUrl), index);
                        }
                        //给员工名称赋值
                        String personName = attDataSourceDetailsModelList.get(num - 1).getPersonName();
                        model.setValue("rankingpername" + num, personName, index);
                        //给排名数据赋值
                        double staValue = attDataSourceDetailsModelList.get(num - 1).getStaValue();
                        // BigDecimal.valueOf goes through the double's decimal string, so 0.1
                        // stays 0.1 rather than taking on binary-fraction digits.
                        BigDecimal bigDecimal = BigDecimal.valueOf(staValue);
                        //如果是数据源底下的数据是按照时长统计的话，那么会把统计数字以计算后的时分秒格式返回
                        if ("2".equals(attDataSource.get(index).getValTakeMethod())) {
                            //过滤多余0，保留3位小数，如10.00分钟返回10
                            long seconds = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).
                                    stripTrailingZeros().longValue() / 1000;
                            // For value method "2" the rounded value is divided by 1000 using long
                            // division, so 5400400.0 becomes 5400 seconds, which is then formatted
                            // as a duration string.
                            model.setValue("rankingsta" + num, MobileRankingDataServiceHelper.getInstance().
                                            secondToSpecifiedFormatStr(seconds),
                                    index);
                        } else {
                            // Other methods show the number as plain text plus the source's unit:
                            // 10.0 becomes "10" and 2.34567 becomes "2.346", and toPlainString
                            // keeps large values out of exponent form.
                            String staValueStr = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).
                                    stripTrailingZeros().toPlainString();
                            String unit = attDataSource.get(index).getUnit();
                            model.setValue("rankingsta" + num, staValueStr + unit, index);
                        }
                    }
                }
            }
        }
        LOG.info("RankingDataServiceHelper initRanking end");
    }

    /**
     * 考勤分析图表数据源初始化
     *
     * @param attDataSource
     * @param mobileView
     */
    public static void initChart(List<AttDataSourceModel> attDataSource, IFormView mobileView) {

        LOG.info("RankingDataServiceHelper initChart start");
        // A changed count is marked in the page cache, so the user's choice survives one reload;
        // removing the flag means the next init resets every count to 5 again.
        String changeNumSelect = mobileView.getPageCache().get("changeNumSelect");
        if ("changeNumSelect".equals(changeNumSelect)) {
            //存在人数切换标识时，移除标识
            mobileView.getPageCache().remove("changeNumSelect");
        } else {
            //没有人数切换标识时，重新赋值为默认的5人
            for (int index = 0; index < 6; index++) {
                // Fills all six count fields, one per chart slot, whether or not a source exists
                // for that slot.
                mobileView.getModel().setValue("numselect" + index, "5");
            }
        }

        //如果没有数据源信息，那么不展示考勤分析统计分析图，展示暂无数据
        if (attDataSource == null || attDataSource.size() == 0) {
            // With no sources the whole chart panel is hidden and the per-slot loop is skipped.
            chartVisible(Boolean.FALSE, mobileView);
            return;
        }
        chartVisible(Boolean.TRUE, mobileView);
        // The loop always covers six slots, so slots past the end of the list are hidden rather
        // than left showing earlier data.
        for (int index = 0; index < 6; index++) {
            //最多6个数据源，超出实际数量的图表不展示
            if (index >= attDataSource.size()) {
                mobileView.setVisible(Boolean.FALSE, "chartapflex" + index);
            } else {
                mobileView.setVisible(Boolean.TRUE, "chartapflex" + index);
                List<AttDataSourceDetailsModel> attDataSourceDetailsModelList = attDataSource.get(index).getAttDataSourceDetails();
                //如果该数据源所有人员的数据都是空，那么该数据源展示暂无数据提示
                if (attDataSourceDetailsModelList == null || attDataSourceDetailsModelList.size() == 0) {
                    //隐藏图表
                    mobileView.setVisible(Boolean.FALSE, "barchartap" + index);
                    //该数据源展示暂无数据提示
                    mobileView.setVisible(Boolean.TRUE, "chartnodatalabflex" + index);
                } else {
                    //该数据源展示图表
                    mobileView.setVisible(Boolean.TRUE, "barchartap" + index);
                    //移除暂无数据提示
                    mobileView.setVisible(Boolean.FALSE, "chartnodatalabflex" + index);
                }
                // The chart is cleared even when it is hidden, so an emptied source drops its old
                // series.
                BarChart barchart = mobileView.getControl("barchartap" + index);
                barchart.clearData();

                String sourceName = attDataSource.get(index).getAttDataSourceName();
                Label chartName = mobileView.getControl("chartname" + index);
                chartName.setText(sourceName);

                List<String> xDataList = new ArrayList<>(10);
                List<Number> yDataList = new ArrayList<>(10);
                String yUnit = attDataSource.get(index).getUnit();
                // A null details list draws nothing, while an empty list still calls chartSetValue
                // with empty axes.
                if (attDataSourceDetailsModelList != null) {
                    for (AttDataSourceDetailsModel attDataSourceDetailsModel : attDataSourceDetailsModelList) {
                        //X轴名字如果过长的话，展示前6个字加...
                        String personName = attDataSourceDetailsModel.getPersonName();
                        if (personName != null && personName.length() > 6) {
                            // A name of eight characters keeps its first six and gains "...", so
                            // labels stay short on the category axis.
                            personName = personName.substring(0, 6) + "...";
                        }
                        // A null name becomes an empty label, which keeps the x and y lists the
                        // same length.
                        xDataList.add(StringUtils.defaultString(personName, ""));
                        double staValue = attDataSourceDetailsModel.getStaValue();
                        BigDecimal bigDecimal = BigDecimal.valueOf(staValue);
                        //过滤多余0，保留3位小数，如10.00分钟返回10
                        BigDecimal staValueFormat = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
                        yDataList.add(staValueFormat);
                        //从第一个人开始取起，如果值被切换成了3个人，那么取3个人的数据，5个人就取5个人的数据
                        Object num = mobileView.getModel().getValue("numselect" + index);
                        // The count is re-read for each person, and people are taken from the
                        // start of the list until that many have been added: with "3" and ten
                        // details three bars are drawn, and a count above the list size takes
                        // everyone. A non-numeric value throws NumberFormatException.
                        if (xDataList.size() == Integer.parseInt(num.toString())) {
                            break;
                        }
                    }
                    LOG.info("RankingDataServiceHelper initChart xDataList:{}", xDataList);
                    LOG.info("RankingDataServiceHelper initChart yDataList:{}", yDataList);
                    chartSetValue(barchart, sourceName, xDataList, yDataList, yUnit, index);
                    LOG.info("RankingDataServiceHelper initChart end");
                }
            }
        }
    }

    /**
     * 图表赋值
     *
     * @param barchart
     * @param sourceName
     * @param xDataList
     * @param yDataList
     * @param yUnit
     * @param index
     */
    public static void chartSetValue(BarChart barchart, String sourceName, List<String> xDataList, List<Number> yDataList, String yUnit, int index) {
        // 2.创建坐标轴
        // 2.1 X轴
        Axis xAxis = barchart.createXAxis(ResManager.loadKDString("姓名", "MobileRankingDataServiceHelper_4", "wtc-wtss-business", new Object[]{}), AxisType.category);
        // 2.2 Y轴
        Axis yAxis = barchart.createYAxis(yUnit, AxisType.value);
        // 3.设置坐标轴标签
        xAxis.setPropValue("data", xDataList);
        // Interval zero on the category axis, together with the label interval below, asks for
        // every name to be labelled.
        xAxis.setInterval(new BigDecimal("0"));
        Map<String, Object> axisLabelMap = new HashMap<>();
        //达到10个名字时过于接近，设置文字偏移角度-22.5度
        if (xDataList.size() >= 10) {
            // At ten or more names the labels are tilted by -22.5 degrees so neighbouring names do
            // not run together.
            axisLabelMap.put("rotate", "-22.5");
        }
        axisLabelMap.put("interval", 0);
        xAxis.setPropValue("axisLabel", axisLabelMap);
        // 4.设置Y轴标签
        Map<String, Object> yStyleMap = new HashMap<>(16);
        // The negative last padding value shifts the unit name on the y axis by 16 pixels.
        int[] paddingArray = {0, 0, 0, -16};
        yStyleMap.put("padding", paddingArray);
        yStyleMap.put("fontSize", 12);
        yAxis.setPropValue("nameTextStyle", yStyleMap);
        // 5.设置柱形图
        BarSeries barseries = barchart.createSeries(sourceName);
        //根据序号不同，设置不同的颜色
        if (index % 2 == 0) {
            // Even slots (0, 2, 4) use this blue and odd slots the other colour, so neighbouring
            // charts alternate.
            barseries.setColor("#40A9FF");
        } else {
            barseries.setColor("#45DAD1");
        }
        // 6.设置柱形图数据
        barseries.setData(yDataList.toArray(new Number[0]));
        // 7.设置柱形图配置参数
        barseries.setBarWidth("24px");
        // 8.设置提示框
        barchart.addTooltip("trigger", "axis");
        // The tooltip is triggered along the axis, with a shaded pointer over the hovered
        // category.
        Map<String, String> axisPointer = new HashMap<>(16);
        axisPointer.put("type", "shadow");
        barchart.addTooltip("axisPointer", axisPointer);
        List<Object> toolTipFuncPath = new ArrayList<>(10);

        //给鼠标悬浮上去的柱状图加个数值提示框
        MobileRankingDataServiceHelper.setChartFormattor(barchart, yUnit);
        // The path tooltip.formatter is registered with addFuncPath after setChartFormattor has
        // set the formatter using the unit.
        toolTipFuncPath.add("tooltip");
        toolTipFuncPath.add("formatter");
        barchart.addFuncPath(toolTipFuncPath);

        // refresh runs last, after every option above has been set.
        barchart.setShowTooltip(true);
        barchart.setMerge(false);
        barchart.refresh();
    }


    /**
     * 排名卡片展示方式
     *
     * @param hasData
     * @param mobileView
     */
    public static void rankingVisible(Boolean hasData, IFormView mobileView) {
        //展示考勤分析排名图
        mobileView.setVisible(hasData, "rankingentity");
        //移除暂无数据提示
        mobileView.setVisible(!hasData, "rankingnodataflex");
    }

    /**
     * 考勤分析图表展示方式
     *
     * @param hasData
     * @param mobileView
     */
    public static void chartVisible(Boolean hasData, IFormView mobileView) {
        //展示考勤分析统计分析图
        mobileView.setVisible(hasData, "flexpanelap7");
        //移除暂无数据提示
        mobileView.setVisible(!hasData, "chartnodataflex");
    }

}
