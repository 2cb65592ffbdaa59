package m2;

/**
 * Reads a nullable number: type 0 yields a double, any other type a float.
 */
@SuppressWarnings("rawtypes")
public final class i_2 extends z_2 {

	public final int a;

	public i_2(final int type) {
		this.a = type;
	}

	@Override
	public final Object b(final u2.a_2 reader) throws java.io.IOException {
		switch (this.a) {
			case 0:
				// token 9 is consumed and read as null
				if (reader.v() == 9) {
					reader.r();
					return null;
				}
				return reader.m();
			default:
				if (reader.v() == 9) {
					reader.r();
					return null;
				}
				// The value is narrowed from double, so precision is lost: 0.1 comes back as 0.1f,
				// about 0.10000000149.
				return (float) reader.m();
		}
	}

}
