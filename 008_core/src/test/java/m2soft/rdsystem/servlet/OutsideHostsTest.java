package m2soft.rdsystem.servlet;

import static m2soft.rdsystem.servlet.RDAgentServletTest.OK;
import static m2soft.rdsystem.servlet.RDAgentServletTest.agent;
import static m2soft.rdsystem.servlet.RDAgentServletTest.post;
import static m2soft.rdsystem.servlet.RDAgentServletTest.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.core.rddbagent.util.XmlPropertyManager;
import stubs.innorules.InnoRulesServer;
import stubs.mci.MciHost;
import stubs.nh.NhMessageServer;

/**
 * The data sources on outside hosts, through the agent in its embedded Jetty (RDAgentServletTest),
 * each host's stand-in started here on a free loopback port that the settings are pointed at.
 */
public class OutsideHostsTest {

	static InnoRulesServer innoRules;
	static NhMessageServer nh;
	static MciHost mci;

	@BeforeAll
	static void start() throws Exception {
		RDAgentServletTest.start();
		innoRules = new InnoRulesServer(0);
		innoRules.start();
		RdPropertyManager rp = RdPropertyManager.getInstance();
		rp.setProperty("innorules.url", "http://127.0.0.1:" + innoRules.getPort() + "/innorules");
		mci = new MciHost(0);
		mci.start();
		rp.setProperty("banking.mciip", "127.0.0.1");
		rp.setProperty("banking.mciport", String.valueOf(mci.getPort()));
		nh = new NhMessageServer(0);
		nh.start();
		// The nh addresses go through XmlPropertyManager, not RdPropertyManager like the other two
		// hosts.
		XmlPropertyManager.getInstance().setProperty("nh.list_url", "http://127.0.0.1:" + nh.getPort() + "/list");
		XmlPropertyManager.getInstance().setProperty("nh.service_url", "http://127.0.0.1:" + nh.getPort() + "/service");
	}

	@AfterAll
	static void stop() throws Exception {
		innoRules.close();
		nh.close();
		mci.close();
		RDAgentServletTest.stop();
	}

	@Test
	void innoRules() throws Exception {
		// Opcode 130 answers a count followed by one name per line; 131 and 132 follow the same
		// shape.
		assertEquals(OK + "2\nLoanInterest\nScoreGrade\n", agent("130"));
		assertEquals(OK + "3\nPRINCIPAL\nRATE\nMONTHS\n", agent("131", "spname", "LoanInterest"));
		assertEquals(OK + "2\nGRADE\nPASS\n", agent("132", "colval", "ScoreGrade|SCORE|85"));
		// Opcode 133 sends two blocks, the column list and then the values: 1000000 at 4.5 for 12
		// months gives 45000 interest, 3750 a month (45000 / 12) and 1045000 in all.
		assertEquals(OK + "3\nMONTHLY_INTEREST\nTOTAL_INTEREST\nTOTAL_PAYMENT\n" + OK + "3750|45000|1045000|",
				agent("133", "colval", "LoanInterest|PRINCIPAL|1000000|RATE|4.5|MONTHS|12"));
		// Sent with a different pwkey, so the form is built here rather than through agent.
		assertEquals(OK + "F|N|", text(post(new String[0], "pwkey", "M2-S20040515-RDEDITOR", "service", "rdsample", "opcode", "133",
				"colval", "ScoreGrade|SCORE|42")));
		// A value that is not a number gives an error reply naming the item.
		assertEquals("0|Item RATE is not a number: x\n", agent("133", "colval", "LoanInterest|PRINCIPAL|1|RATE|x|MONTHS|1"));
	}

	/** An NH message opcode on the service nh (xml.properties). */
	static String nh(String opcode, String... form) throws Exception {
		// Same layout as RDAgentServletTest.agent but on service nh: nh("162", "biz_id", "CM")
		// makes an eight-entry form whose first six entries are the pwkey, service and opcode
		// pairs.
		String[] all = new String[form.length + 6];
		System.arraycopy(new String[] { "pwkey", RDDBAgent.PWKEY_AGENT, "service", "nh", "opcode", opcode }, 0, all, 0, 6);
		System.arraycopy(form, 0, all, 6, form.length);
		return text(post(new String[0], all));
	}

	@Test
	void nhMessages() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"euc-kr\"?>";
		// Without msg_id every message id is listed; the next request narrows the list to the one
		// given.
		assertEquals(OK + xml + "<root><msg_id>MCM0001</msg_id><msg_id>MCM0002</msg_id><msg_id>MERROR</msg_id></root>\n",
				nh("162", "tran_type", "Flat", "biz_id", "CM"));
		assertEquals(OK + xml + "<root><msg_id>MCM0002</msg_id></root>\n", nh("162", "msg_id", "MCM0002", "tran_type", "Flat", "biz_id", "CM"));
		String definition = nh("163", "msg_id", "MCM0002", "tran_type", "Flat", "biz_id", "CM");
		assertTrue(definition.startsWith(OK + xml + "<mbr.message-definition><mbr.message-set>FlatRQMsgSet</mbr.message-set><mbr.name>MCM0002</mbr.name>")
				&& definition.contains("<mbr.field-name>STR_DAT</mbr.field-name>") && definition.contains("FlatRSMsgSet")
				&& definition.contains("<mbr.field-name>END_DAT</mbr.field-name>"), definition);
		String head = "<Header><TrnCod>CM0001</TrnCod></Header>";
		// The XML request carries the message as msg_id; amounts come back zero-padded to 15
		// digits, 45000 interest and 1045000 in total for 1000000 at 4.5 over 12 months.
		assertEquals(OK + xml + "<MCM0001><Header><TrnCod>CM0001</TrnCod><ResCod>0000</ResCod></Header><Body><INT_AMT>000000000045000</INT_AMT>"
				+ "<TOT_AMT>000000001045000</TOT_AMT></Body></MCM0001>\n",
				nh("164", "msg_id", "<MCM0001>" + head + "<Body><AMT>1000000</AMT><RATE>4.5</RATE><MONTHS>12</MONTHS></Body></MCM0001>", "tran_type", "XML"));
		assertEquals(OK + xml + "<MCM0002><Header><ResCod>0000</ResCod></Header><Body><END_DAT>20260228</END_DAT><DAYS>00028</DAYS></Body></MCM0002>\n",
				nh("164", "msg_id", "<MCM0002><Body><STR_DAT>20260131</STR_DAT><MONTHS>1</MONTHS></Body></MCM0002>", "tran_type", "XML"));
		// A host error still comes in an OK reply, as an MERROR message with result code 9999 and
		// the error text.
		String error = nh("164", "msg_id", "<MCM0001>" + head + "<Body><AMT>x</AMT></Body></MCM0001>", "tran_type", "XML");
		assertTrue(error.startsWith(OK + xml + "<MERROR><Header><TrnCod>CM0001</TrnCod><ResCod>9999</ResCod></Header><Body><ERR_MSG>AMT is not a number: x "), error);
	}

	@Test
	void bankingTr() throws Exception {
		// Opcode 310 lists TR codes one per line; 311 gives one |-separated line per field of the
		// code's input and output blocks.
		assertEquals(OK + "INT0001\nSCH0001\n", agent("310"));
		assertEquals(OK + "INT0001|I|S|INT0001_IN|PRINCIPAL|N|15|\nINT0001|I|S|INT0001_IN|RATE|N|5|\nINT0001|I|S|INT0001_IN|DAYS|N|5|\n"
				+ "INT0001|O|S|INT0001_OUT|INTEREST|N|15|\nINT0001|O|S|INT0001_OUT|TAX|N|15|\nINT0001|O|S|INT0001_OUT|NET|N|15|\n",
				agent("311", "tr_code", "INT0001"));
		// twelve rows: three replies of the host (next key) or a chain of three packets
		StringBuilder schedule = new StringBuilder("SCH0001        0000000396");
		// Each row is 33 characters (3 + 15 + 15), so twelve make the 396 in the header; rows 1 to
		// 11 carry 83333 and a balance of 1000000 − 83333 × i (916667 for the first), and row 12
		// carries 83337 with balance 0, since 11 × 83333 + 83337 = 1000000.
		for (int i = 1; i <= 12; i++)
			schedule.append(String.format("%03d%015d%015d", i, i < 12 ? 83333 : 83337, i < 12 ? 1000000 - 83333 * i : 0));
		// Three 15-digit amounts make the 45 in the header, and 350000 − 53900 = 296100.
		String interest = "INT0001        0000000045" + String.format("%015d%015d%015d", 350000, 53900, 296100);
		// Both banking.kind values must give identical replies.
		for (String kind : new String[] { "sinyoung", "meritz" }) {
			RdPropertyManager.getInstance().setProperty("banking.kind", kind);
			// One request carries two tr_code and inblock pairs, and the replies come back joined
			// in request order after one OK.
			assertEquals(OK + schedule + interest, agent("312", "tr_code", "SCH0001", "inblock", "000000001000000012",
					"tr_code", "INT0001", "inblock", "0000000100000000035000365"), kind);
			// An unknown TR code gives an error whose message is padded on the right to 80
			// characters.
			assertEquals("0|[오류] " + String.format("%-80s", "TR code not found: NOPE") + "\n", agent("312", "tr_code", "NOPE", "inblock", "1"), kind);
		}
	}
}
