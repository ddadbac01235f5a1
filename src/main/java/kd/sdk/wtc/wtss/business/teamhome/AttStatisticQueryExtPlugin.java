package kd.sdk.wtc.wtss.business.teamhome;

/**
 * Extension point of the team statistics query: the manager's admin orgs, and the attendance
 * files counted. Each method does nothing unless overridden.
 */
public interface AttStatisticQueryExtPlugin {

    default void afterInitAdminOrg(AfterInitAttStatisticAdminOrgEvent event) {
    }

    default void beforeAttStatistic(BeforeQueryAttStatisticEvent event) {
    }
}
