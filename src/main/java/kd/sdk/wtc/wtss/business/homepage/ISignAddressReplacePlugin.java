package kd.sdk.wtc.wtss.business.homepage;

/**
 * Extension point that chooses which preset column replaces the punch address.
 */
public interface ISignAddressReplacePlugin {

    default void replaceSignAddress(SignAddressChooseEvent event) {
    }
}
