/*
 * Builds control messages that carry a service name chosen from the message type and an optional
 * byte payload. setString and setBytes keep the payload and header's svciLen in step, and
 * serialize writes the header followed by the payload for the types that carry one. The
 * header-only constructor together with deserialize rebuilds a buffer from an incoming stream.
 */
package tmax.webt.io;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import tmax.webt.WebtBufferException;

public class WebtControlBuffer extends WebtBufferImpl {

	private transient byte[] controlData;

	public WebtControlBuffer(int msgType) {
		super(9, 0);

		header.setMessageType(msgType);

		header.setSvciLen(0);

		// Types not listed leave the service name unset.
		switch (msgType) {
		case 2:
			header.setSvciName("_tpend");
			break;
		case 149:
			header.setSvciName("_xa_start");
			break;
		case 150:
			header.setSvciName("_xa_end");
			break;
		case 113:
			header.setSvciName("_xa_commit");
			break;
		case 114:
			header.setSvciName("_xa_rback");
			break;
		case 112:
			header.setSvciName("_xa_prepare");
			break;
		case 32:
			header.setSvciName("_tx_commit");
			break;
		case 33:
			header.setSvciName("_tx_rback");
			break;
		}
	}

	public void setString(String str, String encoding) throws WebtBufferException {
		// An empty or null string clears the payload but still sets svciLen to 1.
		if (str == null || str.equals("")) {
			controlData = null;
			header.setSvciLen(1);
			return;
		}

		if (encoding == null) {
			controlData = str.getBytes();
		} else {
			try {
				// An unsupported encoding falls back to the platform default charset instead of
				// failing.
				controlData = str.getBytes(encoding);
			} catch (UnsupportedEncodingException e) {
				controlData = str.getBytes();
			}
		}
		// The length counts one byte beyond the payload: "abc" gives svciLen 4.
		header.setSvciLen(controlData.length + 1);
	}

	public String getString(String encoding) throws WebtBufferException {
		if (controlData == null)
			return "";

		if (encoding == null)
			return new String(controlData);

		try {
			return new String(controlData, encoding);
		} catch (UnsupportedEncodingException e) {
			return new String(controlData);
		}
	}

	public void setBytes(byte[] data) throws WebtBufferException {
		controlData = data;
		// Unlike setString, no extra byte is added; a null array throws NullPointerException here.
		header.setSvciLen(data.length);
	}

	public byte[] getBytes() throws WebtBufferException {
		return controlData;
	}

	/**
	 * Used for received messages: the header is already parsed, and deserialize fills in
	 * controlData.
	 */
	public WebtControlBuffer(WebtHeader header) {
		super(header);
	}

	public void deserialize(WebtInputStream in) throws IOException {
		controlData = in.readControlData();
	}

	public void serialize(WebtOutputStream out) throws IOException {
		out.writeHeader(header);

		// only the XA control messages carry a payload after the header
		switch (header.getMessageType()) {
		case 149:
		case 150:
		case 113:
		case 114:
		case 112:
			out.write(controlData);
			break;
		case 32:
		case 33:
			break;

		}

	}

}
