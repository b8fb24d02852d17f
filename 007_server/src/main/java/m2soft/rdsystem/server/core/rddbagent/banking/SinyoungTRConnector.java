/*
 * Runs one TR exchange with the bank host over a raw socket. send writes a header, any
 * continuation key and the input block, then reads a reply that may span several chained packets.
 * It appends that reply's user data to a buffer, and repeats on the same socket while the reply
 * carries a next key. The concatenated user data is returned, and the streams and socket are
 * closed in finally.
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
 * 은행 TR 연동 
 */
public class SinyoungTRConnector extends TRConnector {
	
	public SinyoungTRConnector(RDHttpRequest request) throws Exception {
		super(request);
	}
	
	public byte[] send(String tr_code, String inblock) throws Exception {
		Socket soc = null;
		OutputStream out = null;
		InputStream in = null;
		byte[] data = null;
		ByteArrayOutputStream userdata = new ByteArrayOutputStream();
		boolean isNext = true;
		// The first request goes out with an empty key, so writePacket leaves the continuation
		// fields unset.
		String nextKey = "";
		
		try {
			soc = new Socket(host, port);
			out = soc.getOutputStream();
			in = soc.getInputStream();
			while(isNext) {
				writePacket(out, tr_code, inblock, nextKey);
				out.flush();
				data = getBytesFromInput(in);
				userdata.write(getUserData(data));
				nextKey = getNextKey(data);
				// getNextKey returns "" when the reply's next-key offset is zero, which ends the
				// paging loop.
				if(nextKey == null || nextKey.equals("")) isNext = false;
			}
		} catch(Exception e) {
			throw e;
		} finally {
			if(in != null) try { in.close(); } catch(Exception e) {}
			if(out != null) try { out.close(); } catch(Exception e) {}
			if(soc != null) try { soc.close(); } catch(Exception e) {}
		}
		return userdata.toByteArray();
	}
	
	private void writePacket(OutputStream out, String tr_code, String inblock, String nextKey) throws Exception {

		SimpleDateFormat d = new SimpleDateFormat("yyyyMMddHHmmssSSS"); 
		String time = d.format(new Date());
		long inblock_size = 0l;
		if (inblock != null) inblock_size = inblock.getBytes().length;
		// The size counts the header beyond its fixed part plus the key and the input block. The
		// key is measured in chars while the block is measured in default-charset bytes.
		long original_tr_size = (SinyoungPacketHeader.getHeaderSize() - SinyoungPacketHeader.getFixedHeaderSize()) + nextKey.length() + inblock_size;
		
		SinyoungPacketHeader header = new SinyoungPacketHeader();
		// The length field leaves out its own 8-byte prefix, matching getBytesFromInput, which
		// reads 8 digits and then that many bytes. With header size H, a 3-char key and a 50-byte
		// block, it holds H-8+53.
		header.setFIXED_COMMON_01(Long.toString(SinyoungPacketHeader.getHeaderSize() - 8 + nextKey.length() + inblock_size));
		header.setFIXED_RQRP_01(UUID.randomUUID().toString32());
		header.setFIXED_TR_01(tr_code);
		header.setFIXED_TR_17(Long.toString(original_tr_size));
		header.setFIXED_TR_18(Long.toString(original_tr_size));
		header.setSYSTEM_COMMON_02(req.getRemoteAddr());
		header.setSYSTEM_COMMON_04(time);
		
		// On a continuation request the key is placed right after the header, so its start and end
		// offsets are the next-key offset and that offset plus the key length.
		if(nextKey.length() > 0) {
			header.setFIXED_TR_12(Integer.toString(SinyoungPacketHeader.getNextKeyOffset()));
			header.setFIXED_TR_13(Integer.toString(SinyoungPacketHeader.getNextKeyOffset() + nextKey.length()));
			header.setSERVICE_COMMON_10("N");
		}
		out.write(header.getBytes());
		if(nextKey.length() > 0) out.write(nextKey.getBytes());
		out.write(inblock.getBytes());
		if(debug) logger.log("", "", new StringBuffer().append(" Transfer data:").append(new String(header.getBytes())).append(nextKey).append(inblock).toString(), 0);
	}

	/**
	 * Each packet is an 8-digit ASCII length followed by that many bytes. Body bytes 52 to 55,
	 * which sit at absolute bytes 60 to 63 of the packet, hold the chain value. Any value other
	 * than "0000" or "9999" means another packet follows. All packets, prefixes included, are
	 * concatenated so that getChainedUserData can walk them by the same prefixes.
	 */
	private byte[] getBytesFromInput(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean isChain = true;
		while(isChain) {
			byte[] packetSize = new byte[8];
			for(int i = 0; i < 8; i++) {
				int r = in.read();
				if(r == -1) throw new EOFException("Unexpected end of stream");
				byte b = (byte) r;
				packetSize[i] = b;
				out.write(b);
			}
			// A non-numeric length prefix makes parseInt throw NumberFormatException.
			int pSize = Integer.parseInt(new String(packetSize));
			byte[] chainValue = new byte[4];
			isChain = false;
			for(int i = 0; i < pSize; i++) {
				int r = in.read();
				if(r == -1) throw new EOFException("Unexpected end of stream");
				byte b = (byte) r;
				if(i >= 52 && i <= 55) {
					chainValue[i - 52] = b;
				}
				if(i == 55) {
					// A body shorter than 56 bytes never reaches this check, so it is treated as
					// the last packet.
					if(!(new String(chainValue).equals("0000")) && !(new String(chainValue).equals("9999"))) {
						isChain = true;
					} else {
						isChain = false;
					}
				}
				out.write(b); 
			}
		}
		out.flush();
		out.close();
		byte[] data = out.toByteArray();
		return data;
	}
	
	/**
	 * Reads single-byte flags at fixed offsets of the first packet. Bytes 8, 9 and 10 must be "0",
	 * otherwise the header form, encryption or compression is rejected. Byte 73 must be a space
	 * and byte 112 must not be "9". Otherwise the 80-byte message at the main message offset is
	 * thrown as a BankingException.
	 */
	private byte[] getUserData(byte[] data) throws Exception {
		// 패킷 해더 형태에 대한 확인
		byte[] FIXED_COMMON_02 = new byte[1];
		byteArrCopy(data, FIXED_COMMON_02, 8, 1);
		if(!(new String(FIXED_COMMON_02)).equals("0"))
			throw new BankingException("패킷 헤더 형태 오류: " + new String(FIXED_COMMON_02));
			
		// 암호화에 대한 확인
		byte[] FIXED_COMMON_03 = new byte[1];
		byteArrCopy(data, FIXED_COMMON_03, 9, 1);
		if(!(new String(FIXED_COMMON_03)).equals("0"))
			throw new BankingException("암호화는 지원하지 않습니다.");

		// 압축에 대한 확인
		byte[] FIXED_COMMON_04 = new byte[1];
		byteArrCopy(data, FIXED_COMMON_04, 10, 1);
		if(!(new String(FIXED_COMMON_04)).equals("0"))
			throw new BankingException("압축은 지원하지 않습니다.");
		
		// 인터페이스 오류
		byte[] FIXED_RQRP_10 = new byte[1];
		byteArrCopy(data, FIXED_RQRP_10, 73, 1);
		if(!(new String(FIXED_RQRP_10)).equals(" ")) {
			byte[] SERVICE_COMMON_12 = new byte[80];
			byteArrCopy(data, SERVICE_COMMON_12, SinyoungPacketHeader.getMainMsgOffset(), 80);
			throw new BankingException("[인터페이스 오류] " + new String(SERVICE_COMMON_12));
		}
		
		// 에러 메세지
		byte[] FIXED_TR_06 = new byte[1];
		byteArrCopy(data, FIXED_TR_06, 112, 1);
		if((new String(FIXED_TR_06)).equals("9")) {
			byte[] SERVICE_COMMON_12 = new byte[80];
			byteArrCopy(data, SERVICE_COMMON_12, SinyoungPacketHeader.getMainMsgOffset(), 80);
			throw new BankingException("[오류] " + new String(SERVICE_COMMON_12));
		}
	
		byte[] FIXED_RQRP_03 = new byte[4];
		byteArrCopy(data, FIXED_RQRP_03, 60, 4);
		
		byte[] USER_DATA = null;
		// A chain value of "0000" means a single packet. Any other value hands the whole buffer to
		// getChainedUserData.
		if(!((new String(FIXED_RQRP_03)).equals("0000"))) {
			USER_DATA = getChainedUserData(data, new String(FIXED_RQRP_03));
		} else {
			if(debug) logger.log("", "", new StringBuffer().append(" Receive  data:").append(new String(data)).toString(), 0);
			// user data offset
			byte[] FIXED_TR_13 = new byte[4];
			byteArrCopy(data, FIXED_TR_13, SinyoungPacketHeader.getUserDataOffset(), 4);
			// The stored offset is relative to the end of the fixed header, so the fixed header
			// size is added to get a position in data.
			int user_data_offset = Integer.parseInt((new String(FIXED_TR_13))) + SinyoungPacketHeader.getFixedHeaderSize();
			
			// A trailing zero byte, if present, is left out of the user data.
			if(data[data.length - 1] == 0) {
				USER_DATA = new byte[data.length - user_data_offset - 1];
				byteArrCopy(data, USER_DATA, user_data_offset, data.length - user_data_offset - 1);
			} else {
				USER_DATA = new byte[data.length - user_data_offset];
				byteArrCopy(data, USER_DATA, user_data_offset, data.length - user_data_offset);
			}
		}
		return USER_DATA;
	}
			
	/**
	 * Walks the concatenated packets, taking each one's size from its 8-digit prefix plus 8. From
	 * each packet it reads the chain value and the user data, using the same offset and
	 * trailing-zero rules as a single packet. It stops after the packet whose chain value is
	 * "9999".
	 */
	private byte[] getChainedUserData(byte[] data, String chainValue) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int packet_offset = 0;
		while(!(chainValue.equals("9999"))) {
			// 패킷 사이즈
			byte[] FIXED_COMMON_01 = new byte[8];
			byteArrCopy(data, FIXED_COMMON_01, packet_offset, 8);
			// E.g. a prefix of "00000500" gives 508, so the next packet starts 508 bytes further
			// on.
			int packet_size = Integer.parseInt((new String(FIXED_COMMON_01))) + 8;
			if(debug) {
				byte[] chainPacket = new byte[packet_size];
				byteArrCopy(data, chainPacket, packet_offset, packet_size);
				logger.log("", "", new StringBuffer().append(" Receive  data:").append(new String(chainPacket)).toString(), 0);
			}
			
			byte[] FIXED_RQRP_03 = new byte[4];
			byteArrCopy(data, FIXED_RQRP_03, packet_offset + 60, 4);
			chainValue = new String(FIXED_RQRP_03);
			
			// user data offset
			byte[] FIXED_TR_13 = new byte[4];
			byteArrCopy(data, FIXED_TR_13, packet_offset + SinyoungPacketHeader.getUserDataOffset(), 4); 
			int user_data_offset = packet_offset + Integer.parseInt((new String(FIXED_TR_13))) + SinyoungPacketHeader.getFixedHeaderSize();
			
			if(data[packet_offset + packet_size - 1] == 0) {
				byte[] USER_DATA = new byte[packet_offset + packet_size - user_data_offset - 1];
				byteArrCopy(data, USER_DATA, user_data_offset, packet_offset + packet_size - user_data_offset - 1);
				out.write(USER_DATA);
			} else {
				byte[] USER_DATA = new byte[packet_offset + packet_size - user_data_offset];
				byteArrCopy(data, USER_DATA, user_data_offset, packet_offset + packet_size - user_data_offset);
				out.write(USER_DATA);
			}
			packet_offset += packet_size;
		}
		return out.toByteArray();
	}
	
	/**
	 * The key occupies the bytes between the next-key offset and the user data offset. E.g. stored
	 * values 10 and 30 give a 20-byte key starting 10 bytes past the fixed header. A stored
	 * next-key offset of zero yields "", meaning no more pages.
	 */
	private String getNextKey(byte[] data) throws Exception {
		byte[] FIXED_TR_12 = new byte[4];
		
		// next key header offset
		byteArrCopy(data, FIXED_TR_12, SinyoungPacketHeader.getNextKeyHeaderOffset(), 4); 
		int next_key_offset = Integer.parseInt((new String(FIXED_TR_12))) + SinyoungPacketHeader.getFixedHeaderSize();
		if(next_key_offset == SinyoungPacketHeader.getFixedHeaderSize()) return "";
		
		// user data offset
		byte[] FIXED_TR_13 = new byte[4];
		byteArrCopy(data, FIXED_TR_13, SinyoungPacketHeader.getUserDataOffset(), 4);
		int user_data_offset = Integer.parseInt((new String(FIXED_TR_13))) + SinyoungPacketHeader.getFixedHeaderSize();
		
		int next_key_length = user_data_offset - next_key_offset;
		byte[] next_key = new byte[next_key_length];
		byteArrCopy(data, next_key, next_key_offset, next_key_length);
		
		return new String(next_key);
	}
	
	/**
	 * Copies len bytes starting at src[offset] into dest from index 0. A range outside either
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	private void byteArrCopy(byte[] src, byte[] dest, int offset, int len) throws Exception  {
		for(int i = offset, idx = 0; i < offset + len; i++, idx++) {
			dest[idx] = src[i];
		}
	}
}
