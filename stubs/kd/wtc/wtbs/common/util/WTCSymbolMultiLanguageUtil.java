/* Small working replacement of the neighbour attendance module's localized bracket symbols, for running this module outside the host. */
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.resource.ResManager;

public final class WTCSymbolMultiLanguageUtil {

    private WTCSymbolMultiLanguageUtil() {
    }

    public static String getLeftBracketSymbol() {
        return ResManager.loadKDString("（", "WTCSymbolMultiLanguageUtil_0", "wtc-wtbs-common");
    }

    public static String getRightBracketSymbol() {
        return ResManager.loadKDString("）", "WTCSymbolMultiLanguageUtil_1", "wtc-wtbs-common");
    }
}
