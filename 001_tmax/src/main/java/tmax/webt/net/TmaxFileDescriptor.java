package tmax.webt.net;

/**
 * Holds the native descriptor of a connected pipe.
 */
public class TmaxFileDescriptor {
	private int fd;

	public TmaxFileDescriptor(int fd) {
		this.fd = fd;
	}

	public int getFileDescriptor() {
		return fd;
	}
}
