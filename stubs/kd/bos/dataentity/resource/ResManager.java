// Stand-in for the host platform's resource manager: returns the given text in every language.
// Arguments fill "{0}", "{1}" ... placeholders, or else "%s" and "%1$s" ones.
package kd.bos.dataentity.resource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResManager {

    private static final Pattern FORMAT_ARG = Pattern.compile("%(?:(\\d+)\\$)?s");

    /**
     * Ignores key and project and works from the given text alone, whereas the platform uses them
     * to look up the text in the user's language.
     */
    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        if (text.contains("{0}")) {
            String result = text;
            for (int i = 0; i < args.length; i++) {
                result = result.replace("{" + i + "}", String.valueOf(args[i]));
            }
            return result;
        }
        Matcher matcher = FORMAT_ARG.matcher(text);
        StringBuilder result = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
            String arg = index < args.length ? String.valueOf(args[index]) : matcher.group();
            matcher.appendReplacement(result, Matcher.quoteReplacement(arg));
        }
        return matcher.appendTail(result).toString();
    }
}
