/*
 * Checks which persons of given admin orgs have an attendance file version overlapping a date
 * range, and which version is chosen per person. The file helper saves file versions that share a
 * boid per person, with an open end when bsled is null. Persons 1 and 2 belong to org 300 and
 * person 3 to org 400. The assertions then read person ids, file rows and file ids from the same
 * seeded store.
 */
package kd.wtc.wtss.business.servicehelper.common;

import static kd.wtc.wtss.Rows.save;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtss.Rows;

/** The team's persons and their one file each. */
public class TeamHomeServiceHelperTest {

    private static Date d(String day) {
        return WTCDateUtils.str2Date(day, "yyyy-MM-dd");
    }

    private static void file(long id, long person, long org, String bsed, String bsled) {
        // The boid is the person id plus 899, so both versions of person 1 share boid 900. The
        // attperson value is the person row that the inner save returns, which lets
        // getString("attperson.name") read "P1".
        save("wtp_attfilebase", id, "boid", person + 899L, "attperson", save("hrpi_person", person, "name", "P" + person),
                "affiliateadminorg", org, "bsed", d(bsed), "bsled", bsled == null ? null : d(bsled));
    }

    @Test
    public void personsOfTheOrgsAndTheirLatestFileVersion() {
        Rows.reset();
        file(9900L, 1L, 300L, "2024-01-01", null);
        file(9910L, 1L, 300L, "2024-03-01", null);
        file(9901L, 2L, 300L, "2024-02-01", "2024-02-28");
        file(9902L, 3L, 400L, "2024-01-01", null);
        TeamHomeServiceHelper helper = TeamHomeServiceHelper.getInstance();
        Set<Long> all = new HashSet<>(Arrays.asList(1L, 2L, 3L));

        // Person 2's only version, 2024-02-01 to 2024-02-28, overlaps 02-10..03-20, so person 2 is
        // counted. Person 3 is left out because its org is 400.
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)),
                helper.getPersonId(d("2024-02-10"), d("2024-03-20"), Collections.singleton(300L)));
        // person 2's version ended before the range
        assertEquals(Collections.singleton(1L),
                helper.getPersonId(d("2024-03-10"), d("2024-03-20"), new HashSet<>(Arrays.asList(300L, 500L))));

        // Both versions of person 1 overlap this range, and the one starting 2024-03-01 (id 9910)
        // wins over the one starting 2024-01-01.
        assertEquals(9910L, helper.getAttFile(all, 300L, d("2024-02-10"), d("2024-03-20")).get(1L).getLong("id"));
        assertEquals("P2", helper.getAttFile(all, 300L, d("2024-02-10"), d("2024-03-20")).get(2L)
                .getString("attperson.name"));
        // One id per person is returned: 9910 for person 1 and 9901 for person 2. Person 3's file
        // 9902 is absent because it belongs to org 400.
        assertEquals(new HashSet<>(Arrays.asList(9910L, 9901L)),
                helper.getAttFileIdSet(all, 300L, d("2024-02-10"), d("2024-03-20")));
        // before the newer version starts, the older one is chosen
        assertEquals(Collections.singleton(9900L), helper.getAttFileIdSet(all, 300L, d("2024-01-10"), d("2024-01-20")));
    }
}
