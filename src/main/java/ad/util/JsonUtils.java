package ad.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JsonUtils {

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static String join(String separator, String... values) {
        if (values == null) {
            return "";
        }
        return TextUtils.join(separator, values);
    }

    /**
     * A fixed-size view of the array; empty for null.
     */
    public static List<String> asList(String... values) {
        if (values == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(values);
    }

    /**
     * A new list that the caller may grow.
     */
    public static List<String> toList(String[] values) {
        List<String> list = new ArrayList<>();
        if (values != null) {
            Collections.addAll(list, values);
        }
        return list;
    }

    /**
     * Null for a null array, so that toJson gives null back on the way through SQLite.
     */
    public static ArrayList<String> toStringList(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public static ArrayList<String> toStringList(String json) {
        return toStringList(parseJson(json));
    }

    public static String toJson(List<String> list) {
        if (list == null) {
            return null;
        }
        return new JSONArray(list).toString();
    }

    /**
     * Null for empty or invalid text.
     */
    public static JSONArray parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
