/*
 * Holds one ad creative's display text and its media items, and serializes both to JSON strings.
 * Items are added through addItem into a list created on first use. pickRandomUrl draws from that
 * list, and toJson embeds it through itemsToJson.
 */
package ad.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 广告创意
 */
public class AdCreative {
    private long creativeId;
    private String label;
    private String description;
    private String iconUrl;
    private String cta;
    private String adChoice;
    private static String defaultValue = "";
    private List<AdItem> items;

    /**
     * One media entry of a creative: a type code, its content and an id. pickRandomUrl reads type
     * and content directly.
     */
    public static class AdItem {
        private String type;
        private String content;
        private long itemId;

        public void setType(String type) {
            this.type = type;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setItemId(long itemId) {
            this.itemId = itemId;
        }

        /**
         * Writes the id under the key "itmeId" exactly as spelled, so anything reading this JSON
         * must use that key. A JSONException leaves whatever keys were already put.
         */
        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("itmeId", itemId);
                json.put("type", type);
                json.put("content", content);
            } catch (JSONException ignored) {
            }
            return json.toString();
        }
    }

    public void setCreativeId(long id) {
        this.creativeId = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCta() {
        return cta;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setAdChoice(String adChoice) {
        this.adChoice = adChoice;
    }

    /**
     * Null items are ignored, so the list never holds null and the loops below need no null check.
     */
    public void addItem(AdItem item) {
        if (item == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    /**
     * Picks uniformly among the contents of items whose type is "0" or "2". For example, with
     * types "0", "1" and "2", each of the two eligible contents has a 1-in-2 chance. Returns ""
     * when there are no items or none of them qualifies.
     */
    public String pickRandomUrl() {
        if (items == null || items.size() == 0) {
            return "";
        }

        List<String> list = new ArrayList<>(items.size());
        for (AdItem item : items) {
            if ("0".equals(item.type) || "2".equals(item.type)) {
                list.add(item.content);
            }
        }
        if (list.size() == 0) {
            return "";
        }
        return list.get(new Random().nextInt(list.size()));
    }

    public String toJson() {
        // JSONObject.put with a null value removes the key, so unset text fields are absent from
        // the output rather than written as null.
        JSONObject json = new JSONObject();
        try {
            json.put("id", creativeId);
            json.put("label", label);
            json.put("desc", description);
            json.put("icon", iconUrl);
            json.put("cta", cta);
            json.put("adchoice", adChoice);

            // itemsToJson returns a String, so "items" holds the array as quoted text inside this
            // object, not as a nested JSON array.
            json.put("items", itemsToJson());

        } catch (JSONException igr) {
        }
        return json.toString();
    }

    private String itemsToJson() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        if (items != null && items.size() > 0) {
            for (AdItem i : items) {
                sb.append(i.toJson());
                sb.append(",");
            }
            // Drops the trailing comma after the last item: two items give "[{...},{...}]", and no
            // items give "[]".
            sb.setLength(sb.length() - 1);
        }
        sb.append("]");
        return sb.toString();
    }

}
