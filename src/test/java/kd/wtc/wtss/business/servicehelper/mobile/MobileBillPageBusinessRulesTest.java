/*
 * Checks the bill list rules that need no bill data. Bill-type tabs come from perm_grant rows for
 * user 7 and can be overridden by a registered BillReplaceExtPlugin. Audit-status strings and
 * search-range codes are parsed into lists and date pairs. The date limit of each bill type is
 * read from wtbs_billsysparam rows and applied to from/to spans.
 */
package kd.wtc.wtss.business.servicehelper.mobile;

import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.wtc.wtbs.common.enums.WTCBillType;
import kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin;
import kd.sdk.wtc.wtss.business.homepage.OnFilterMobileBillListEvent;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;
import kd.wtc.wtss.Rows;

/** Rules of the bill list: bill-type tabs from form rights, status and date-range helpers, the date limit. */
public class MobileBillPageBusinessRulesTest {

    private final MobileBillPageBusiness biz = MobileBillPageBusiness.getInstance();

    @Before
    public void seed() {
        Rows.reset();
    }

    @Test
    public void tabsFollowSelfOrManagementRightsAndThePluginOverride() {
        // All three grants are for user 7: a self form under wtss, a shift form under wtam, and an
        // overtime management form under wtss.
        grant(1L, "wtss", "wtabm_vaapplyself");
        grant(2L, "wtam", "wts_swshiftbill");
        grant(3L, "wtss", "wtom_overtimeapplybill");
        // With a blank app, tabs 2 and 5 come out true while tab 3 stays false, even though the
        // overtime management form was granted.
        Map<String, Boolean> tabs = biz.getBillTypeRights(biz.getFormRights(" "));
        assertEquals("{3=false, 2=true, 1=false, 4=false, 5=true}", tabs.toString());
        // "2" is the default even though tab 5 is also true.
        assertEquals("2", biz.getDefaultBillType(tabs));
        assertTrue(biz.hasViewRight("wtss"));
        // In the others' view with app wtss, only tab 3 is true, from the overtime management form
        // granted under wtss.
        Map<String, Boolean> other = biz.getBillTypeRightsForOther(biz.getFormRightsForOther("wtss"));
        assertEquals("{3=true, 2=false, 1=false, 4=false, 5=false}", other.toString());
        assertTrue(biz.hasViewRightForOther("wtam"));
        assertArrayEquals(new String[]{"wtom_otbillself", "wtom_overtimeapplybill"}, biz.getBillTypeFormKeys("3"));
        assertNull(biz.getBillTypeFormKeys("9"));
        // The plugin is called on the tab map after the rights are computed. Once it turns VA and
        // SW off, no tab with a right is left, so hasViewRight is false and there is no default.
        HRPlugInProxyFactory.register("kd.sdk.wtc.wtss.business.homepage.BillReplaceExtPlugin", new BillReplaceExtPlugin() {
            @Override
            public void onFilterMobileBillList(OnFilterMobileBillListEvent event) {
                event.getBillTypeRights().put(WTCBillType.VA, false);
                event.getBillTypeRights().put(WTCBillType.SW, false);
            }
        });
        assertFalse(biz.hasViewRight("wtss"));
        assertNull(biz.getDefaultBillType(biz.getBillTypeRights(biz.getFormRights("wtss"))));
    }

    @Test
    public void statusChoiceAndSearchRanges() {
        // Empty entries in "A,,C" are skipped. One unknown status such as H makes the whole choice
        // null, and so does an empty string.
        assertEquals(Arrays.asList("A", "C"), biz.getAuditStatusChoose("A,,C"));
        assertNull(biz.getAuditStatusChoose("A,H"));
        assertNull(biz.getAuditStatusChoose(""));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Calendar c = Calendar.getInstance();
        String today = f.format(c.getTime()).substring(0, 10);
        int lastDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Code "1" spans three days ending today. If today were the 15th, the span would run from
        // the 13th at 00:00:00.000 to the 15th at 23:59:59.999.
        Date[] last3 = MobileBillPageBusiness.getStartAndEndDate("1");
        assertEquals(today + " 23:59:59.999", f.format(last3[1]));
        c.add(Calendar.DAY_OF_MONTH, -2);
        assertEquals(f.format(c.getTime()).substring(0, 10) + " 00:00:00.000", f.format(last3[0]));
        // Code "3" spans the current month, from the 1st at midnight to its last day
        // (getActualMaximum) at 23:59:59.999.
        Date[] month = MobileBillPageBusiness.getStartAndEndDate("3");
        assertEquals(today.substring(0, 8) + "01 00:00:00.000", f.format(month[0]));
        assertEquals(today.substring(0, 8) + lastDay + " 23:59:59.999", f.format(month[1]));
        // Any other text is split at ";" into two "yyyy-MM-dd HH:mm:ss" dates, so the milliseconds
        // stay 000. Text without ";" or a null code gives null.
        Date[] own = MobileBillPageBusiness.getStartAndEndDate("2024-05-01 00:00:00;2024-05-31 23:59:59");
        assertEquals("2024-05-31 23:59:59.000", f.format(own[1]));
        assertNull(MobileBillPageBusiness.getStartAndEndDate("2024-05-01 00:00:00"));
        assertNull(MobileBillPageBusiness.getStartAndEndDate(null));
    }

    @Test
    public void dateLimitByUnitAndTheRangeOfEachBillType() {
        save("wtbs_billsysparam", 1L, "billtype", "BUSITRIP", "unit", "year", "range", 1);
        save("wtbs_billsysparam", 2L, "billtype", "SHIFT", "unit", "day", "range", 10);
        // Type 9 reads the BUSITRIP year row, type 5 reads the SHIFT day row, and type 3 has no
        // row.
        BillSystemParamRange year = biz.getBillSystemParamRange(9);
        assertEquals("year", year.getUnit());
        // The end must fall on a day before the start plus the range. 2024-02-29 plus one year is
        // 2025-02-28, so 02-27 passes and 02-28 fails, whatever the times.
        assertTrue(biz.dateCheckSuccess(year, span("2024-02-29 08:00", "2025-02-27 18:00")));
        assertFalse(biz.dateCheckSuccess(year, span("2024-02-29", "2025-02-28")));
        BillSystemParamRange day = biz.getBillSystemParamRange(5);
        // With ten days from 2024-01-01 the limit is 01-11, so 01-10 passes and 01-11 fails.
        assertTrue(biz.dateCheckSuccess(day, span("2024-01-01", "2024-01-10")));
        assertFalse(biz.dateCheckSuccess(day, span("2024-01-01", "2024-01-11")));
        assertNull(biz.getBillSystemParamRange(3));
        // A null range always passes, and so does a list with only one value. An unknown unit such
        // as "week" fails even for a same-day span.
        assertTrue(biz.dateCheckSuccess(null, span("2024-01-01", "2030-01-01")));
        assertTrue(biz.dateCheckSuccess(day, Collections.<Object>singletonList("2024-01-01")));
        assertFalse(biz.dateCheckSuccess(new BillSystemParamRange("week", 1), span("2024-01-01", "2024-01-01")));
        assertEquals("年|日|个月", biz.genUnitStr(year) + "|" + biz.genUnitStr(day) + "|"
                + biz.genUnitStr(new BillSystemParamRange("month", 1)));
    }

    private static List<Object> span(String from, String to) {
        return Arrays.<Object>asList(from, to);
    }

    private static void grant(long id, String app, String entity) {
        // Each grant is one perm_grant row for user 7 with a fixed permitem and org 0. The caller
        // supplies the row id.
        save("perm_grant", id, "user", 7L, "app", app, "entity", entity, "permitem", "47150e89000000ac", "org", 0L);
    }
}
