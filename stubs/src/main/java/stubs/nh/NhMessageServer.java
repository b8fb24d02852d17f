/*
 * Stand-in for the NH XML message service (xml.properties <service>.list_url and .service_url), which can't be
 * had here. Written from the report server's ServiceMsgId, ServiceMsgDefinition and ServiceMsgData, which read
 * these URLs with GET and pass the UTF-8 XML replies on to the client:
 *   /list?msg_id=&tran_type=&biz_id=             <root><msg_id>..</msg_id>...</root>: the messages of the business
 *                                                (the two letters after "M"), and MERROR; msg_id "*" all, "X*" prefix
 *   /list?...&msg_type=RQ|RS                     the request or response definition of msg_id (mbr.message-definition,
 *                                                message set <tran_type><msg_type>MsgSet); an unknown id: HTTP 404
 *   /service?msg_data=<message xml>&msg_channel= the response message computed from the request message: its Header
 *                                                with ResCod 0000 and the RS fields in Body; a failure answers MERROR
 *                                                with ResCod 9999 and the reason in ERR_MSG
 * Messages: MCM0001 이자 계산 (AMT, RATE a year in %, MONTHS: simple interest, rounded down) and MCM0002 만기일 계산
 * (STR_DAT yyyyMMdd, MONTHS: the maturity date and the days to it).
 * Run: java -cp stubs/target/classes stubs.nh.NhMessageServer [port]   (default 18700)
 */
package stubs.nh;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;

import stubs.HttpStandIn;

public class NhMessageServer extends HttpStandIn {

	/** Per message: description, then the RQ and RS fields as "name:length:description". */
	static final Map<String, String[][]> MESSAGES = new LinkedHashMap<String, String[][]>();
	static {
		MESSAGES.put("MCM0001", new String[][] { { "이자 계산" }, { "AMT:15:원금", "RATE:5:연이율(%)", "MONTHS:3:개월수" },
				{ "INT_AMT:15:이자", "TOT_AMT:15:원리금" } });
		MESSAGES.put("MCM0002", new String[][] { { "만기일 계산" }, { "STR_DAT:8:시작일", "MONTHS:3:개월수" },
				{ "END_DAT:8:만기일", "DAYS:5:일수" } });
		MESSAGES.put("MERROR", new String[][] { { "오류 응답" }, {}, { "ERR_MSG:80:오류 내용" } });
	}

	static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

	public NhMessageServer(int port) throws IOException {
		super(port);
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = decode(ex.getRequestURI().getRawQuery());
		String path = ex.getRequestURI().getPath();
		String reply;
		if (path.endsWith("/service"))
			reply = service(q.get("msg_data"), q.get("msg_channel"));
		else if (!path.endsWith("/list"))
			reply = null;
		else if (q.get("msg_type") != null)
			reply = definition(q.get("msg_id"), q.get("tran_type"), q.get("msg_type"));
		else
			reply = list(q.get("msg_id"), q.get("biz_id"));
		reply(ex, reply == null ? 404 : 200, "text/xml", reply);
	}

	String list(String msgId, String bizId) {
		StringBuilder b = new StringBuilder(XML).append("<root>");
		for (String id : MESSAGES.keySet()) {
			boolean match = msgId == null || msgId.equals("*") || id.equals(msgId)
					|| msgId.endsWith("*") && id.startsWith(msgId.substring(0, msgId.length() - 1));
			if (match && (id.equals("MERROR") || id.substring(1, 3).equals(bizId)))
				b.append("<msg_id>").append(id).append("</msg_id>");
		}
		return b.append("</root>").toString();
	}

	String definition(String msgId, String tranType, String msgType) {
		String[][] m = MESSAGES.get(msgId);
		if (m == null || !(msgType.equals("RQ") || msgType.equals("RS")))
			return null;
		StringBuilder b = new StringBuilder(XML).append("<mbr.message-definition>");
		b.append("<mbr.message-set>").append(tranType).append(msgType).append("MsgSet</mbr.message-set>");
		b.append("<mbr.name>").append(msgId).append("</mbr.name>");
		b.append("<mbr.description><![CDATA[").append(m[0][0]).append("]]></mbr.description>");
		for (String f : m[msgType.equals("RQ") ? 1 : 2]) {
			String[] p = f.split(":");
			b.append("<mbr.field><mbr.field-name>").append(p[0]).append("</mbr.field-name>");
			b.append("<mbr.description><![CDATA[").append(p[2]).append("]]></mbr.description>");
			b.append("<mbr.data-type>string</mbr.data-type><mbr.parser-type>fixed-length</mbr.parser-type>");
			b.append("<mbr.parser-attr><mbr.attr-name>length</mbr.attr-name><mbr.attr-value>").append(p[1])
					.append("</mbr.attr-value></mbr.parser-attr></mbr.field>");
		}
		return b.append("</mbr.message-definition>").toString();
	}

	String service(String msgData, String channel) {
		String header = "<Header><ResCod>9999</ResCod></Header>";
		try {
			if (msgData == null || channel == null)
				throw new IllegalArgumentException("msg_data and msg_channel are required");
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(msgData.getBytes("UTF-8"))).getDocumentElement();
			Map<String, String> in = new LinkedHashMap<String, String>();
			for (Node part = root.getFirstChild(); part != null; part = part.getNextSibling())
				for (Node n = part.getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element)
						in.put(part.getNodeName() + "." + n.getNodeName(), n.getTextContent().trim());
			header = header(in, "9999");
			String id = root.getNodeName();
			String[][] m = MESSAGES.get(id);
			if (m == null || id.equals("MERROR"))
				throw new IllegalArgumentException("Unknown message: " + id);
			String[] out;
			if (id.equals("MCM0001")) {
				BigDecimal amt = number(in, "AMT"), months = number(in, "MONTHS");
				BigDecimal interest = amt.multiply(number(in, "RATE")).multiply(months).divide(new BigDecimal(1200), 0, BigDecimal.ROUND_DOWN);
				out = new String[] { interest.toPlainString(), amt.add(interest).toPlainString() };
			} else {
				SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
				f.setLenient(false);
				Calendar c = Calendar.getInstance();
				try {
					c.setTime(f.parse(String.valueOf(in.get("Body.STR_DAT"))));
				} catch (java.text.ParseException e) {
					throw new IllegalArgumentException("STR_DAT is not a date (yyyyMMdd): " + in.get("Body.STR_DAT"));
				}
				long start = c.getTimeInMillis();
				c.add(Calendar.MONTH, number(in, "MONTHS").intValue());
				out = new String[] { f.format(c.getTime()), String.valueOf(Math.round((c.getTimeInMillis() - start) / 86400000.0)) };
			}
			return message(id, header(in, "0000"), m[2], out);
		} catch (Exception e) {
			return message("MERROR", header, MESSAGES.get("MERROR")[2], new String[] { String.valueOf(e.getMessage()) });
		}
	}

	/** The request's header fields, with the response code. */
	private static String header(Map<String, String> in, String resCod) {
		StringBuilder b = new StringBuilder("<Header>");
		for (Map.Entry<String, String> e : in.entrySet()) {
			String name = e.getKey().substring(e.getKey().indexOf('.') + 1);
			if (e.getKey().startsWith("Header.") && !name.equals("ResCod"))
				b.append('<').append(name).append('>').append(escape(e.getValue())).append("</").append(name).append('>');
		}
		return b.append("<ResCod>").append(resCod).append("</ResCod></Header>").toString();
	}

	/** The message with its fields, each padded to its length (numbers with zeros in front). */
	private static String message(String id, String header, String[] fields, String[] values) {
		StringBuilder b = new StringBuilder(XML).append('<').append(id).append('>').append(header).append("<Body>");
		for (int i = 0; i < fields.length; i++) {
			String[] p = fields[i].split(":");
			StringBuilder v = new StringBuilder(values[i]);
			boolean digits = values[i].matches("[0-9]+");
			while (v.length() < Integer.parseInt(p[1]))
				v.insert(digits ? 0 : v.length(), digits ? '0' : ' ');
			b.append('<').append(p[0]).append('>').append(escape(v.toString())).append("</").append(p[0]).append('>');
		}
		return b.append("</Body></").append(id).append('>').toString();
	}

	private static BigDecimal number(Map<String, String> in, String field) {
		String v = in.get("Body." + field);
		if (v == null)
			throw new IllegalArgumentException(field + " is missing");
		try {
			return new BigDecimal(v);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(field + " is not a number: " + v);
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		NhMessageServer s = new NhMessageServer(args.length > 0 ? Integer.parseInt(args[0]) : 18700);
		s.start();
		System.out.println("NH message service stand-in on 127.0.0.1:" + s.getPort());
	}
}
