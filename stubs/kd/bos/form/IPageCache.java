/* Stand-in of the host platform's page cache interface: string values by key for one form page, for running this module outside the host. */
package kd.bos.form;

public interface IPageCache {

    /** The value under key, or null. */
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
