/*
 * Stand-in for the host platform's query filter: property, compare ("=", "!=", "in") and value,
 * joined with and(). A property walks references (compared by id) and entries (true when any row
 * matches); numbers compare as numbers.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nest = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nest.add(filter);
        return this;
    }

    public boolean test(DynamicObject row) {
        return matches(row, property.split("\\.")) && nest.stream().allMatch(filter -> filter.test(row));
    }

    private boolean matches(Object current, String[] path) {
        if (path.length == 0) {
            return compare(current);
        }
        if (current instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) current).stream().anyMatch(row -> matches(row, path));
        }
        Object next = null;
        if (current instanceof DynamicObject) {
            next = ((DynamicObject) current).get(path[0]);
        } else if (current instanceof Number && "id".equals(path[0])) {
            next = current;
        }
        return matches(next, Arrays.copyOfRange(path, 1, path.length));
    }

    private boolean compare(Object actual) {
        if (actual instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) actual).stream().anyMatch(this::compare);
        }
        Object key = actual instanceof DynamicObject ? ((DynamicObject) actual).getPkValue() : actual;
        switch (cp) {
            case "=":
                return same(key, value);
            case "!=":
                return !same(key, value);
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value
                        : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
                return values.stream().anyMatch(item -> same(key, item));
            default:
                // Only =, != and in are handled here, and any other compare throws; the platform's
                // QFilter also accepts others, such as > and <.
                throw new UnsupportedOperationException("compare " + cp);
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        if (a instanceof Number || b instanceof Number) {
            return a != null && b != null && a.toString().equals(b.toString());
        }
        return Objects.equals(a, b);
    }
}
