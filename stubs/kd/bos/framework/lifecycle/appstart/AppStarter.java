/* Stand-in of the host platform's app start hook, for running this module outside the host. */
package kd.bos.framework.lifecycle.appstart;

public interface AppStarter {

    void start();
}
