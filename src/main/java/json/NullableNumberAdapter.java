/*
 * Gson adapter for numbers that may be JSON null: the type fixed at construction makes reads
 * return a Double (type 0) or a narrowed Float, and writes hand the Number to the writer as it is.
 */
package json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Reads a nullable number: type 0 yields a double, any other type a float.
 */
public final class NullableNumberAdapter extends TypeAdapter<Number> {

	/**
	 * Only 0 is special; every other value, negative ones included, falls to the float branch.
	 */
	public final int type;

	public NullableNumberAdapter(final int type) {
		this.type = type;
	}

	@Override
	public final Number read(final JsonReader reader) throws java.io.IOException {
		switch (this.type) {
			case 0:
				// a null token is consumed and read as null
				if (reader.peek() == JsonToken.NULL) {
					reader.nextNull();
					return null;
				}
				return reader.nextDouble();
			default:
				if (reader.peek() == JsonToken.NULL) {
					reader.nextNull();
					return null;
				}
				// The value is narrowed from double, so precision is lost: 0.1 comes back as 0.1f,
				// about 0.10000000149.
				return (float) reader.nextDouble();
		}
	}

	@Override
	public final void write(final JsonWriter writer, final Number value) throws java.io.IOException {
		writer.value(value);
	}

}
