/*
 * A single-method callback, so it can be given as a lambda; the saved config arrives as an
 * org.json JSONObject.
 */
package unnamed;

import org.json.JSONObject;

/** Takes the config an editor dialog saves. */
public interface OnSaveListener {
    void save(JSONObject config);
}
