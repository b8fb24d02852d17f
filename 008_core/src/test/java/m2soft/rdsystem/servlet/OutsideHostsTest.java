package m2soft.rdsystem.servlet;

import static m2soft.rdsystem.servlet.RDAgentServletTest.OK;
import static m2soft.rdsystem.servlet.RDAgentServletTest.agent;
import static m2soft.rdsystem.servlet.RDAgentServletTest.post;
import static m2soft.rdsystem.servlet.RDAgentServletTest.text;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import stubs.innorules.InnoRulesServer;

/**
 * The data sources on outside hosts, through the agent in its embedded Jetty (RDAgentServletTest),
 * each host's stand-in started here on a free loopback port that the settings are pointed at.
 */
public class OutsideHostsTest {

	static InnoRulesServer innoRules;

	@BeforeAll
	static void start() throws Exception {
		RDAgentServletTest.start();
		innoRules = new InnoRulesServer(0).start();
		RdPropertyManager rp = RdPropertyManager.getInstance();
		rp.setProperty("innorules.url", "http://127.0.0.1:" + innoRules.getPort() + "/innorules");
	}

	@AfterAll
	static void stop() throws Exception {
		innoRules.close();
		RDAgentServletTest.stop();
	}

	@Test
	void innoRules() throws Exception {
		assertEquals(OK + "2\nLoanInterest\nScoreGrade\n", agent("130"));
		assertEquals(OK + "3\nPRINCIPAL\nRATE\nMONTHS\n", agent("131", "spname", "LoanInterest"));
		assertEquals(OK + "2\nGRADE\nPASS\n", agent("132", "colval", "ScoreGrade|SCORE|85"));
		assertEquals(OK + "3\nMONTHLY_INTEREST\nTOTAL_INTEREST\nTOTAL_PAYMENT\n" + OK + "3750|45000|1045000|",
				agent("133", "colval", "LoanInterest|PRINCIPAL|1000000|RATE|4.5|MONTHS|12"));
		assertEquals(OK + "F|N|", text(post(new String[0], "pwkey", "M2-S20040515-RDEDITOR", "service", "rdsample", "opcode", "133",
				"colval", "ScoreGrade|SCORE|42")));
		assertEquals("0|Item RATE is not a number: x\n", agent("133", "colval", "LoanInterest|PRINCIPAL|1|RATE|x|MONTHS|1"));
	}
}
