/*
 * Delegates to Arrays.asList: the list is fixed-size and writes through to the array.
 */
package util.array;

import java.util.Arrays;
import java.util.List;

public class ListUtils {

    public static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }

}
