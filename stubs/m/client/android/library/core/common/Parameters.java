/*
 * Stands in for the host framework's class of this name, which no registry serves.
 * Only the members that the plug-in calls.
 */
package m.client.android.library.core.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/** Named values handed between screens; toString() gives them as JSON text. */
public class Parameters implements Serializable {
	private final HashMap<String, Object> params = new HashMap<>();

	public Parameters() {
	}

	/** Reads the text that toString() gives. */
	public Parameters(String text) {
		try {
			JSONObject json = new JSONObject(text);
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				params.put(key, json.get(key));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void putParam(String key, Object value) {
		params.put(key, value);
	}

	public Object getParam(String key) {
		return params.get(key);
	}

	@Override
	public String toString() {
		return new JSONObject(params).toString();
	}
}
