// Replacement for the sibling base-services application's parameter access: the application
// parameters are the store's wtbs_appparam rows (number = parameter key, value = its text).
package kd.wtc.wtbs.common.helper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.DataStore;

public class WTCAppContextHelper {

    /** The application's parameters. */
    public static Params getWTCParams() {
        Map<String, String> values = new HashMap<>();
        DataStore.rows("wtbs_appparam").forEach(row -> values.put(row.getString("number"), row.getString("value")));
        return new Params(values, false);
    }

    /** The application's parameters, falling back to the system properties of the same key. */
    public static Params getWTCParamWithSystemCompat() {
        return new Params(getWTCParams().values, true);
    }

    public static final class Params {

        private final Map<String, String> values;
        private final boolean systemCompat;

        private Params(Map<String, String> values, boolean systemCompat) {
            this.values = values;
            this.systemCompat = systemCompat;
        }

        public String getString(String key, String defaultValue) {
            String value = values.get(key);
            if (value == null && systemCompat) {
                value = System.getProperty(key);
            }
            return value == null ? defaultValue : value;
        }

        public int getIntValue(String key, int defaultValue) {
            return Integer.parseInt(getString(key, String.valueOf(defaultValue)));
        }
    }
}
