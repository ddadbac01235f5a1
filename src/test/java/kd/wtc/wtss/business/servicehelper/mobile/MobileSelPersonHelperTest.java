/*
 * Tests the static helpers for choosing persons. setOrgSelectColor writes the font colour and
 * style string of the "org" control's metadata according to the selected flag. Three converters
 * turn followed-person entries into a boid list, a name list and a boid-to-value map. In each
 * entry the first string is parsed as a long boid, the second is the name and the third is parsed
 * as the map value.
 */
package kd.wtc.wtss.business.servicehelper.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.form.FormView;
import kd.wtc.wtbs.common.model.UserListEntry;

/** The org highlight and the followed-person lists. */
public class MobileSelPersonHelperTest {

    /**
     * The boids "900" and "901" become longs, and "1" and "2" become the map values.
     */
    private static final List<UserListEntry> FOLLOWED = Arrays.asList(
            new UserListEntry("900", "Ann", "1"), new UserListEntry("901", "Bob", "2"));

    @Test
    public void orgHighlightAndFollowedPersonLists() {
        FormView view = new FormView();
        MobileSelPersonHelper.setOrgSelectColor(Boolean.TRUE, view);
        Map<String, Object> meta = view.getControlMetadata("org");
        assertEquals("#276FF5", meta.get("fc"));
        assertTrue(meta.get("cstyles") instanceof String);
        FormView unselected = new FormView();
        MobileSelPersonHelper.setOrgSelectColor(Boolean.FALSE, unselected);
        // When not selected, no colour is set, but a style string different from the selected one
        // is still written.
        assertNull(unselected.getControlMetadata("org").get("fc"));
        assertNotEquals(meta.get("cstyles"), unselected.getControlMetadata("org").get("cstyles"));

        assertEquals(Arrays.asList(900L, 901L), MobileSelPersonHelper.getAttFileBoIdList(FOLLOWED));
        assertEquals(Arrays.asList("Ann", "Bob"), MobileSelPersonHelper.getAttFileNameList(FOLLOWED));
        Map<Long, Long> expected = new HashMap<>();
        expected.put(900L, 1L);
        expected.put(901L, 2L);
        assertEquals(expected, MobileSelPersonHelper.getAttFileMap(FOLLOWED));
    }

    @Test
    public void emptyListsGiveNull() {
        List<UserListEntry> empty = Collections.emptyList();
        // An empty list and a null list both give null, not an empty result.
        assertNull(MobileSelPersonHelper.getAttFileBoIdList(empty));
        assertNull(MobileSelPersonHelper.getAttFileNameList(null));
        assertNull(MobileSelPersonHelper.getAttFileMap(empty));
    }

    @Test(expected = IllegalStateException.class)
    public void repeatedBoidIsRefused() {
        // The same boid twice has to fail instead of one entry overwriting the other.
        MobileSelPersonHelper.getAttFileMap(Arrays.asList(
                new UserListEntry("900", "Ann", "1"), new UserListEntry("900", "Ann", "1")));
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericBoidIsRefused() {
        // A boid that is not a number stops the conversion with a parse error.
        MobileSelPersonHelper.getAttFileBoIdList(Collections.singletonList(new UserListEntry("x", "Ann", "1")));
    }
}
