package m2;

public interface a0_2 {

	/**
	 * Maps a Gson and a TypeToken type to the z_2 used for it.
	 */
	z_2 a(com.google.gson.Gson gson, com.google.gson.reflect.TypeToken type);

}
