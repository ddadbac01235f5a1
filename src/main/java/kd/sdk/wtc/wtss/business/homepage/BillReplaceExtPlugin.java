package kd.sdk.wtc.wtss.business.homepage;

/**
 * Extension point of the self-service bills: opening an application form, and querying and
 * filtering the mobile bill list. Each method does nothing unless overridden.
 */
public interface BillReplaceExtPlugin {

    default void beforeShowApplyPage(BeforeShowApplyPageEvent event) {
    }

    default void onQueryMobileBillList(OnQueryMobileBillListEvent event) {
    }

    default void onFilterMobileBillList(OnFilterMobileBillListEvent event) {
    }
}
