/*
 * Returns a list of message ids from the configured list URL for a given transaction type and
 * business id, or a fixed sample list in debug mode. Parameters and configuration are read and
 * checked in the constructor; process() then writes a status line, the body with its encoding name
 * rewritten to euc-kr, and an empty line.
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

public class ServiceMsgId extends AbstractConnectedService {

	public static boolean debug = false;

	private String msg_id = null;

	private String tran_type = null;

	private String biz_id = null;

	private String listUrl = null;

	private String serviceUrl = null;

	/**
	 * Sample written in debug mode: one root holding several msg_id elements.
	 */
	private String testData =
		"<?xml version=\"1.0\" encoding=\"euc-kr\"?>"
			+ "<root>"
			+ "<msg_id>MEB0003</msg_id>"
			+ "<msg_id>MCM0003</msg_id>"
			+ "<msg_id>MERROR</msg_id>"
			+ "<msg_id>MEB0001</msg_id>"
			+ "<msg_id>MCM0001</msg_id>"
			+ "<msg_id>MCM0002</msg_id>"
			+ "<msg_id>MEB0002</msg_id>"
			+ "<msg_id>MCM0004</msg_id>"
			+ "<msg_id>M585300</msg_id>"
			+ "</root>";

	public ServiceMsgId(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request, boolean iencoding, boolean oencoding, boolean compress)
		throws Exception {

		super(o, out, response, request, iencoding, oencoding, compress);
		getParameter();
	}

	public void process() throws Exception {
		response.endHeader();
		if (debug) {
			out.println("1|1008|0");
			writeData(testData, service, "euc-kr");
			out.println("");
		} else {
			// 실제 데이터 요청
			URLData url = new URLData();
			// For tran_type T and biz_id B with no msg_id this requests
			// listUrl?msg_id=*&tran_type=T&biz_id=B.
			String data = url.getUTF(listUrl + "?msg_id=" + URLEncoder.encode(msg_id, "UTF-8") + "&tran_type=" + URLEncoder.encode(tran_type, "UTF-8") + "&biz_id=" + URLEncoder.encode(biz_id, "UTF-8"));

			// 응답의 utf-8 표기를 euc-kr로 바꿈
			if (data.toLowerCase().indexOf("utf-8") >= 0) {
				// Matches case-insensitively across the whole body, so any "utf-8" text is
				// rewritten, not only the declaration.
				data = data.replaceAll("(?i)utf-8", "euc-kr");
			}

			out.println("1|1008|0");
			writeData(data, service, "euc-kr");
			out.println("");
		}
	}

	private void getParameter() throws Exception {

		// Unlike the other parameters, a missing or empty msg_id is not an error; URLEncoder
		// leaves the "*" default unchanged.
		msg_id = request.getParameter("msg_id");
		if (msg_id == null || msg_id.equals("")) {
			// 지정되지 않으면 전체 조회
			msg_id = "*";
		}
		tran_type = request.getParameter("tran_type");
		if (tran_type == null || tran_type.equals("")) {
			throw new Exception("Not found request parameter [tran_type]");
		}
		biz_id = request.getParameter("biz_id");
		if (biz_id == null || biz_id.equals("")) {
			throw new Exception("Not found request parameter [biz_id]");
		}
		// Keys are prefixed with the service name; an empty value throws just like a missing one.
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
