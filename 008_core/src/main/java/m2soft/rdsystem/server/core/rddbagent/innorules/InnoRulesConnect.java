package m2soft.rdsystem.server.core.rddbagent.innorules;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;

/**
 * Client of the InnoRules rule service, at the URL rd.properties names under "innorules.url".
 * Each call is an HTTP POST of "cmd" and "arg" (form fields in the charset of "innorules.charset",
 * UTF-8 when it is not set), its reply read in the same charset; the reply body holds one item a
 * line, or a first line "ERROR" followed by the message. Commands: "list" (rule names), "items"
 * (items a rule uses), "fields" (result field names of a call), "call" (result values of a call).
 * A call is the rule name, then "name\rvalue" pairs, separated by "\n", as InnoRulesAgent parses it.
 */
public class InnoRulesConnect {

	private String url;
	private boolean encodingFlag;
	private String charset;

	public InnoRulesConnect() {
		RdPropertyManager rp = RdPropertyManager.getInstance();
		url = rp.getProperty("innorules.url", "");
		encodingFlag = "true".equalsIgnoreCase(rp.getProperty("innorules.encoding", "false"));
		charset = rp.getProperty("innorules.charset", "").trim();
		if (charset.length() == 0) charset = "UTF-8";
	}

	/** Whether names and values are sent back in the client's legacy Hangul encoding. */
	public boolean getInnoRulesEncodingFlag() {
		return encodingFlag;
	}

	public Vector getRuleList() throws Exception {
		return request("list", "");
	}

	public Vector getUsedItem(String rule) throws Exception {
		return request("items", rule);
	}

	public Vector getCallRuleFieldName(String callInfo) throws Exception {
		return request("fields", callInfo);
	}

	public Vector getCallRule(String callInfo) throws Exception {
		return request("call", callInfo);
	}

	/** KSC5601 text carried in ISO-8859-1 characters, as the client reads it. */
	public String toHangleEncode(String text) throws Exception {
		return text == null ? null : new String(text.getBytes("KSC5601"), "8859_1");
	}

	private Vector request(String cmd, String arg) throws Exception {
		if (url.equals("")) throw new Exception("rd.properties innorules.url is not set");
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			OutputStream os = con.getOutputStream();
			os.write(("cmd=" + URLEncoder.encode(cmd, charset) + "&arg=" + URLEncoder.encode(arg, charset)).getBytes(charset));
			os.close();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("InnoRules " + cmd + ": HTTP " + con.getResponseCode());
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), charset));
			Vector lines = new Vector();
			try {
				String line;
				while ((line = in.readLine()) != null) lines.add(line);
			} finally {
				in.close();
			}
			if (lines.size() > 0 && "ERROR".equals(lines.get(0))) {
				lines.remove(0);
				throw new Exception(lines.isEmpty() ? "InnoRules " + cmd + " failed" : (String) lines.get(0));
			}
			return lines;
		} finally {
			con.disconnect();
		}
	}
}
