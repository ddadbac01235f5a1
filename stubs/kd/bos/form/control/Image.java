/* Stand-in of the host platform's image control: keeps the url set on it, for running this module outside the host. */
package kd.bos.form.control;

public class Image extends Control {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
