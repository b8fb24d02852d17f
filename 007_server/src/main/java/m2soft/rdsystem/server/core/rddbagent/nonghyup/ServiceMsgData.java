/*
 * Serves one request by fetching a document from a configured remote URL and streaming it back, or
 * by writing a fixed sample document when the debug flag is on. The constructor reads and checks
 * the request values and the configuration first, so a missing value aborts construction before
 * process() can run. process() ends the response header, writes a status line, hands the body to
 * writeData with the euc-kr encoding name, and finishes with an empty line.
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

public class ServiceMsgData extends AbstractConnectedService {

	/**
	 * Static, so setting it switches every instance of this class to the sample data at once, and
	 * no remote call is made.
	 */
	public static boolean debug = false;

	private String msg_data = null;

	private String msg_channel = null;

	private String listUrl = null;

	private String serviceUrl = null;

	/**
	 * Written unchanged in debug mode; its declaration already names euc-kr, so the rewrite step
	 * is not applied to it.
	 */
	String testData = "<?xml version=\"1.0\" encoding=\"euc-kr\"?>"
		+ "<MCM0002>"
		+ "<Header>"
		+ "<TrnCod>CM0002</TrnCod>"
		+ "<TxtTyp>111</TxtTyp>"
		+ "<SvcCod>2222</SvcCod>"
		+ "<SrlTrnYn>3</SrlTrnYn>"
		+ "<TxtSndDat>444444</TxtSndDat>"
		+ "<TxtSndTim>555555</TxtSndTim>"
		+ "<SvcNam>CM0002</SvcNam>"
		+ "<SesInf>6666</SesInf>"
		+ "<SubMdiGbn>77</SubMdiGbn>"
		+ "<OutMdiGbn>8</OutMdiGbn>"
		+ "<ResCod>0000</ResCod>"
		+ "<AgnInpCod>00</AgnInpCod>"
		+ "<ActGbn>1</ActGbn>"
		+ "<Dmy>******************</Dmy>"
		+ "</Header>"
		+ "<Body>"
		+ "<ZC_0003>"
		+ "<ZC_0101>135080</ZC_0101>"
		+ "<ZC_0102>00457</ZC_0102>"
		+ "<ZC_0103>\uc11c\uc6b8        </ZC_0103>"
		+ "<ZC_0104>\uac15\ub0a8\uad6c      </ZC_0104>"
		+ "<ZC_0105>\uc5ed\uc0bc\ub3d9                        </ZC_0105>"
		+ "<ZC_0106>                                                  </ZC_0106>"
		+ "<ZC_0107>                                                  </ZC_0107>"
		+ "</ZC_0003>"
		+ "</Body>"
		+ "</MCM0002>";

	public ServiceMsgData(RDOutputStream o, RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request, boolean iencoding, boolean oencoding, boolean compress) throws Exception {
		super(o, out, response, request, iencoding, oencoding, compress);
		// Runs after super so that request and service are already available; an exception here
		// means the object is never built.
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
			// Both values are URL-encoded as UTF-8, so for example "a b&c" is sent as "a+b%26c"
			// and cannot split the query string.
			String data = url.getUTF(serviceUrl + "?msg_data=" + URLEncoder.encode(msg_data, "UTF-8") + "&msg_channel=" + URLEncoder.encode(msg_channel, "UTF-8"));

			// 응답의 utf-8 표기를 euc-kr로 바꿈
			if (data.toLowerCase().indexOf("utf-8") >= 0) {
				// The pattern matches case-insensitively across the whole body, not only the
				// declaration, so "UTF-8" inside text content is rewritten too.
				data = data.replaceAll("(?i)utf-8", "euc-kr");
			}

			out.println("1|1008|0");
			writeData(data, service, "euc-kr");
			out.println("");
		}
	}

	private void getParameter() throws Exception {

		msg_data = request.getParameter("msg_id");
		if (msg_data == null || msg_data.equals("")) {
			throw new Exception("Not found request parameter [msg_data]");
		}
		msg_channel = request.getParameter("tran_type");
		if (msg_channel == null || msg_channel.equals("")) {
			throw new Exception("Not found request parameter [msg_channel]");
		}

		// Keys are prefixed with the service name, e.g. a service named X reads X.list_url and
		// X.service_url, and an empty value counts as missing.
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
