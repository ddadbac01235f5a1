package kd.wtc.wtss.common.constants;

/**
 * Constants of the personal PC home page. The counting business implements it to share them.
 */
public interface PersonHomePCConstants {
}
