/*
 * Stand-in for the subtitle library's style set (the library is not served here): named attributes,
 * and merge, which takes from another set the attributes this one lacks.
 */
package styles;

import java.util.HashMap;
import java.util.Map;

public final class FontStyleSet {
    public final HashMap<String, String> attributes = new HashMap<>();

    public void merge(FontStyleSet other) {
        if (other == null) return;
        for (Map.Entry<String, String> entry : other.attributes.entrySet()) {
            if (!attributes.containsKey(entry.getKey())) attributes.put(entry.getKey(), entry.getValue());
        }
    }
}
