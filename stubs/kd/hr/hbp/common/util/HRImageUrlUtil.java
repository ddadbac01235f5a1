/* Stand-in of the HR base layer's image URL utility: joins a relative image path to the image server address, for running this module outside the host. */
package kd.hr.hbp.common.util;

public final class HRImageUrlUtil {

    /** System property naming the image server address; without it the URL is relative to the host. */
    private static final String SERVER_PROPERTY = "image.server.url";

    private HRImageUrlUtil() {
    }

    /** An absolute URL is returned as is; a relative path becomes server + "/attachment/downloadImage/" + path. */
    public static String getImageFullUrl(String relPath) {
        if (relPath == null || relPath.isEmpty()) {
            return "";
        }
        if (relPath.startsWith("http://") || relPath.startsWith("https://")) {
            return relPath;
        }
        String server = System.getProperty(SERVER_PROPERTY, "");
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        String path = relPath.startsWith("/") ? relPath.substring(1) : relPath;
        return server + "/attachment/downloadImage/" + path;
    }
}
