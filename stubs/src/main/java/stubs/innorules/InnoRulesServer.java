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

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

import stubs.HttpStandIn;

public class InnoRulesServer extends HttpStandIn {

	static final List<String> RULES = Arrays.asList("LoanInterest", "ScoreGrade");

	public InnoRulesServer(int port) throws IOException {
		super(port);
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = decode(body(ex));
		StringBuilder reply = new StringBuilder();
		try {
			for (String line : answer(form.get("cmd"), form.containsKey("arg") ? form.get("arg") : ""))
				reply.append(line).append('\n');
		} catch (IllegalArgumentException e) {
			reply.setLength(0);
			reply.append("ERROR\n").append(e.getMessage()).append('\n');
		}
		reply(ex, 200, "text/plain", reply.toString());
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
		InnoRulesServer s = new InnoRulesServer(args.length > 0 ? Integer.parseInt(args[0]) : 18600);
		s.start();
		System.out.println("InnoRules stand-in on 127.0.0.1:" + s.getPort());
	}
}
