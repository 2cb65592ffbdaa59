/*
 * Single-method factory that picks the Gson TypeAdapter to use for a requested type.
 */
package json;

import com.google.gson.TypeAdapter;

public interface AdapterFactory {

	/**
	 * Maps a Gson and a TypeToken type to the TypeAdapter used for it.
	 */
	TypeAdapter create(com.google.gson.Gson gson, com.google.gson.reflect.TypeToken type);

}
