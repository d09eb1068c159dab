/*
 * Wraps a source stream so at most length bytes can be read or skipped, counting consumed bytes in
 * bytesRead. Once the count reaches length, both read methods return -1.
 */
import java.io.IOException;
import java.io.InputStream;

final class LimitedInputStream extends InputStream {

	private final InputStream source;

	private int bytesRead;

	private final int length;


	public LimitedInputStream(final InputStream source, final long length) {
		this.source = source;
		this.length = (int)length;
	}

	public final int read() throws IOException {
		if (bytesRead >= length) {
			return (-1);
		}

		final int r;

		r = source.read();

		if (r != -1) {
			++bytesRead;
		}

		return (r);
	}

	public final int read(final byte[] data, final int off, int len) throws IOException {
		if (bytesRead >= length) {
			return (-1);
		}

		// Clamps the request to the bytes left: length 10, bytesRead 8 and len 5 ask source for 2
		// bytes.
		if (bytesRead + len >= length) {
			len = length - bytesRead;
		}

		final int r;

		r = source.read(data, off, len);

		if (r > 0) {
			bytesRead += r;
		}

		return (r);
	}

	public final long skip(long count) throws IOException {
		if (count + bytesRead > length) {
			count = length - bytesRead;
		}

		final long r;

		r = source.skip(count);

		bytesRead += r;

		return (r);
	}
	
	public final int getBytesRead() {
		return (bytesRead);
	}
	
}
