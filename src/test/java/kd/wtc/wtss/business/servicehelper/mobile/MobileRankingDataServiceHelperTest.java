/*
 * Drives the two steps of the ranking helper on a fake FormView. initRanking writes one card entry
 * row per data card, holding its name and the top three persons with their values, and shows or
 * hides the related flexes. initChart fills one bar chart and one name label per card. A key
 * suffix such as "1" or "0" is appended to every entry, field and label name, while the chart
 * controls are named by index alone. The cards come from RankingDataServiceHelperTest. Seconds
 * formatting and the x-axis label trimming and rotation are also tested.
 */
package kd.wtc.wtss.business.servicehelper.mobile;

import static kd.wtc.wtss.business.servicehelper.mobile.RankingDataServiceHelperTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarChart;
import kd.bos.form.control.Label;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;

/** Ranking cards and bar charts of the mobile team home, keys with a suffix. */
public class MobileRankingDataServiceHelperTest {

    /**
     * The seconds formatter is an instance method, so it is reached through this singleton.
     */
    private static final MobileRankingDataServiceHelper HELPER = MobileRankingDataServiceHelper.getInstance();

    /**
     * Every entry field carries the suffix s, and the labels take the index and then the suffix,
     * so label 1 with suffix "1" is "chartname11". Six chart slots are made, more than the cards
     * used.
     */
    private static FormView view(String s) {
        FormView view = new FormView();
        view.addControl("rankingentity" + s, new CardEntry());
        view.getModel().declareEntry("rankingentity" + s, "rankingname" + s, "rankingpername1" + s, "rankingsta1" + s,
                "rankingpername2" + s, "rankingsta2" + s, "rankingpername3" + s, "rankingsta3" + s);
        for (int i = 0; i < 6; i++) {
            view.addControl("periodchart" + i, new BarChart());
            view.addControl("chartname" + i + s, new Label());
        }
        return view;
    }

    @Test
    public void cardsBecomeRankingRowsAndBarCharts() {
        List<AttDataSourceModel> cards = RankingDataServiceHelperTest.threeCards();
        FormView view = view("1");
        MobileRankingDataServiceHelper.initRanking("1", cards, view.getModel(), view);
        DynamicObjectCollection rows = view.getModel().getEntryEntity("rankingentity1");
        assertEquals(3, rows.size());
        assertEquals("Late", rows.get(0).getString("rankingname1"));
        // The field name is "rankingpername1" plus suffix "1", which holds the top person of the
        // first row.
        assertEquals("Alexandrina", rows.get(0).getString("rankingpername11"));
        assertEquals("3次", rows.get(0).getString("rankingsta11"));
        assertEquals("0.1小时", rows.get(1).getString("rankingsta31"));
        // Values of a time card go through the seconds formatter, the same one that turns 5405
        // into this text below.
        assertEquals("1小时30分5秒", rows.get(2).getString("rankingsta11"));
        assertEquals("1分", rows.get(2).getString("rankingsta21"));
        assertEquals(Boolean.TRUE, view.getVisible("rankingmoreflex1"));

        MobileRankingDataServiceHelper.initChart("periodchart", "1", cards, view);
        assertEquals(Boolean.TRUE, view.getVisible("chartdataflex1"));
        assertEquals(Boolean.TRUE, view.getVisible("periodchartmoreflex"));
        BarChart late = view.getControl("periodchart0");
        // "Alexandrina" is cut to six characters plus "...", and with these three labels the axis
        // is turned 30 degrees.
        assertEquals("[Alexan..., Bo, Cy]", String.valueOf(late.getXAxes().get(0).getPropValue("data")));
        assertEquals(30, ((Map<?, ?>) late.getXAxes().get(0).getPropValue("axisLabel")).get("rotate"));
        // The bars follow the descending ranking order 3, 2, 1.
        assertEquals("[3, 2, 1]", Arrays.toString(late.getSeries().get(0).getData()));
        assertEquals("次", late.getYAxes().get(0).getName());
        assertNotNull(late.getTooltip("formatter"));
        // The second card's label is "chartname" + 1 + "1".
        assertEquals("Overtime", ((Label) view.getControl("chartname11")).getText());
        // Slot 3 with suffix "1" has no card, so its flex is hidden.
        assertEquals(Boolean.FALSE, view.getVisible("chartapflex31"));

        // 5405 = 3600 + 1800 + 5, which gives 1 hour, 30 minutes and 5 seconds.
        assertEquals("1小时30分5秒", HELPER.secondToSpecifiedFormatStr(5405));
    }

    @Test
    public void emptyCardsAndAtMostFiveBars() {
        // Seven persons with values 7 down to 1 check that the chart keeps at most five bars.
        AttDataSourceModel seven = card("Seven", "%", "1", "P1", 7, "P2", 6, "P3", 5, "P4", 4, "P5", 3, "P6", 2, "P7", 1);
        List<AttDataSourceModel> cards = Arrays.asList(card("Empty", "次", "1"), seven);
        FormView view = view("0");
        MobileRankingDataServiceHelper.initRanking("0", cards, view.getModel(), view);
        CardEntry entry = view.getControl("rankingentity0");
        // For the empty card, its data flex is hidden and its no-data flex is left unset (null).
        // For the card with data, it is the no-data flex that is hidden and "rankingflex3" plus
        // suffix "0" that is left unset.
        assertEquals(Boolean.FALSE, entry.getChildVisible(0, "rankingdataflex0"));
        assertNull(entry.getChildVisible(0, "rankingnodatalabflex0"));
        assertEquals(Boolean.FALSE, entry.getChildVisible(1, "rankingnodatalabflex0"));
        assertNull(entry.getChildVisible(1, "rankingflex30"));

        MobileRankingDataServiceHelper.initChart("periodchart", "0", cards, view);
        assertEquals(Boolean.FALSE, view.getVisible("periodchart0"));
        assertEquals(Boolean.TRUE, view.getVisible("chartnodatalabflex00"));
        // With suffix "0" the more flex is dailychartmoreflex, and with "1" it was
        // periodchartmoreflex, even though the chart key passed is the same.
        assertEquals(Boolean.TRUE, view.getVisible("dailychartmoreflex"));
        BarChart chart = view.getControl("periodchart1");
        assertEquals(5, chart.getSeries().get(0).getData().length);
        // The "%" card gets no tooltip formatter, unlike the "次" card above.
        assertNull(chart.getTooltip("formatter"));

        // Null cards empty the entry and swap the data flexes for the no-data flexes.
        MobileRankingDataServiceHelper.initRanking("0", null, view.getModel(), view);
        MobileRankingDataServiceHelper.initChart("periodchart", "0", null, view);
        assertEquals(0, view.getModel().getEntryEntity("rankingentity0").size());
        assertEquals(Boolean.TRUE, view.getVisible("rankingnodataflex0"));
        assertEquals(Boolean.FALSE, view.getVisible("rankingmoreflex0"));
        assertEquals(Boolean.TRUE, view.getVisible("chartnodataflex0"));
        assertEquals(Boolean.FALSE, view.getVisible("dailychartmoreflex"));
    }

    @Test
    public void longNamesTiltByLabelCountAndTimesDropZeroParts() {
        // Names longer than six characters are cut with "...". Rotation is 30 for the five-label
        // cases here and 0 for the four-, three- and two-label ones.
        assertEquals("[ABCDEF..., B, C, D, E]", format(30, "ABCDEFGH", "B", "C", "D", "E"));
        assertEquals("[ABCDE, B, C, D, E]", format(30, "ABCDE", "B", "C", "D", "E"));
        assertEquals("[ABCDE, B, C, D]", format(0, "ABCDE", "B", "C", "D"));
        assertEquals("[ABCDEF, B, C]", format(0, "ABCDEF", "B", "C"));
        assertEquals("[ABCDEF..., B]", format(0, "ABCDEFGH", "B"));
        // 3605 = 3600 + 5, and the zero-minute part is dropped. Zero seconds gives "-".
        assertEquals("1小时5秒", HELPER.secondToSpecifiedFormatStr(3605));
        assertEquals("-", HELPER.secondToSpecifiedFormatStr(0));
    }

    /**
     * Returns the formatted labels and, as a side check, asserts the rotate value written into the
     * axis's axisLabel map.
     */
    private static String format(int rotate, String... names) {
        Axis axis = new Axis("x", AxisType.category);
        String labels = String.valueOf(MobileRankingDataServiceHelper.xAxisFormat(Arrays.asList(names), axis));
        assertEquals(rotate, ((Map<?, ?>) axis.getPropValue("axisLabel")).get("rotate"));
        return labels;
    }
}
