/* Stand-in of the host platform's query hints (join kinds), for running this module outside the host. */
package kd.bos.orm;

public class ORMHint {

    public enum JoinHint {
        LEFT
    }
}
