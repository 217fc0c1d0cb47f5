package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListUtils {

    /**
     * A new list that the caller may shrink or grow.
     */
    public static <T> List<T> toList(T[] values) {
        List<T> list = new ArrayList<>();
        if (values != null) {
            Collections.addAll(list, values);
        }
        return list;
    }
}
