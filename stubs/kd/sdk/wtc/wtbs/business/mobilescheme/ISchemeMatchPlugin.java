/* Small working replacement of the neighbour attendance module's SDK extension point for mobile-scheme matching, for running this module outside the host. */
package kd.sdk.wtc.wtbs.business.mobilescheme;

import java.util.List;

public interface ISchemeMatchPlugin {

    /**
     * Lets an extension choose the scheme of an attendance file.
     *
     * @param attFileId           the attendance-file version id
     * @param candidateSchemeIds  the schemes the standard matching found, in priority order
     * @return the chosen scheme id, or null to keep the standard choice (the first candidate)
     */
    default Long matchScheme(Long attFileId, List<Long> candidateSchemeIds) {
        return null;
    }
}
