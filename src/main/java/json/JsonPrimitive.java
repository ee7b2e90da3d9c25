/*
 * Wraps one JSON boolean, number or string and converts between them on demand. Each getAs method
 * reads the value directly when its type matches and otherwise parses the string form. getAsNumber
 * wraps a string in a LazilyParsedNumber, so the text is parsed only when a numeric method is
 * called on it. equals and hashCode both use isIntegral: integral numbers compare by long value,
 * other numbers by double value, and anything else by the wrapped object's own equals. The value
 * never changes after construction, so deepCopy hands back the same instance.
 */
package json;

import java.math.BigInteger;

import com.google.gson.JsonElement;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.LazilyParsedNumber;

/**
 * Wraps one non-null Boolean, Number or String; each constructor rejects null through
 * $Gson$Preconditions.checkNotNull.
 */
public final class JsonPrimitive extends JsonElement {
    public final Object value;

    public static boolean isIntegral(JsonPrimitive jsonPrimitive) {
        Object object = jsonPrimitive.value;
        // A string or boolean is never integral.
        if (!(object instanceof Number)) return false;
        object = (Number)object;
        // Only these five types count, so Double, Float, BigDecimal and LazilyParsedNumber stay
        // non-integral even for whole values such as 2.0, and they take the double path in equals
        // and hashCode.
        if ((object instanceof BigInteger || object instanceof Long || object instanceof Integer || object instanceof Short) || object instanceof Byte) return true;
        return false;
    }

    public JsonPrimitive(Boolean bool) {
        this.value = $Gson$Preconditions.checkNotNull(bool);
    }

    public JsonPrimitive(Number number) {
        this.value = $Gson$Preconditions.checkNotNull(number);
    }

    public JsonPrimitive(String string) {
        this.value = $Gson$Preconditions.checkNotNull(string);
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = true;
        if (this == object) return true;
        if (object == null) return false;
        if (this.getClass() != object.getClass()) return false;
        JsonPrimitive other = (JsonPrimitive) object;
        if (this.value == null) {
            if (other.value == null) return equal;
            return false;
        }
        if (JsonPrimitive.isIntegral(this) && JsonPrimitive.isIntegral(other)) {
            // BigInteger goes through longValue, which keeps only the low 64 bits, so values
            // beyond long range are compared by those bits.
            if (this.getAsNumber().longValue() != other.getAsNumber().longValue()) return false;
            return equal;
        }
        Object thisValue = this.value;
        // Integer 2 against Double 2.0 is not integral on both sides, so it lands here: 2.0 == 2.0
        // and the two are equal.
        if (thisValue instanceof Number && other.value instanceof Number) {
            double thisDouble = this.getAsNumber().doubleValue();
            double otherDouble = other.getAsNumber().doubleValue();
            // 両方NaNなら等しいとみなす
            if (thisDouble != otherDouble && (!Double.isNaN(thisDouble) || !Double.isNaN(otherDouble))) {
                return false;
            }
            return equal;
        }
        // A number never matches a string here, so String "1" against Integer 1 is unequal.
        return thisValue.equals(other.value);
    }

    public boolean getAsBoolean() {
        if (this.isBoolean()) {
            return (Boolean)this.value;
        }
        // parseBoolean gives true only for "true" in any letter case, so a number such as 1, read
        // through its string form "1", gives false.
        return Boolean.parseBoolean(this.getAsString());
    }

    public double getAsDouble() {
        // A non-numeric string, or a boolean read through its "true"/"false" text, makes
        // parseDouble throw NumberFormatException.
        double result = this.isNumber() ? this.getAsNumber().doubleValue() : Double.parseDouble(this.getAsString());
        return result;
    }

    public int getAsInt() {
        // A Double 2.7 narrows to 2, but the string "2.7" makes parseInt throw
        // NumberFormatException.
        int result = this.isNumber() ? this.getAsNumber().intValue() : Integer.parseInt(this.getAsString());
        return result;
    }

    public long getAsLong() {
        long result = this.isNumber() ? this.getAsNumber().longValue() : Long.parseLong(this.getAsString());
        return result;
    }

    public Number getAsNumber() {
        Object object = this.value;
        // A new LazilyParsedNumber is created on every call; the stored string itself is never
        // replaced.
        if (object instanceof String) return new LazilyParsedNumber((String)object);
        return (Number)object;
    }

    public String getAsString() {
        if (this.isNumber()) return this.getAsNumber().toString();
        if (this.isBoolean()) {
            return ((Boolean)this.value).toString();
        }
        return (String)this.value;
    }

    @Override
    public int hashCode() {
        Object object = this.value;
        if (object == null) {
            return 31;
        }
        // Integral values hash through the double bits of their long, as other numbers do, so an
        // Integer and a Double that equals matches hash alike. The high 32 bits are folded into
        // the low 32 as Double.hashCode does.
        if (JsonPrimitive.isIntegral(this)) {
            long longValue = Double.doubleToLongBits(this.getAsNumber().longValue());
            longValue = longValue >>> 32 ^ longValue;
            return (int)longValue;
        }
        Object otherValue = this.value;
        if (!(otherValue instanceof Number)) {
            return otherValue.hashCode();
        }
        // Adding 0.0 turns -0.0 into 0.0, so the two zeros, which equals treats as equal through
        // ==, also hash alike.
        long bits = Double.doubleToLongBits(this.getAsNumber().doubleValue() + 0.0);
        bits = bits >>> 32 ^ bits;
        return (int)bits;
    }

    /**
     * The wrapped value is immutable, so the primitive is its own copy.
     */
    @Override
    public JsonPrimitive deepCopy() {
        return this;
    }

    public boolean isBoolean() {
        return this.value instanceof Boolean;
    }

    public boolean isNumber() {
        return this.value instanceof Number;
    }

    public boolean isString() {
        return this.value instanceof String;
    }
}
