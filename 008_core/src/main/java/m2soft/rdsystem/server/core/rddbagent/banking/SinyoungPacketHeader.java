package m2soft.rdsystem.server.core.rddbagent.banking;

import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;

/*
 * 신영 MCI 물리적 패킷의 Header. INBLOCK과 OUTBLOCK 둘 다 사용한다.
 * 고정부(FIXED, 164 byte) + 시스템 공통부(SYSTEM_COMMON, 72 byte) + 서비스 공통부(SERVICE_COMMON, 108 byte).
 * SinyoungTRConnector가 읽는 위치: 8,9,10 헤더형태/암호화/압축, 60 연속(RQRP_03), 73 인터페이스 오류(RQRP_10),
 * 112 오류구분(TR_06), 130 NEXT KEY 위치(TR_12), 134 사용자 데이터 위치(TR_13), 264 메시지(SERVICE_COMMON_12).
 * TR_12, TR_13 값은 고정부 끝(164)에서부터의 위치이다.
 */
public class SinyoungPacketHeader {

	private static final int FIXED_HEADER_SIZE = 164;
	private static final int HEADER_SIZE = 344;
	private static final int NEXT_KEY_HEADER_OFFSET = 130;	// FIXED_TR_12
	private static final int USER_DATA_OFFSET = 134;		// FIXED_TR_13
	private static final int MAIN_MSG_OFFSET = 264;			// SERVICE_COMMON_12

	private String FIXED_COMMON_01 = "";	// 이 길이 필드(8byte)를 제외한 패킷 전체 길이
	private String FIXED_RQRP_01 = "";		// 요청 식별자 (32)
	private String FIXED_TR_01 = "";		// TR 코드 (15)
	private String FIXED_TR_12 = "";		// NEXT KEY 위치 (4)
	private String FIXED_TR_13 = "";		// 사용자 데이터 위치 (4)
	private String FIXED_TR_17 = "";		// 원본 TR 길이 (10)
	private String FIXED_TR_18 = "";		// 전송 TR 길이 (10)
	private String SYSTEM_COMMON_02 = "";	// 송신자 IP 주소 (39)
	private String SYSTEM_COMMON_04 = "";	// 전송 시각 yyyyMMddHHmmssSSS (17)
	private String SERVICE_COMMON_10 = "";	// 연속 조회 구분 (1, N: 다음)

	public SinyoungPacketHeader() {
		setFIXED_COMMON_01("0");
		setFIXED_RQRP_01("");
		setFIXED_TR_01("");
		setFIXED_TR_12("0");
		setFIXED_TR_13(Integer.toString(getNextKeyOffset()));
		setFIXED_TR_17("0");
		setFIXED_TR_18("0");
		setSYSTEM_COMMON_02("");
		setSYSTEM_COMMON_04("");
		setSERVICE_COMMON_10("");
	}

	/** 각 필드를 정의된 순서대로 이어 붙인 헤더 바이트를 리턴한다. */
	public byte[] getBytes() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(FIXED_COMMON_01.getBytes());
		out.write("000".getBytes());				// FIXED_COMMON_02~04 : 헤더형태, 무암호화, 무압축
		out.write(FIXED_RQRP_01.getBytes());
		out.write(format("", 17).getBytes());		// FIXED_RQRP_02
		out.write("0000".getBytes());				// FIXED_RQRP_03 : 연속 없음
		out.write(format("", 9).getBytes());		// FIXED_RQRP_04~09
		out.write(" ".getBytes());				// FIXED_RQRP_10 : 인터페이스 오류 없음
		out.write(FIXED_TR_01.getBytes());
		out.write(format("", 23).getBytes());		// FIXED_TR_02~05
		out.write("0".getBytes());				// FIXED_TR_06 : 정상
		out.write(format("", 17).getBytes());		// FIXED_TR_07~11
		out.write(FIXED_TR_12.getBytes());
		out.write(FIXED_TR_13.getBytes());
		out.write(format("", 6).getBytes());		// FIXED_TR_14~16
		out.write(FIXED_TR_17.getBytes());
		out.write(FIXED_TR_18.getBytes());
		out.write(format("", 8).getBytes());		// SYSTEM_COMMON_01
		out.write(SYSTEM_COMMON_02.getBytes());
		out.write(format("", 8).getBytes());		// SYSTEM_COMMON_03
		out.write(SYSTEM_COMMON_04.getBytes());
		out.write(format("", 20).getBytes());		// SERVICE_COMMON_01~09
		out.write(SERVICE_COMMON_10.getBytes());
		out.write(format("", 87).getBytes());		// SERVICE_COMMON_11~12
		out.flush();
		out.close();
		return out.toByteArray();
	}

	public static int getHeaderSize() {
		return HEADER_SIZE;
	}

	public static int getFixedHeaderSize() {
		return FIXED_HEADER_SIZE;
	}

	/** NEXT KEY 가 놓이는 위치 (고정부 끝 기준): 헤더 바로 뒤 */
	public static int getNextKeyOffset() {
		return HEADER_SIZE - FIXED_HEADER_SIZE;
	}

	public static int getMainMsgOffset() {
		return MAIN_MSG_OFFSET;
	}

	public static int getUserDataOffset() {
		return USER_DATA_OFFSET;
	}

	public static int getNextKeyHeaderOffset() {
		return NEXT_KEY_HEADER_OFFSET;
	}

	public void setFIXED_COMMON_01(String value) {
		FIXED_COMMON_01 = number(value, "00000000");
	}

	public void setFIXED_RQRP_01(String value) {
		FIXED_RQRP_01 = format(value, 32);
	}

	public void setFIXED_TR_01(String value) {
		FIXED_TR_01 = format(value, 15);
	}

	public void setFIXED_TR_12(String value) {
		FIXED_TR_12 = number(value, "0000");
	}

	public void setFIXED_TR_13(String value) {
		FIXED_TR_13 = number(value, "0000");
	}

	public void setFIXED_TR_17(String value) {
		FIXED_TR_17 = number(value, "0000000000");
	}

	public void setFIXED_TR_18(String value) {
		FIXED_TR_18 = number(value, "0000000000");
	}

	public void setSYSTEM_COMMON_02(String value) {
		SYSTEM_COMMON_02 = format(value, 39);
	}

	public void setSYSTEM_COMMON_04(String value) {
		SYSTEM_COMMON_04 = format(value, 17);
	}

	public void setSERVICE_COMMON_10(String value) {
		SERVICE_COMMON_10 = format(value, 1);
	}

	// 앞을 0으로 채운 숫자
	private String number(String value, String pattern) {
		MessageFormat mf = new MessageFormat("{0, number," + pattern + "}");
		Object[] obj = {new Long(value)};
		return mf.format(obj);
	}

	// 바이트 길이 기준으로 len이 될 때까지 뒤에 공백을 채운다
	private String format(String msg, int len) {
		StringBuffer buf = new StringBuffer();
		buf.append(msg);
		int count = len - msg.getBytes().length;
		for (int i = 0; i < count; i++) {
			buf.append(" ");
		}
		return buf.toString();
	}
}
