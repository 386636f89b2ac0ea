package util;

/**
 * Where a downloaded game lives: the folder its zip unpacks into.
 */
public final class PathUtils {

    /** The zip's file name without ".zip", e.g. "https://host/g/bubbles.zip" gives "bubbles". */
    public static String getRootDir(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        return name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
    }
}
