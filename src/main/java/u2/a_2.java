package u2;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * A JSON reader whose token kinds are numbered from 1 (JsonToken's ordinal + 1, so 9 is NULL).
 */
public final class a_2 {

	public final JsonReader reader;

	public a_2(JsonReader reader) {
		this.reader = reader;
	}

	public int v() throws IOException {
		return reader.peek().ordinal() + 1;
	}

	public void r() throws IOException {
		reader.nextNull();
	}

	public double m() throws IOException {
		return reader.nextDouble();
	}
}
