package m2;

public interface a0_2 {

	/**
	 * Maps an m_2 and a t2.a_2 type to the z_2 used for it.
	 */
	z_2 a(com.google.gson.Gson gson, com.google.gson.reflect.TypeToken type);

}
