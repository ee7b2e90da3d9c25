/*
 * Names one field for an encoder and can carry annotation instances, stored by annotation type. of
 * makes a descriptor with no properties. A Builder collects annotations through addProperty, and
 * build copies them into an unmodifiable map. Two descriptors are equal when both their names and
 * their property maps are equal.
 */
package encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {

    @NonNull
    public static FieldDescriptor of(@NonNull String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    @NonNull
    public static FieldDescriptor.Builder builder(@NonNull String name) {
        return new Builder(name);
    }

    @NonNull
    public final String name;

    /**
     * Keys are annotation types and values are the annotation instances, so each type appears at
     * most once.
     */
    @NonNull
    public final Map<Class<?>, Object> properties;

    public FieldDescriptor(@NonNull String name,
                           @NonNull Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Nullable
    public <T extends Annotation> T getProperty(@NonNull Class<T> type) {
        // Returns null when no annotation of that type was added. The cast holds because
        // addProperty stores each annotation under its own type.
        return (T) properties.get(type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FieldDescriptor)) return false;
        FieldDescriptor that = (FieldDescriptor) o;
        return name.equals(that.name) && properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        // Combines the same two parts that equals compares, so equal descriptors have equal
        // hashes.
        return 31 * name.hashCode() + properties.hashCode();
    }

    @Override
    @NonNull
    public String toString() {
        // Only the annotation values are printed, not their type keys.
        return "FieldDescriptor{" +
                "name=" + name +
                ", properties=" + properties.values() +
                "}";
    }

    public static final class Builder {

        @NonNull
        public final String name;

        /**
         * Stays null until the first addProperty, so a builder with no properties builds a
         * descriptor with the shared empty map.
         */
        public Map<Class<?>, Object> properties = null;

        public Builder(@NonNull String name) {
            this.name = name;
        }

        @NonNull
        public FieldDescriptor build() {
            // Copies the map, so properties added to the builder later do not change descriptors
            // already built, and the result cannot be changed through the descriptor.
            return new FieldDescriptor(name, properties == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(properties)));
        }

        @NonNull
        public <T extends Annotation> Builder addProperty(@NonNull T annotation) {
            if (properties == null) {
                properties = new HashMap<>();
            }
            // A second annotation of the same type replaces the first: adding two annotations of
            // one type keeps only the last.
            properties.put(annotation.annotationType(), annotation);
            return this;
        }
    }
}
