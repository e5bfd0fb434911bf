/*
 * Small list helpers: map builds a new list and join builds a string; neither changes its input.
 */
package com.fenvara.util;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /**
     * A new list holding function's result for each element, in the same order.
     */
    public static <T, R> List<R> map(List<T> list, Function<T, R> function) {
        List<R> result = new ArrayList<>();
        for (T item : list) {
            // A null result from function is added to the list as it is.
            result.add(function.apply(item));
        }
        return result;
    }

    /**
     * The elements' String.valueOf joined by separator, e.g. [a, b] and "," give "a,b".
     */
    public static String join(List<?> list, String separator) {
        // An empty list gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            // append(Object) writes a null element as "null".
            builder.append(list.get(i));
        }
        return builder.toString();
    }
}
