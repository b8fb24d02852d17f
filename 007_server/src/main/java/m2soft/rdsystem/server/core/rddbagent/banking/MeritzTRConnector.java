/*
 * Sends one TR request over a new socket and returns the reply body with all packet headers
 * removed. send opens a connection to the inherited host and port, and writePacket writes a
 * MeritzPacketHeader followed by the request text. getBytesFromInput then reads length-prefixed
 * packets until one carries chain flag S or E. getUserData checks the first packet's header and
 * slices out the body, passing replies that span several packets to getChainedUserData, which
 * walks them by their own length fields. The two header-size fields are never reassigned, so calls
 * share no changing state.
 */
package m2soft.rdsystem.server.core.rddbagent.banking;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.core.rddbagent.util.UUID;

/**
 * TR 패킷을 만들고 전송 후, 응답을 받아 리턴하는 기능 제공
 */
public class MeritzTRConnector extends  TRConnector {
	/**
	 * The response header is 440 bytes, so its fields sit at offsets that differ from the 303-byte
	 * request header. getChainedUserData adds to a local copy of this value, so the increase lasts
	 * only for the packets of one reply.
	 */
	private int headerSize = 440;  //응답 데이터의 header size
	/**
	 * 102 bytes: the common, basic and TR basic fields. A chained packet whose flag is neither F
	 * nor E and whose last byte is non-zero has only this much stripped.
	 */
	private int fixedHeaderSize = MeritzPacketHeader.getFixedHeaderOffset(); //응답 데이터의 고정 header size

	public MeritzTRConnector(RDHttpRequest req) throws Exception {
		super(req);
	}

	/**
	 * TR송신
	 * @param tr_code Tr정보
	 * @param inblock 송신전문
	 * @return 수신전문
	 */
	public byte[] send(String tr_code, String inblock) throws Exception {
		// Each call uses its own socket for a single request and reply. The finally block closes
		// the streams and the socket whether or not reading succeeded, and it ignores close errors
		// so that the original exception is the one that propagates.
		Socket soc = null;
		OutputStream out = null;
		InputStream in = null;
		byte[] data = null;
		ByteArrayOutputStream userdata = new ByteArrayOutputStream(); //응답 전문

		try {
			soc = new Socket(host, port);
			out = soc.getOutputStream();
			in = soc.getInputStream();
			writePacket(out, tr_code, inblock);
			out.flush();
			logger.log("", "", "[Meritz] mci send", 1);
			data = getBytesFromInput(in);
			// getUserData throws BankingException for an error reply or an unsupported one, so
			// send then returns no result.
			userdata.write(getUserData(data));

		} catch (Exception e) {
			throw e;
		} finally {
			if (in != null) try {in.close();} catch (Exception ignored) {}
			if (out != null) try {out.close();} catch (Exception ignored) {}
			if (soc != null) try {soc.close();} catch (Exception e) {}
		}
		return userdata.toByteArray();
	}

	private void writePacket(OutputStream out, String tr_code, String inblock) throws Exception {
		logger.log("", "", "[Meritz] writePacket start ", 1);

		// Nine-digit send time: 14:05:09.123 gives "140509123", which fills TR_DETAIL_03 exactly.
		SimpleDateFormat d = new SimpleDateFormat("HHmmssSSS");
		String time = d.format(new Date());
		long inblock_size = 0;
		if (inblock != null) {
			// Byte length in the default charset, the same encoding used to write inblock below,
			// so the length fields match the bytes actually sent. A null inblock counts as zero,
			// and no body is written.
			inblock_size = inblock.getBytes().length;
		}
		logger.log("", "", "[Meritz] inblock size : " + inblock_size, 1);
		// 고정 헤더를 제외한 헤더 길이 + 송신전문 길이
		long original_tr_size = MeritzPacketHeader.getHeaderSize() - MeritzPacketHeader.getFixedHeaderOffset() + inblock_size;

		MeritzPacketHeader header = new MeritzPacketHeader();

		// The length field excludes its own 8 bytes: for a 100-byte body it is 303 - 8 + 100 =
		// 395, written as "00000395".
		header.setINFO_COMMON_01(Long.toString(MeritzPacketHeader.getHeaderSize() - 8 + inblock_size));
		header.setTR_BASIC_01(UUID.randomUUID().toString32());
		header.setTR_BASIC_02(tr_code);

		// The before- and after-compression lengths get the same value because the body is sent
		// uncompressed, matching the default compression flag.
		header.setINFO_BASIC_06(Long.toString(original_tr_size));
		header.setINFO_BASIC_07(Long.toString(original_tr_size));

		header.setUSER_INFO_03(req.getRemoteAddr());
		header.setTR_DETAIL_03(time);

		logger.log("", "", "[Meritz] original_tr_size : " + header.getINFO_BASIC_06(), 1);
		logger.log("", "", "[Meritz] setTR_DETAIL_03 : " + header.getTR_DETAIL_03(), 1);

		// Header then body, with no separator between them; each log line below calls getBytes
		// again, rebuilding the same bytes.
		out.write(header.getBytes());
		logger.log("", "", "[Meritz] header.getBytes() : " + header.getBytes().length, 1);
		logger.log("", "", "[Meritz] inblock : " + inblock, 1);
		if (inblock != null) {
			out.write(inblock.getBytes());
		}
		logger.log("", "", " Transfer data:" + new String(header.getBytes()) + inblock, 1);
	}

	/**
	 * MCI로 부터 응답을 받는다.
	 * 연속 패킷 구분값이 S 또는 E인 패킷까지 모든 패킷을 읽어 리턴한다.
	 *
	 * @return 응답 데이터
	 */
	private byte[] getBytesFromInput(InputStream in) throws Exception {
		// Each packet starts with an 8-digit ASCII length that excludes itself, so the loop reads
		// 8 bytes and then exactly that many more. Everything, length fields included, is copied
		// into out, so getUserData sees the raw packets back to back.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte b;
		boolean isChain = true;
		logger.log("", "", "[Meritz] getByteFromInput start ", 1);

		while (isChain) {
			byte[] packetSize = new byte[8];
			for (int i = 0; i < 8; i++) {
				b = readByte(in);
				packetSize[i] = b;
				out.write(b);
			}
			logger.log("", "", "packetSize : " + new String(packetSize), 1);
			// Non-digit text throws NumberFormatException; the negative check catches a leading
			// minus sign.
			int pSize = Integer.parseInt(new String(packetSize)) ;
			if (pSize < 0) {
				throw new BankingException("패킷 길이 오류: " + pSize);
			}

			byte[] chainValue = new byte[1];
			for (int i = 0; i < pSize; i++) {
				b = readByte(in);
				// Body index 5 is packet offset 8 + 5 = 13, where the header keeps the chain flag
				// INFO_BASIC_05. A packet with fewer than 6 body bytes leaves isChain as it was.
				if (i == 5) {
					chainValue[0] = b;
					logger.log("", "", "chainValue " + new String(chainValue), 1);
					// S or E means the last packet has arrived; any other value keeps reading from
					// the stream.
					if (new String(chainValue).equals("S") || new String(chainValue).equals("E")) {
						isChain = false;
					} else {
						isChain = true;
					}
				}
				out.write(b);
			}
		}
		out.flush();
		out.close();

		byte[] data = out.toByteArray();
		logger.log("", "", "[Meritz] getByteFromInput data " + new String(data), 1);
		return data;
	}

	private byte readByte(InputStream in) throws Exception {
		// read blocks until a byte arrives. A return of -1 means the peer closed the connection,
		// and it becomes EOFException rather than being stored as a byte.
		int r = in.read();
		if (r == -1) {
			throw new EOFException("응답 수신 중 연결이 종료되었습니다.");
		}
		return (byte) r;
	}

	/**
	 * Reads only the first packet's header. Offsets 8 to 13 follow MeritzPacketHeader: type,
	 * INFO_BASIC_01, encryption, compression, INFO_BASIC_04 and chain flag, one byte each after
	 * the 8-byte length. Offsets 244 and 251 belong to the longer response layout.
	 */
	private byte[] getUserData(byte[] data) throws Exception {
		logger.log("", "", "[Meritz] getUserData start ", 1);
		byte[] INFO_COMMON_02 = new byte[1];
		byteArrCopy(data, INFO_COMMON_02, 8, 1);
		if (!new String(INFO_COMMON_02).equals("S")) {
			throw new BankingException("패킷 헤더 형태 오류: " + new String(INFO_COMMON_02));
		}

		String tmp = "";
		byte[] INFO_BASIC_02 = new byte[1];
		byteArrCopy(data, INFO_BASIC_02, 10, 1);
		tmp = new String(INFO_BASIC_02);
		// A blank flag is treated as 0, so both a space and 0 pass this check.
		if (tmp.trim().equals("")) {
			tmp = "0";
		}
		if (!tmp.equals("0")) {
			throw new BankingException("암호화는 지원하지 않습니다.");
		}
		byte[] INFO_BASIC_03 = new byte[1];
		byteArrCopy(data, INFO_BASIC_03, 11, 1);
		tmp = new String(INFO_BASIC_03);
		if (tmp.trim().equals("")) {
			tmp = "0";
		}
		if (!tmp.equals("0")) {
			throw new BankingException("압축은 지원하지 않습니다.");
		}

		byte[] MSG_01 = new byte[1];
		byteArrCopy(data, MSG_01, 244, 1);
		// A 9 at offset 244 marks an error reply, and its 80-byte message at offset 251 becomes
		// the exception text.
		if (new String(MSG_01).equals("9")) {
			byte[] MSG_05 = new byte[80];
			byteArrCopy(data, MSG_05, 251, 80);
			throw new BankingException("[오류] " + new String(MSG_05));
		}

		byte[] INFO_BASIC_05 = new byte[1];
		byteArrCopy(data, INFO_BASIC_05, 13, 1);
		byte[] USER_DATA;

		if (!new String(INFO_BASIC_05).equals("S")) {
			USER_DATA = getChainedUserData(data, new String(INFO_BASIC_05));
		} else {
			if (debug)
				logger.log("", "", " Receive  data:" + new String(data), 1);

			// A trailing zero byte is dropped from the body. For example, a 500-byte reply ending
			// in 0 yields 500 - 440 - 1 = 59 bytes copied from offset 440.
			if (data[data.length -1] == 0) {
				USER_DATA = new byte[data.length - headerSize -1];
				byteArrCopy(data, USER_DATA, headerSize, data.length - headerSize -1);
			} else {
				USER_DATA = new byte[data.length - headerSize];
				byteArrCopy(data, USER_DATA, headerSize, data.length - headerSize);
			}
		}
		logger.log("", "", " USER_DATA : " + new String(USER_DATA), 1);
		return USER_DATA;
	}

	/**
	 * data holds the packets back to back as getBytesFromInput read them; packet_offset moves
	 * through them using each packet's own length field.
	 */
	private byte[] getChainedUserData(byte[] data, String chainValue) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int packet_offset = 0; //현재 패킷 시작 위치
		int packet_size = 0;

		if (debug)
			logger.log("", "", "[Meritz] getChainedUserData start ", 1);

		byte[] VARIABLE_INFO_03 = new byte[3];
		// The three digits at offset 387 of the first packet give an extra key length that
		// lengthens the header of every packet in this reply. For example, 020 makes the local
		// headerSize 440 + 20 = 460.
		byteArrCopy(data, VARIABLE_INFO_03, 387, 3);
		int nextKey_size = Integer.parseInt(new String(VARIABLE_INFO_03));
		logger.log("", "", "[Meritz] nextKey_size : " + nextKey_size, 1);
		int headerSize = this.headerSize + nextKey_size;

		while (!chainValue.equals("E")) {
			if (debug)
				logger.log("", "", "[Meritz] getChainedUserData chainValue : " + chainValue, 1);
			byte[] INFO_COMMON_01 = new byte[8];
			byteArrCopy(data, INFO_COMMON_01, packet_offset, 8);
			// Adding 8 puts back the length field itself, so packet_size is the full packet:
			// "00000600" gives 608, and the next packet starts 608 bytes later.
			packet_size = Integer.parseInt(new String(INFO_COMMON_01))+8;
			// Rejects a packet shorter than the fixed header, or one running past the received
			// data, before any slice is taken from it.
			if (packet_size < fixedHeaderSize || packet_size > data.length - packet_offset) {
				throw new BankingException("패킷 길이 오류: " + packet_size);
			}

			if (debug) {
				byte[] chainPacket = new byte[packet_size];
				byteArrCopy(data, chainPacket, packet_offset, packet_size);
				logger.log("", "", " Receive  data:" + new String(chainPacket), 1);
			}
			byte[] INFO_BASIC_05 = new byte[1];
			byteArrCopy(data, INFO_BASIC_05, packet_offset+13, 1);
			// The flag is read before slicing, so the packet flagged E is still copied and only
			// then ends the loop.
			chainValue = new String(INFO_BASIC_05);

			byte[] USER_DATA;
				// Three cases. A trailing zero byte strips the full header and that byte; flag F
				// strips the full header; any other flag strips only the 102-byte fixed header.
				// With headerSize 460 and packet_size 608 these keep 147, 148 or 506 bytes.
				if (data[packet_offset + packet_size -1] == 0) {

					USER_DATA = new byte[packet_size - headerSize-1];

					byteArrCopy(data, USER_DATA, packet_offset + headerSize, packet_size - headerSize-1);
	 				out.write(USER_DATA);

					if (debug)
						logger.log("", "", "[Meritz] getChainedUserData userData : " + new String(USER_DATA), 1);

				} else {
					if (chainValue.equals("F")) {
						USER_DATA = new byte[packet_size - headerSize];
						byteArrCopy(data, USER_DATA, packet_offset + headerSize, packet_size - headerSize);
						out.write(USER_DATA);

					}else {
						USER_DATA = new byte[packet_size - fixedHeaderSize];
						byteArrCopy(data, USER_DATA, packet_offset + fixedHeaderSize, packet_size - fixedHeaderSize);

						out.write(USER_DATA);
					}

					if (debug)
						logger.log("", "", "[Meritz]userData :" + new String(USER_DATA), 1);
				}

			packet_offset += packet_size;

		}
		if (debug)
			logger.log("", "", "[Meritz] getChainedUserData allUserData : " + new String(out.toByteArray()), 1);

		return out.toByteArray();
	}

	/**
	 * Copies len bytes starting at src[offset] into dest from index 0, like System.arraycopy(src,
	 * offset, dest, 0, len). dest must hold at least len bytes and src must reach offset+len, or
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	private void byteArrCopy(byte[] src, byte[] dest, int offset, int len) throws Exception {
		int idx = 0;
		for (int i = offset; i < offset + len; i++) {
			dest[idx] = src[i];
			idx++;
		}
	}

}
