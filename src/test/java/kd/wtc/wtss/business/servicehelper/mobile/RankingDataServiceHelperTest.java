/*
 * Checks how RankingDataServiceHelper turns attendance data-source cards into ranking entry rows
 * and bar charts on a FormView. Each test builds cards with card() and registers the controls and
 * entry fields the helper writes through view(). It then calls initRanking to fill the
 * "rankingentity" rows and initChart to fill the "barchartap"+index charts, and reads back field
 * values, control state and visibility flags. initChart also reads the "numselect"+index model
 * values when the "changeNumSelect" page-cache flag is set, so in the person-count tests the order
 * of setValue, cache put and initChart matters.
 */
package kd.wtc.wtss.business.servicehelper.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.chart.BarChart;
import kd.bos.form.control.Label;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceDetailsModel;
import kd.wtc.wtss.common.dto.mobilehome.AttDataSourceModel;

/** Ranking cards and bar charts of the team form. */
public class RankingDataServiceHelperTest {

    /**
     * Takes name and value pairs from the varargs, so nameValues needs an even length: position 2i
     * is a person name and 2i+1 its value, stored as a double. For example, card("X", "次", "1",
     * "A", 3) gives one detail A=3.0. An odd length throws ArrayIndexOutOfBoundsException on the
     * last value, and a non-String name throws ClassCastException.
     */
    static AttDataSourceModel card(String name, String unit, String take, Object... nameValues) {
        AttDataSourceModel card = new AttDataSourceModel();
        card.setAttDataSourceName(name);
        card.setUnit(unit);
        card.setValTakeMethod(take);
        List<AttDataSourceDetailsModel> details = new ArrayList<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            AttDataSourceDetailsModel d = new AttDataSourceDetailsModel();
            d.setPersonName((String) nameValues[i]);
            d.setStaValue(((Number) nameValues[i + 1]).doubleValue());
            details.add(d);
        }
        card.setAttDataSourceDetails(details);
        return card;
    }

    /** Three cards of three persons: counts, decimal hours, and durations in ms. */
    static List<AttDataSourceModel> threeCards() {
        // The third card holds milliseconds: 5405000 ms is 5405 s, or 1 h 30 min 5 s, which the
        // ranking row spells out further down.
        return Arrays.asList(card("Late", "次", "1", "Alexandrina", 3, "Bo", 2, "Cy", 1),
                card("Overtime", "小时", "1", "Di", 10.5, "Ed", 2.25, "Flo", 0.1),
                card("Early", "秒", "2", "Gus", 5405000, "Hal", 60000, "Ivy", 1000));
    }

    /**
     * Six chart and label slots, indices 0 to 5, match the six-card limit asserted in
     * atMostSixCardsAndTheChosenPersonCount; the entry declares a picture, name and value field
     * for each of the three ranked persons.
     */
    private static FormView view() {
        FormView view = new FormView();
        view.addControl("rankingentity", new CardEntry());
        view.getModel().declareEntry("rankingentity", "rankingname", "rankingpic1", "rankingpername1", "rankingsta1",
                "rankingpic2", "rankingpername2", "rankingsta2", "rankingpic3", "rankingpername3", "rankingsta3");
        for (int i = 0; i < 6; i++) {
            view.addControl("barchartap" + i, new BarChart());
            view.addControl("chartname" + i, new Label());
        }
        return view;
    }

    /**
     * Reads the category names from the "data" property of the first x axis, printed as a list
     * string such as "[Bo, Cy]".
     */
    private static String labels(BarChart chart) {
        return String.valueOf(chart.getXAxes().get(0).getPropValue("data"));
    }

    /**
     * Prints the first series' data with Arrays.toString, so the expectations compare bracketed
     * strings.
     */
    private static String values(BarChart chart) {
        return Arrays.toString(chart.getSeries().get(0).getData());
    }

    @Test
    public void cardsBecomeRankingRowsAndBarCharts() {
        List<AttDataSourceModel> cards = threeCards();
        FormView view = view();
        RankingDataServiceHelper.initRanking(cards, view.getModel(), view);
        DynamicObjectCollection rows = view.getModel().getEntryEntity("rankingentity");
        assertEquals(3, rows.size());
        // A row is the card name followed by three name and value pairs, each value with the
        // card's unit appended: 3 with unit 次 gives 3次, and 10.5 or 2.25 keep their decimals with
        // no trailing zeros.
        assertEquals("Late|Alexandrina|3次|Bo|2次|Cy|1次", row(rows, 0));
        assertEquals("Overtime|Di|10.5小时|Ed|2.25小时|Flo|0.1小时", row(rows, 1));
        // Milliseconds become hours, minutes and seconds with zero parts left out: 5405000 gives
        // 1小时30分5秒, 60000 gives 1分, 1000 gives 1秒.
        assertEquals("Early|Gus|1小时30分5秒|Hal|1分|Ivy|1秒", row(rows, 2));

        RankingDataServiceHelper.initChart(cards, view);
        BarChart late = view.getControl("barchartap0");
        // The 11-letter name is cut to its first six characters plus "...", while short names stay
        // whole.
        assertEquals("[Alexan..., Bo, Cy]", labels(late));
        assertEquals("[3, 2, 1]", values(late));
        assertEquals("次", late.getYAxes().get(0).getName());
        // Each chart index has its own series colour, as the second chart's different colour below
        // shows.
        assertEquals("#40A9FF", late.getSeries().get(0).getColor());
        assertNotNull(late.getTooltip("formatter"));
        assertFalse(late.isMerge());
        BarChart overtime = view.getControl("barchartap1");
        assertEquals("[10.5, 2.25, 0.1]", values(overtime));
        assertEquals("#45DAD1", overtime.getSeries().get(0).getColor());
        assertEquals("Overtime", ((Label) view.getControl("chartname1")).getText());
        // Only three cards were given, so the panel of the fourth chart slot (index 3) is hidden.
        assertEquals(Boolean.FALSE, view.getVisible("chartapflex3"));
        // With no earlier choice, the person count of chart 0 is set to "5".
        assertEquals("5", view.getModel().getValue("numselect0"));
    }

    /**
     * Joins rankingname with rankingpername1..3 and rankingsta1..3 using '|'; StringBuilder
     * appends a null field as the text "null".
     */
    private static String row(DynamicObjectCollection rows, int i) {
        StringBuilder sb = new StringBuilder(rows.get(i).getString("rankingname"));
        for (int n = 1; n <= 3; n++) {
            sb.append('|').append(rows.get(i).getString("rankingpername" + n))
                    .append('|').append(rows.get(i).getString("rankingsta" + n));
        }
        return sb.toString();
    }

    @Test
    public void missingDataSlotsAndPictures() {
        // Only two persons, so the third ranking slot has no data.
        AttDataSourceModel two = card("Two", "%", "1", "A", 1, "B", 2);
        two.getAttDataSourceDetails().get(0).setPictureUrl("img/a.png");
        // The second picture is the default person image, which the helper leaves out of the row.
        two.getAttDataSourceDetails().get(1).setPictureUrl("images/default_person_82_82.png");
        List<AttDataSourceModel> cards = Arrays.asList(card("Empty", "次", "1"), two);
        FormView view = view();
        RankingDataServiceHelper.initRanking(cards, view.getModel(), view);
        CardEntry entry = view.getControl("rankingentity");
        // the empty card shows its row's no-data panel
        assertEquals(Boolean.FALSE, entry.getChildVisible(0, "rankingalldataflex"));
        assertEquals(Boolean.FALSE, entry.getChildVisible(0, "seemoreflex"));
        // A null visibility means the helper never set it, so on row 0 only the data panels were
        // hidden and the no-data panel keeps its default.
        assertNull(entry.getChildVisible(0, "rankingnoalldataflex"));
        assertEquals(Boolean.FALSE, entry.getChildVisible(1, "rankingnoalldataflex"));
        // With two persons, slot 2 is left untouched and slot 3 is hidden.
        assertNull(entry.getChildVisible(1, "rankingflex2"));
        assertEquals(Boolean.FALSE, entry.getChildVisible(1, "rankingflex3"));
        DynamicObjectCollection rows = view.getModel().getEntryEntity("rankingentity");
        // A custom picture path gets the "/attachment/downloadImage/" prefix, while the default
        // image leaves rankingpic2 null.
        assertEquals("/attachment/downloadImage/img/a.png", rows.get(1).getString("rankingpic1"));
        assertNull(rows.get(1).get("rankingpic2"));

        RankingDataServiceHelper.initChart(cards, view);
        // The empty card's chart is hidden and its no-data label shown instead.
        assertEquals(Boolean.FALSE, view.getVisible("barchartap0"));
        assertEquals(Boolean.TRUE, view.getVisible("chartnodatalabflex0"));

        // An empty list for the ranking and null for the charts both switch to the page-level
        // no-data panels.
        RankingDataServiceHelper.initRanking(Collections.<AttDataSourceModel>emptyList(), view.getModel(), view);
        RankingDataServiceHelper.initChart(null, view);
        // rows was fetched before this call, so a size of 0 shows that the same collection was
        // emptied in place.
        assertEquals(0, rows.size());
        assertEquals(Boolean.TRUE, view.getVisible("rankingnodataflex"));
        assertEquals(Boolean.FALSE, view.getVisible("flexpanelap7"));
        assertEquals(Boolean.TRUE, view.getVisible("chartnodataflex"));
    }

    @Test
    public void atMostSixCardsAndTheChosenPersonCount() {
        List<AttDataSourceModel> cards = new ArrayList<>();
        // Eight cards of ten persons each exceed both the card limit and the default person count.
        for (int i = 0; i < 8; i++) {
            cards.add(card("C" + i, "次", "1", "P1", 10, "P2", 9, "P3", 8, "P4", 7, "P5", 6,
                    "P6", 5, "P7", 4, "P8", 3, "P9", 2, "P10", 1));
        }
        FormView view = view();
        RankingDataServiceHelper.initRanking(cards, view.getModel(), view);
        // Only the first six cards become rows.
        assertEquals(6, view.getModel().getEntryEntity("rankingentity").size());

        RankingDataServiceHelper.initChart(cards, view);
        // The last chart slot shows five bars, the default person count.
        assertEquals(5, ((BarChart) view.getControl("barchartap5")).getSeries().get(0).getData().length);
        // a changed person count is kept for one refresh: 2 bars, and 10 bars tilt the names
        view.getModel().setValue("numselect0", "2");
        view.getModel().setValue("numselect1", "10");
        // Only with this flag set does initChart read the numselect values instead of resetting
        // them.
        view.getPageCache().put("changeNumSelect", "changeNumSelect");
        RankingDataServiceHelper.initChart(cards, view);
        assertEquals("[P1, P2]", labels((BarChart) view.getControl("barchartap0")));
        Map<?, ?> axisLabel = (Map<?, ?>) ((BarChart) view.getControl("barchartap1")).getXAxes().get(0).getPropValue("axisLabel");
        // With ten bars the x-axis labels are rotated by -22.5.
        assertEquals("-22.5", axisLabel.get("rotate"));
        // The flag is removed after one use, so the next initChart resets numselect0 to "5".
        assertNull(view.getPageCache().get("changeNumSelect"));
        RankingDataServiceHelper.initChart(cards, view);
        assertEquals("5", view.getModel().getValue("numselect0"));
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericPersonCountFails() {
        FormView view = view();
        // With the change flag set, the value "x" is parsed as a number and throws
        // NumberFormatException.
        view.getModel().setValue("numselect0", "x");
        view.getPageCache().put("changeNumSelect", "changeNumSelect");
        RankingDataServiceHelper.initChart(Collections.singletonList(card("C", "次", "1", "P", 1)), view);
    }
}
