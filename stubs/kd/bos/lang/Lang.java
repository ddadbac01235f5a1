/* Stand-in of the host platform's language enum, for running this module outside the host. */
package kd.bos.lang;

public enum Lang {
    zh_CN
}
