package kd.bos.dataentity.resource;

/**
 * Stand-in for the platform's resource manager: one language, the text as written in the code.
 */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String projectName, Object... args) {
        return text;
    }
}
