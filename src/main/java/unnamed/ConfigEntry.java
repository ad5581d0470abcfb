/*
 * An immutable pair of a config's display name and its position in the saved list; the index is
 * kept as given, with no range check.
 */
package unnamed;

/** A config's name and its index in the saved list. */
public class ConfigEntry {
    private final String name;
    private final int index;

    public ConfigEntry(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
