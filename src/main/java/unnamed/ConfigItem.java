/*
 * An immutable list row that pairs a nullable boxed id with the config's JSON text.
 */
package unnamed;

/** A row of the config list: its id and its config as JSON text. */
public class ConfigItem {
    public final Long id;
    public final String json;

    public ConfigItem(Long id, String json) {
        this.id = id;
        this.json = json;
    }
}
