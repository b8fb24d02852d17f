/*
 * Stand-in for the InnoRules rules server (rd.properties innorules.url), which can't be had here.
 * Written from the report server's InnoRulesConnect: each call is an HTTP POST of the UTF-8 form fields
 * "cmd" and "arg"; the reply is one item a line, or "ERROR" and the message on the next line.
 *   list   the rule names
 *   items  the items (inputs) the rule named by arg uses
 *   fields the result field names of a call, arg = rule "\n" name "\r" value "\n" ...
 *   call   the result values of that call, computed from the values given
 * Two rules: LoanInterest (PRINCIPAL, RATE a year in %, MONTHS: simple interest, won rounded down) and
 * ScoreGrade (SCORE: grade A-F by tens from 90, pass from 60).
 * Run: java -cp stubs/target/classes stubs.innorules.InnoRulesServer [port]   (default 18600)
 */
package stubs.innorules;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class InnoRulesServer implements HttpHandler {

	static final List<String> RULES = Arrays.asList("LoanInterest", "ScoreGrade");

	private final HttpServer server;

	public InnoRulesServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public InnoRulesServer start() {
		server.start();
		return this;
	}

	public void close() {
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;)
			body.write(buf, 0, n);
		for (String pair : new String(body.toByteArray(), "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		StringBuilder reply = new StringBuilder();
		try {
			for (String line : answer(form.get("cmd"), form.containsKey("arg") ? form.get("arg") : ""))
				reply.append(line).append('\n');
		} catch (IllegalArgumentException e) {
			reply.setLength(0);
			reply.append("ERROR\n").append(e.getMessage()).append('\n');
		}
		byte[] out = reply.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	List<String> answer(String cmd, String arg) {
		if ("list".equals(cmd))
			return RULES;
		String[] parts = arg.split("\n");
		String rule = parts[0];
		if (!RULES.contains(rule))
			throw new IllegalArgumentException("Unknown rule: " + rule);
		boolean loan = rule.equals("LoanInterest");
		if ("items".equals(cmd))
			return loan ? Arrays.asList("PRINCIPAL", "RATE", "MONTHS") : Arrays.asList("SCORE");
		if ("fields".equals(cmd))
			return loan ? Arrays.asList("MONTHLY_INTEREST", "TOTAL_INTEREST", "TOTAL_PAYMENT") : Arrays.asList("GRADE", "PASS");
		if (!"call".equals(cmd))
			throw new IllegalArgumentException("Unknown command: " + cmd);
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (int i = 1; i < parts.length; i++) {
			int cr = parts[i].indexOf('\r');
			values.put(cr < 0 ? parts[i] : parts[i].substring(0, cr), cr < 0 ? "" : parts[i].substring(cr + 1));
		}
		List<String> result = new ArrayList<String>();
		if (loan) {
			BigDecimal principal = number(values, "PRINCIPAL"), rate = number(values, "RATE"), months = number(values, "MONTHS");
			if (months.signum() <= 0)
				throw new IllegalArgumentException("MONTHS must be above 0");
			BigDecimal total = principal.multiply(rate).multiply(months).divide(new BigDecimal(1200), 0, BigDecimal.ROUND_DOWN);
			result.add(total.divide(months, 0, BigDecimal.ROUND_DOWN).toPlainString());
			result.add(total.toPlainString());
			result.add(principal.add(total).toPlainString());
		} else {
			int score = number(values, "SCORE").intValue();
			result.add(score >= 90 ? "A" : score >= 80 ? "B" : score >= 70 ? "C" : score >= 60 ? "D" : "F");
			result.add(score >= 60 ? "Y" : "N");
		}
		return result;
	}

	private static BigDecimal number(Map<String, String> values, String item) {
		String v = values.get(item);
		if (v == null)
			throw new IllegalArgumentException("Item " + item + " is missing");
		try {
			return new BigDecimal(v.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Item " + item + " is not a number: " + v);
		}
	}

	public static void main(String[] args) throws IOException {
		InnoRulesServer s = new InnoRulesServer(args.length > 0 ? Integer.parseInt(args[0]) : 18600).start();
		System.out.println("InnoRules stand-in on 127.0.0.1:" + s.getPort());
	}
}
