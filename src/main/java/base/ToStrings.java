/*
 * Collects values in call order on a Helper and prints them after the receiver's simple class
 * name, comma separated inside braces.
 */
package base;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds toString texts of the form {@code ClassName{value, value}}.
 */
public final class ToStrings {

    private ToStrings() {
    }

    public static Helper helper(Object self) {
        // Uses the runtime class, so a subclass prints its own name; an anonymous class has an
        // empty simple name and prints as just "{...}".
        return new Helper(self.getClass().getSimpleName());
    }

    public static final class Helper {
        private final String className;
        private final List<Object> values = new ArrayList<>();

        private Helper(String className) {
            this.className = className;
        }

        public Helper addValue(Object value) {
            values.add(value);
            return this;
        }

        @Override
        public String toString() {
            // For example, addValue(3) then addValue(null) gives "Point{3, null}", and a helper
            // with no values gives "Point{}".
            StringBuilder builder = new StringBuilder(className).append('{');
            for (int i = 0; i < values.size(); i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(values.get(i));
            }
            return builder.append('}').toString();
        }
    }
}
