/*
 * Stand-in for the host platform's multi-language resources: the text as it is given, with its
 * {0} and %s / %1$s places filled from the arguments.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String app, Object... args) {
        if (args.length == 0) {
            return text;
        }
        String filled = text;
        for (int i = 0; i < args.length; i++) {
            filled = filled.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return filled.contains("%") ? String.format(filled, args) : filled;
    }
}
