// Stand-in for the host platform's query filter, evaluated on the store's rows: =, !=, <>, >,
// >=, <, <=, in, not in, like, is null, is not null, joined with and/or. A dotted path follows
// references and entry rows; a filter on an entry path holds when any row matches.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter or(QFilter filter) {
        ors.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the row passes this filter with its and/or parts. */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row) && ands.stream().allMatch(filter -> filter.test(row));
        return result || ors.stream().anyMatch(filter -> filter.test(row));
    }

    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        return filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row));
    }

    private boolean testSelf(DynamicObject row) {
        List<Object> found = new ArrayList<>();
        collect(row, property, found);
        if (found.isEmpty()) {
            found.add(null);
        }
        if (cp.equals("!=") || cp.equals("<>") || cp.equals("not in")) {
            // A row whose value is null, or that has no value on the path, passes !=, <> and not
            // in here, because null equals none of the given values; in SQL, which the platform
            // turns its filters into, comparing NULL gives unknown and such a row is left out.
            return found.stream().noneMatch(this::matchesPositive);
        }
        return found.stream().anyMatch(this::matches);
    }

    private boolean matchesPositive(Object actual) {
        return cp.equals("not in") ? in(actual) : same(actual, value);
    }

    private boolean matches(Object actual) {
        if (cp.startsWith(">") || cp.startsWith("<")) {
            return actual != null && value != null && ordered(actual);
        }
        switch (cp) {
            case "=":
                return same(actual, value);
            case "in":
                return in(actual);
            case "like":
                // The pattern becomes a Java regular expression, so characters such as '.', '*' or
                // '(' in it work as regex syntax, and an unbalanced bracket throws; SQL LIKE
                // matches them as plain text.
                return actual != null && actual.toString().matches(value.toString().replace("%", ".*").replace("_", "."));
            case "is null":
                return actual == null || actual.toString().isEmpty();
            case "is not null":
                return actual != null && !actual.toString().isEmpty();
            default:
                throw new IllegalArgumentException("unknown compare " + cp);
        }
    }

    private boolean ordered(Object actual) {
        int result = compare(actual, value);
        switch (cp) {
            case ">":
                return result > 0;
            case ">=":
                return result >= 0;
            case "<":
                return result < 0;
            default:
                return result <= 0;
        }
    }

    private boolean in(Object actual) {
        Collection<?> values = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of(value);
        return values.stream().anyMatch(expected -> same(actual, expected));
    }

    private static void collect(Object current, String path, List<Object> found) {
        if (current instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) current).forEach(row -> collect(row, path, found));
            return;
        }
        if (!(current instanceof DynamicObject)) {
            return;
        }
        DynamicObject row = (DynamicObject) current;
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = row.get(path);
            if (value instanceof DynamicObjectCollection) {
                collect(value, "id", found);
            } else {
                found.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            return;
        }
        collect(row.get(path.substring(0, dot)), path.substring(dot + 1), found);
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value;
    }

    private static boolean same(Object actual, Object expected) {
        Object left = plain(actual);
        Object right = plain(expected);
        if (left instanceof BigDecimal && right instanceof BigDecimal) {
            return ((BigDecimal) left).compareTo((BigDecimal) right) == 0;
        }
        if (left == null || right == null) {
            return left == right;
        }
        return left.equals(right) || left.toString().equals(right.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object actual, Object expected) {
        Object left = plain(actual);
        Object right = plain(expected);
        if (left instanceof Long && right instanceof Long) {
            return Long.compare((Long) left, (Long) right);
        }
        if (left instanceof BigDecimal && right instanceof BigDecimal) {
            return ((BigDecimal) left).compareTo((BigDecimal) right);
        }
        return ((Comparable) left.toString()).compareTo(right.toString());
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value;
    }
}
