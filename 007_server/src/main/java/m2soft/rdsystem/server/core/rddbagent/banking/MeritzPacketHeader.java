/*
 * Builds the fixed-width text header that goes in front of each request body that
 * MeritzTRConnector sends. Each setter stores its value already padded to a set byte width: the
 * first field is zero-padded to eight digits, and all the others get trailing spaces. getBytes
 * then joins the fields in one fixed order. With no oversized values the widths add up to
 * HEADER_SIZE, and the leading common, basic and TR basic fields make up FIXED_HEADER_OFFSET. The
 * constructor seeds defaults, so a caller only sets the request-specific fields before calling
 * getBytes.
 */
package m2soft.rdsystem.server.core.rddbagent.banking;

import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;

/*
 * 물리적 패킷의 Header. 이 헤더는 INBLOCK과 OUTBLOCK 둘 다 사용하는 헤더이다.
 */

public class MeritzPacketHeader {
	/**
	 * Sum of all field widths when no value exceeds its width: 40 bytes of INFO fields, 62 of
	 * TR_BASIC, 30 of TR_DETAIL, 112 of USER_INFO and 59 of VARIABLE_INFO.
	 */
	private static final int HEADER_SIZE = 303;
	/**
	 * Width of INFO_COMMON_01 through TR_BASIC_04: 8+1+1+1+1+1+1+8+8+10 = 40, plus 32+15+5+10 =
	 * 62, giving 102, which is where TR_DETAIL_01 begins.
	 */
	private static final int FIXED_HEADER_OFFSET = 102;

	/** 각 필드를 정의된 순서대로 이어 붙인 헤더 바이트를 리턴한다. */
	public byte[] getBytes() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// The write order here defines the wire layout, and receivers find fields by byte offset,
		// so reordering these calls moves every later field. Each String.getBytes uses the
		// platform default charset, the same one that format uses to count bytes.
		out.write(getINFO_COMMON_01().getBytes());
		out.write(getINFO_COMMON_02().getBytes());
		out.write(getINFO_BASIC_01().getBytes());
		out.write(getINFO_BASIC_02().getBytes());
		out.write(getINFO_BASIC_03().getBytes());
		out.write(getINFO_BASIC_04().getBytes());
		out.write(getINFO_BASIC_05().getBytes());
		out.write(getINFO_BASIC_06().getBytes());
		out.write(getINFO_BASIC_07().getBytes());
		out.write(getINFO_BASIC_08().getBytes());

		out.write(getTR_BASIC_01().getBytes());
		out.write(getTR_BASIC_02().getBytes());
		out.write(getTR_BASIC_03().getBytes());
		out.write(getTR_BASIC_04().getBytes());

		out.write(getTR_DETAIL_01().getBytes());
		out.write(getTR_DETAIL_02().getBytes());

		out.write(getTR_DETAIL_03().getBytes());
		out.write(getTR_DETAIL_04().getBytes());
		out.write(getTR_DETAIL_05().getBytes());

		out.write(getUSER_INFO_01().getBytes());
		out.write(getUSER_INFO_02().getBytes());
		out.write(getUSER_INFO_03().getBytes());
		out.write(getUSER_INFO_04().getBytes());
		out.write(getUSER_INFO_05().getBytes());
		out.write(getUSER_INFO_06().getBytes());
		out.write(getVARIABLE_INFO_01().getBytes());
		out.write(getVARIABLE_INFO_02().getBytes());
		out.write(getVARIABLE_INFO_03().getBytes());
		out.write(getVARIABLE_INFO_04().getBytes());

		// Flushing and closing a ByteArrayOutputStream have no effect, so toByteArray below still
		// returns the full contents.
		out.flush();
		out.close();

		byte[] data = out.toByteArray();
		return data;
	}

	/**
	 * Seeds every field through its setter, so each field already holds its padded width.
	 * INFO_COMMON_01 starts as eight zeros, and writePacket overwrites it with the real length
	 * before sending.
	 */
	public MeritzPacketHeader() {
		setINFO_COMMON_01("0");
		setINFO_COMMON_02("R");
		setINFO_BASIC_01("T");
		setINFO_BASIC_02("0");  // 0 : 무암호화
		setINFO_BASIC_03("0");

		setINFO_BASIC_04("0");
		setINFO_BASIC_05("S");
		setINFO_BASIC_06("0");
		setINFO_BASIC_07("0");
		// An empty default becomes an all-space field of the full width; for example INFO_BASIC_08
		// becomes ten spaces.
		setINFO_BASIC_08("");

		setTR_BASIC_01("");
		setTR_BASIC_02("");
		setTR_BASIC_03("");
		setTR_BASIC_04("");

		setTR_DETAIL_01("");
		setTR_DETAIL_02("S");
		setTR_DETAIL_03("");
		setTR_DETAIL_04("");
		setTR_DETAIL_05("");

		setUSER_INFO_01("");
		setUSER_INFO_02("");
		setUSER_INFO_03("");
		setUSER_INFO_04("");
		setUSER_INFO_05("0");
		setUSER_INFO_06("");

		setVARIABLE_INFO_01("050");
		setVARIABLE_INFO_02("000");
		setVARIABLE_INFO_03("000");
		setVARIABLE_INFO_04("");
	}

	/**
	 * writePacket uses this to compute both the total length field and the length without the
	 * fixed header.
	 */
	public static int getHeaderSize() {
		return HEADER_SIZE;
	}

	/**
	 * Each field below holds the padded text produced by its setter, not the raw value passed in.
	 */
	private String INFO_COMMON_01 = "";  // 이 길이 필드(8byte)를 제외한 패킷 전체 길이
	private String INFO_COMMON_02 = ""; // 데이터 형태 (요청 R, 응답 S)
	private String INFO_BASIC_01 = "";
	private String INFO_BASIC_02 = ""; // 암호화 여부 (0 : 무암호화)
	private String INFO_BASIC_03 = ""; // 압축 여부 (0 : 무압축)
	private String INFO_BASIC_04 = "";
	private String INFO_BASIC_05 = "";  // 연속 패킷 구분값
	private String INFO_BASIC_06 = "";  // 압축전 길이
	private String INFO_BASIC_07 = "";  // 압축후 길이
	private String INFO_BASIC_08 = "";

	private String TR_BASIC_01 = ""; //TR 관리번호
	private String TR_BASIC_02 = "";  //TR 코드
	private String TR_BASIC_03 = "";
	private String TR_BASIC_04 = "";

	private String TR_DETAIL_01 = "";
	private String TR_DETAIL_02 = "";
	private String TR_DETAIL_03 = "";  // 전송 시각 (HHmmssSSS)
	private String TR_DETAIL_04 = "";
	private String TR_DETAIL_05 = "";

	private String USER_INFO_01 = "";
	private String USER_INFO_02 = "";
	private String USER_INFO_03 = "";  // 송신자 IP 주소
	private String USER_INFO_04 = "";
	private String USER_INFO_05 = "";
	private String USER_INFO_06 = "";

	private String VARIABLE_INFO_01 = "";  // 가변변수 정보1 - 길이
	private String VARIABLE_INFO_02 = "";  // 가변변수 정보2 - 길이
	private String VARIABLE_INFO_03 = "";  // 가변변수 정보3 - 길이
	private String VARIABLE_INFO_04 = "";  // 사용자 변수 정보

	public String getINFO_COMMON_01() {
		return INFO_COMMON_01;
	}

	/**
	 * Parses value as a long, so non-numeric or empty input throws NumberFormatException. The
	 * pattern 00000000 zero-pads to eight digits with no grouping, so "395" becomes "00000395". A
	 * value of nine or more digits keeps all its digits and widens the field.
	 */
	public void setINFO_COMMON_01(String value) {
		// 8자리, 앞을 0으로 채운 숫자
		java.text.MessageFormat mf = new java.text.MessageFormat("{0, number,00000000}");
		Object[] obj = {new Long(value)};
		INFO_COMMON_01 = mf.format(obj);
	}

	public String getINFO_COMMON_02() {
		return INFO_COMMON_02;
	}

	public void setINFO_COMMON_02(String value) {
		INFO_COMMON_02 = format(value, 1);  //고정btye수 1
	}



	public String getINFO_BASIC_01() {
		return INFO_BASIC_01;
	}

	public void setINFO_BASIC_01(String value) {
		INFO_BASIC_01 = format(value, 1);  //고정btye수 1
	}



	public String getINFO_BASIC_02() {
		return INFO_BASIC_02;
	}

	public void setINFO_BASIC_02(String value) {
		INFO_BASIC_02 = format(value, 1);  //고정btye수 1
	}

	public String getINFO_BASIC_03() {
		return INFO_BASIC_03;
	}

	public void setINFO_BASIC_03(String value) {
		INFO_BASIC_03 = format(value, 1);  //고정btye수 1
	}

	public String getINFO_BASIC_04() {
		return INFO_BASIC_04;
	}

	public void setINFO_BASIC_04(String value) {
		INFO_BASIC_04 = format(value, 1);  //고정btye수 1
	}

	public String getINFO_BASIC_05() {
		return INFO_BASIC_05;
	}

	public void setINFO_BASIC_05(String value) {
		INFO_BASIC_05 = format(value, 1);  //고정btye수 1
	}

	public String getINFO_BASIC_06() {
		return INFO_BASIC_06;
	}

	public void setINFO_BASIC_06(String value) {
		// Numeric text here is left-aligned and space-padded, unlike INFO_COMMON_01; for example
		// "301" becomes "301" followed by five spaces.
		INFO_BASIC_06 = format(value, 8);  //고정btye수 8
	}

	public String getINFO_BASIC_07() {
		return INFO_BASIC_07;
	}

	public void setINFO_BASIC_07(String value) {
		INFO_BASIC_07 = format(value, 8);  //고정btye수 8
	}

	public String getINFO_BASIC_08() {
		return INFO_BASIC_08;
	}

	public void setINFO_BASIC_08(String value) {
		INFO_BASIC_08 = format(value, 10);  //고정btye수 10
	}



	public String getTR_BASIC_01() {
		return TR_BASIC_01;
	}

	public void setTR_BASIC_01(String value) {
		// writePacket fills this with a fresh UUID string for each request.
		TR_BASIC_01 = format(value, 32);  //고정btye수 32
	}

	public String getTR_BASIC_02() {
		return TR_BASIC_02;
	}

	public void setTR_BASIC_02(String value) {
		TR_BASIC_02 = format(value, 15);  //고정btye수 15
	}

	public String getTR_BASIC_03() {
		return TR_BASIC_03;
	}

	public void setTR_BASIC_03(String value) {
		TR_BASIC_03 = format(value, 5);  //고정btye수 5
	}


	public String getTR_BASIC_04() {
		return TR_BASIC_04;
	}

	public void setTR_BASIC_04(String value) {
		TR_BASIC_04 = format(value, 10);  //고정btye수 10
	}


	public String getTR_DETAIL_01() {
		return TR_DETAIL_01;
	}

	public void setTR_DETAIL_01(String value) {
		TR_DETAIL_01 = format(value, 1);  //고정btye수 1
	}

	public String getTR_DETAIL_02() {
		return TR_DETAIL_02;
	}

	public void setTR_DETAIL_02(String value) {
		TR_DETAIL_02 = format(value, 1);  //고정btye수 1
	}

	public String getTR_DETAIL_03() {
		return TR_DETAIL_03;
	}

	public void setTR_DETAIL_03(String value) {
		TR_DETAIL_03 = format(value, 9);  //고정btye수 9 - HHmmssSSS로 사용한다
	}

	public String getTR_DETAIL_04() {
		return TR_DETAIL_04;
	}

	public void setTR_DETAIL_04(String value) {
		TR_DETAIL_04 = format(value, 9);  //고정btye수 9
	}

	public String getTR_DETAIL_05() {
		return TR_DETAIL_05;
	}

	public void setTR_DETAIL_05(String value) {
		TR_DETAIL_05 = format(value, 10);  //고정btye수 10
	}

	public String getUSER_INFO_01() {
		return USER_INFO_01;
	}

	public void setUSER_INFO_01(String value) {
		USER_INFO_01 = format(value, 16);  //고정btye수 16
	}

	public String getUSER_INFO_02() {
		return USER_INFO_02;
	}

	public void setUSER_INFO_02(String value) {
		USER_INFO_02 = format(value, 3);  //고정btye수 3
	}

	public String getUSER_INFO_03() {
		return USER_INFO_03;
	}

	public void setUSER_INFO_03(String value) {
		// writePacket stores the client's remote address here; 39 bytes is the length of a fully
		// written-out IPv6 address.
		USER_INFO_03 = format(value, 39);  //고정btye수 39
	}

	public String getUSER_INFO_04() {
		return USER_INFO_04;
	}

	public void setUSER_INFO_04(String value) {
		USER_INFO_04 = format(value, 39);  //고정btye수 39
	}

	public String getUSER_INFO_05() {
		return USER_INFO_05;
	}

	public void setUSER_INFO_05(String value) {
		USER_INFO_05 = format(value, 5);  //고정btye수 5
	}

	public String getUSER_INFO_06() {
		return USER_INFO_06;
	}

	public void setUSER_INFO_06(String value) {
		USER_INFO_06 = format(value, 10);  //고정btye수 10
	}

	public String getVARIABLE_INFO_01() {
		return VARIABLE_INFO_01;
	}

	public void setVARIABLE_INFO_01(String value) {
		VARIABLE_INFO_01 = format(value, 3);  //고정btye수 3
	}

	public String getVARIABLE_INFO_02() {
		return VARIABLE_INFO_02;
	}

	public void setVARIABLE_INFO_02(String value) {
		VARIABLE_INFO_02 = format(value, 3);  //고정btye수 3
	}

	public String getVARIABLE_INFO_03() {
		return VARIABLE_INFO_03;
	}

	public void setVARIABLE_INFO_03(String value) {
		VARIABLE_INFO_03 = format(value, 3);  //고정btye수 3
	}

	public String getVARIABLE_INFO_04() {
		return VARIABLE_INFO_04;
	}

	public void setVARIABLE_INFO_04(String value) {
		VARIABLE_INFO_04 = format(value, 50);  //고정btye수 50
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

	/**
	 * MeritzTRConnector also uses this value as the fixed part of a response header when slicing
	 * chained packets.
	 */
	public static int getFixedHeaderOffset() {
		return FIXED_HEADER_OFFSET;
	}
}
