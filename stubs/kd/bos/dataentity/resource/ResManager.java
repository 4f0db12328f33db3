// Stand-in for the host platform's resource manager: returns the given text in every language.
// Arguments fill "{0}", "{1}" ... placeholders, or else "%s"-style ones.
package kd.bos.dataentity.resource;

import java.util.IllegalFormatException;
import java.util.Locale;

public class ResManager {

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
        try {
            return String.format(Locale.ROOT, text, args);
        } catch (IllegalFormatException e) {
            return text;
        }
    }
}
