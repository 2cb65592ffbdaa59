package m2;

import java.io.IOException;

/**
 * Reads one value of type T from a JSON reader.
 */
public abstract class z_2<T> {

	public abstract T b(u2.a_2 reader) throws IOException;

}
