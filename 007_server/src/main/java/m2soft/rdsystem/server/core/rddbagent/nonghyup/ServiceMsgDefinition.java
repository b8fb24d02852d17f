/*
 * Fetches two message definitions for one message id from the configured list URL, one requested
 * with msg_type=RQ and one with msg_type=RS, and streams them back as a single body after a status
 * line. The constructor validates three request parameters and two configuration entries, throwing
 * before process() can run if any is missing or empty. In debug mode the two built-in sample
 * definitions are written instead, in the same request-then-response order. Each fetched document
 * has its encoding name rewritten to euc-kr, matching the encoding name passed to writeData.
 */
package m2soft.rdsystem.server.core.rddbagent.nonghyup;

import java.net.URLEncoder;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractConnectedService;
import m2soft.rdsystem.server.core.rddbagent.util.URLData;
import m2soft.rdsystem.server.core.rddbagent.util.XmlPropertyManager;

public class ServiceMsgDefinition extends AbstractConnectedService {

	/**
	 * Static, so it is shared by every instance; when true, process() makes no remote call.
	 */
	public static boolean debug = false;

	/**
	 * Filled from the request parameters of the same name; each must be non-empty or construction
	 * fails.
	 */
	private String msg_id = null;

	private String tran_type = null;

	private String biz_id = null;

	/**
	 * Base address for both definition requests in process(); read from configuration.
	 */
	private String listUrl = null;

	private String serviceUrl = null;

	/**
	 * Request-side sample definition (message set FlatRQMsgSet) written only in debug mode; each
	 * field lists its type and fixed length.
	 */
	String testData1 = "<?xml version=\"1.0\" encoding=\"euc-kr\"?>"
		+ "<mbr.message-definition>"
		+ "<mbr.message-set>FlatRQMsgSet</mbr.message-set>"
		+ "<mbr.name>MCM0002</mbr.name>"
		+ "<mbr.description><![CDATA[우편번호 검색]]></mbr.description>"
		+ "<mbr.timestamp>1090542159736</mbr.timestamp>"
		+ "<mbr.message-parser>"
		+ "<mbr.parser-type>null</mbr.parser-type>"
		+ "</mbr.message-parser>"
		+ "<mbr.body-parser>"
		+ "<mbr.parser-type>null</mbr.parser-type>"
		+ "</mbr.body-parser>"
		+ "<mbr.indicator-id></mbr.indicator-id>"
		+ "<mbr.field>"
		+ "<mbr.field-name>ZC_0001</mbr.field-name>"
		+ "<mbr.description><![CDATA[조회구분 코드]]></mbr.description>"
		+ "<mbr.data-type>string</mbr.data-type>"
		+ "<mbr.parser-type>fixed-length</mbr.parser-type>"
		+ "<mbr.parser-attr>"
		+ "<mbr.attr-name>length</mbr.attr-name>"
		+ "<mbr.attr-value>1</mbr.attr-value>"
		+ "</mbr.parser-attr>"
		+ "</mbr.field>"
		+ "<mbr.field>"
		+ "<mbr.field-name>ZC_0002</mbr.field-name>"
		+ "<mbr.description><![CDATA[조회대상]]></mbr.description>"
		+ "<mbr.data-type>string</mbr.data-type>"
		+ "<mbr.parser-type>fixed-length</mbr.parser-type>"
		+ "<mbr.parser-attr>"
		+ "<mbr.attr-name>length</mbr.attr-name>"
		+ "<mbr.attr-value>50</mbr.attr-value>"
		+ "</mbr.parser-attr>"
		+ "</mbr.field>"
		+ "</mbr.message-definition>";

	/**
	 * Response-side sample paired with testData1; its fixed-length fields each name ZC_0003 in
	 * their ref element.
	 */
	String testData2 = "<?xml version=\"1.0\" encoding=\"euc-kr\"?>"
		+ "<mbr.message-definition>"
		+ "<mbr.message-set>FlatRSMsgSet</mbr.message-set>"
		+ "<mbr.name>MCM0002</mbr.name>"
		+ "<mbr.description><![CDATA[우편번호 검색]]></mbr.description>"
		+ "<mbr.timestamp>1090287463157</mbr.timestamp>"
		+ "<mbr.message-parser>"
		+ "<mbr.parser-type>null</mbr.parser-type>"
		+ "</mbr.message-parser>"
		+ "<mbr.body-parser>"
		+ "<mbr.parser-type>null</mbr.parser-type>"
		+ "</mbr.body-parser>"
		+ "<mbr.indicator-id></mbr.indicator-id>"
		+ "<mbr.field>"
		+ "<mbr.field-name>ZC_0003</mbr.field-name>"
		+ "<mbr.description><![CDATA[우편번호 내역]]></mbr.description>"
		+ "<mbr.data-type>string</mbr.data-type>"
		+ "<mbr.repetition>-1</mbr.repetition>"
		+ "<mbr.is-composite>true</mbr.is-composite>"
		+ "<mbr.parser-type>null</mbr.parser-type>"
		+ "</mbr.field>"
		+ "<mbr.field>"
		+ "<mbr.field-name>ZC_0101</mbr.field-name>"
		+ "<mbr.description><![CDATA[우편번호]]></mbr.description>"
		+ "<mbr.data-type>string</mbr.data-type>"
		+ "<mbr.ref>ZC_0003</mbr.ref>"
		+ "<mbr.parser-type>fixed-length</mbr.parser-type>"
		+ "<mbr.parser-attr>"
		+ "<mbr.attr-name>length</mbr.attr-name>"
		+ "<mbr.attr-value>6</mbr.attr-value>"
		+ "</mbr.parser-attr>"
		+ "</mbr.field>"
		+ "<mbr.field>"
		+ "<mbr.field-name>ZC_0102</mbr.field-name>"
		+ "<mbr.description><![CDATA[지번]]></mbr.description>"
		+ "<mbr.data-type>string</mbr.data-type>"
		+ "<mbr.ref>ZC_0003</mbr.ref>"
		+ "<mbr.parser-type>fixed-length</mbr.parser-type>"
		+ "<mbr.parser-attr>"
		+ "<mbr.attr-name>length</mbr.attr-name>"
		+ "<mbr.attr-value>5</mbr.attr-value>"
		+ "</mbr.parser-attr>"
		+ "</mbr.field>"
		+ "<mbr.field>"
		+ "<mbr.field-name>ZC_0103</mbr.field-name>"
		+ "<mbr.description><![CDATA[시도]]></mbr.description>"
		+ "<mbr.data-type>string</mbr.data-type>"
		+ "<mbr.ref>ZC_0003</mbr.ref>"
		+ "<mbr.parser-type>fixed-length</mbr.parser-type>"
		+ "<mbr.parser-attr>"
		+ "<mbr.attr-name>length</mbr.attr-name>"
		+ "<mbr.attr-value>12</mbr.attr-value>"
		+ "</mbr.parser-attr>"
		+ "</mbr.field>"
		+ "<mbr.field>"
		+ "<mbr.field-name>ZC_0104</mbr.field-name>"
		+ "<mbr.description><![CDATA[구군]]></mbr.description>"
		+ "<mbr.data-type>string</mbr.data-type>"
		+ "<mbr.ref>ZC_0003</mbr.ref>"
		+ "<mbr.parser-type>fixed-length</mbr.parser-type>"
		+ "<mbr.parser-attr>"
		+ "<mbr.attr-name>length</mbr.attr-name>"
		+ "<mbr.attr-value>12</mbr.attr-value>"
		+ "</mbr.parser-attr>"
		+ "</mbr.field>"
		+ "<mbr.field>"
		+ "<mbr.field-name>ZC_0105</mbr.field-name>"
		+ "<mbr.description><![CDATA[동]]></mbr.description>"
		+ "<mbr.data-type>string</mbr.data-type>"
		+ "<mbr.ref>ZC_0003</mbr.ref>"
		+ "<mbr.parser-type>fixed-length</mbr.parser-type>"
		+ "<mbr.parser-attr>"
		+ "<mbr.attr-name>length</mbr.attr-name>"
		+ "<mbr.attr-value>30</mbr.attr-value>"
		+ "</mbr.parser-attr>"
		+ "</mbr.field>"
		+ "<mbr.field>"
		+ "<mbr.field-name>ZC_0106</mbr.field-name>"
		+ "<mbr.description><![CDATA[리]]></mbr.description>"
		+ "<mbr.data-type>string</mbr.data-type>"
		+ "<mbr.ref>ZC_0003</mbr.ref>"
		+ "<mbr.parser-type>fixed-length</mbr.parser-type>"
		+ "<mbr.parser-attr>"
		+ "<mbr.attr-name>length</mbr.attr-name>"
		+ "<mbr.attr-value>50</mbr.attr-value>"
		+ "</mbr.parser-attr>"
		+ "</mbr.field>"
		+ "<mbr.field>"
		+ "<mbr.field-name>ZC_0107</mbr.field-name>"
		+ "<mbr.description><![CDATA[번지]]></mbr.description>"
		+ "<mbr.data-type>string</mbr.data-type>"
		+ "<mbr.ref>ZC_0003</mbr.ref>"
		+ "<mbr.parser-type>fixed-length</mbr.parser-type>"
		+ "<mbr.parser-attr>"
		+ "<mbr.attr-name>length</mbr.attr-name>"
		+ "<mbr.attr-value>50</mbr.attr-value>"
		+ "</mbr.parser-attr>"
		+ "</mbr.field>"
		+ "</mbr.message-definition>";

	public ServiceMsgDefinition(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request, boolean iencoding, boolean oencoding, boolean compress) throws Exception {
		super(o, out, response, request, iencoding, oencoding, compress);
		// Runs after super so request and service are set; a missing parameter or configuration
		// entry stops construction here.
		getParameter();
	}

	public void process() throws Exception {
		response.endHeader();
		if (debug) {
			out.println("1|1008|0");
			// The body carries two complete documents, each with its own XML declaration, one
			// directly after the other.
			writeData(testData1 + testData2, service, "euc-kr");
			out.println("");
		} else {
			// 실제 데이터 요청
			URLData url = new URLData();
			// For msg_id MCM0002, tran_type T and biz_id B this requests
			// listUrl?msg_id=MCM0002&tran_type=T&biz_id=B&msg_type=RQ, each value URL-encoded as
			// UTF-8.
			String data1 =
				url.getUTF(
					listUrl
						+ "?msg_id="
						+ URLEncoder.encode(msg_id, "UTF-8")
						+ "&tran_type="
						+ URLEncoder.encode(tran_type, "UTF-8")
						+ "&biz_id="
						+ URLEncoder.encode(biz_id, "UTF-8")
						+ "&msg_type=RQ");
			// Same query with msg_type=RS; the calls run one after another, so if the first
			// throws, the second is never sent and nothing follows the status line.
			String data2 =
				url.getUTF(
					listUrl
						+ "?msg_id="
						+ URLEncoder.encode(msg_id, "UTF-8")
						+ "&tran_type="
						+ URLEncoder.encode(tran_type, "UTF-8")
						+ "&biz_id="
						+ URLEncoder.encode(biz_id, "UTF-8")
						+ "&msg_type=RS");

			// 응답의 utf-8 표기를 euc-kr로 바꿈
			if (data1.toLowerCase().indexOf("utf-8") >= 0) {
				// Each document is checked and rewritten on its own because each carries its own
				// declaration; the case-insensitive pattern also changes any other "utf-8" text in
				// the body.
				data1 = data1.replaceAll("(?i)utf-8", "euc-kr");
			}

			if (data2.toLowerCase().indexOf("utf-8") >= 0) {
				data2 = data2.replaceAll("(?i)utf-8", "euc-kr");
			}

			out.println("1|1008|0");
			// Concatenating data1 before data2 keeps the RQ definition ahead of the RS one, the
			// same order as the debug branch.
			writeData(data1 + data2, service, "euc-kr");
			out.println("");
		}
	}

	private void getParameter() throws Exception {

		// The checks run in order and the first missing value throws with its parameter name,
		// before configuration is read.
		msg_id = request.getParameter("msg_id");
		if (msg_id == null || msg_id.equals("")) {
			throw new Exception("Not found request parameter [msg_id]");
		}
		tran_type = request.getParameter("tran_type");
		if (tran_type == null || tran_type.equals("")) {
			throw new Exception("Not found request parameter [tran_type]");
		}
		biz_id = request.getParameter("biz_id");
		if (biz_id == null || biz_id.equals("")) {
			throw new Exception("Not found request parameter [biz_id]");
		}
		// Keys are prefixed with the service name, e.g. service X reads X.list_url and
		// X.service_url; both must be non-empty for construction to succeed.
		XmlPropertyManager xp = XmlPropertyManager.getInstance();
		listUrl = xp.getProperty(service + ".list_url");
		if (listUrl == null || listUrl.equals("")) {
			throw new Exception("Check xml.properties file [list_url]");
		}
		serviceUrl = xp.getProperty(service + ".service_url");
		if (serviceUrl == null || serviceUrl.equals("")) {
			throw new Exception("Check xml.properties file [service_url]");
		}
	}
}
