/*
 * A DataOutputStream over a buffered connection stream that writes message headers as big-endian
 * ints in a fixed order. Bytes stay in the buffer until writeBuffer or writeEnd flushes them, so a
 * header and its body can leave together.
 */
package tmax.webt.io;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import tmax.webt.WebtSystem;
import tmax.webt.util.WebtProperties;

public class WebtOutputStream extends DataOutputStream {

	private String connectionId = null;

	public WebtOutputStream(String connectionId, OutputStream os) {
		// The buffer size comes from WebtProperties.OUTBUF_SIZE.
		super(new BufferedOutputStream(os, WebtProperties.OUTBUF_SIZE));
		this.connectionId = connectionId;
	}

	public WebtOutputStream(String connectionId, OutputStream os, int bufferSize) {
		super(new BufferedOutputStream(os, bufferSize));
		this.connectionId = connectionId;
	}

	/**
	 * serialize writes the header and body through this stream; the flush then sends the whole
	 * message.
	 */
	public void writeBuffer(WebtBufferImpl buffer) throws IOException {
		buffer.serialize(this);
		flush();
	}

	public void writeHeader(WebtHeader header) throws IOException {

		// Thirteen ints, 52 bytes, start every header, beginning with the magic number.
		writeInt(WebtHeader.MAGIC_NUMBER);
		writeInt(header.getSequenceNumber());

		writeInt(header.getBufferType());
		writeInt(header.getAlignedSize());
		writeInt(header.getMessageType());
		writeInt(header.getReturnCode());

		writeInt(header.getClientIndex());
		writeInt(header.getEtc());
		writeInt(header.getEtc2());
		writeInt(header.getTxClii());
		writeInt(header.getXidNclhno());
		writeInt(header.getXidSeqno());
		writeInt(header.getXidBqualno());

		write(header.getSubType());

		write(header.getSvciName());

		writeInt(header.getSvciLen());

		writeInt(header.getSvciFlags());

		writeInt(header.getSvciCd());

		// extended header fields are not sent when running on JTmax
		if (!WebtSystem.USE_JTMAX && WebtProperties.EXTENDED_HEADER) {
			// These four ints add 16 bytes, so the header's length depends on both of these
			// settings.
			writeInt(header.getClientIndex2());
			writeInt(header.getReserved1());
			writeInt(header.getReserved2());
			writeInt(header.getReserved3());
		}
		// The check avoids building the message string when debugging is off.
		if (WebtLogger.enableDebug) {
			WebtLogger.debug(connectionId, "[OUTPUT-001] asize["
					+ header.getAlignedSize() + "] svcicd["
					+ header.getSvciCd() + "] svcilen[" + header.getSvciLen()
					+ "]");
		}

	}

	/**
	 * Writes 16 bytes: a marker, the service length, the original length and the compression flag.
	 * It does not flush.
	 */
	public void writeCmprHeader(WebtHeader header) throws IOException {

		// marker for a compressed header
		writeInt(99999999);
		writeInt(header.getSvciLen());
		writeInt(header.getOriginLen());
		writeInt(header.getCmprFlag());

		if (WebtLogger.enableDebug) {
			WebtLogger.debug(connectionId, "[OUTPUT-002] data original size ["
					+ header.getOriginLen() + "] svcilen["
					+ header.getSvciLen() + "]");
		}

	}

	public void writeEnd() throws IOException {
		flush();
	}

}
