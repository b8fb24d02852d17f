package m2soft.rdsystem.servlet;

import static m2soft.rdsystem.servlet.RDAgentServletTest.agent;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The ProFrame opcodes as a report client posts them: DBIO modules (400-403) and online services (404-408) of the
 * ProFrame stand-in's sample deployment.
 */
public class ProFrameAgentTest {

	static final String OK = RDAgentServletTest.OK;

	@BeforeAll
	static void start() throws Exception {
		RDAgentServletTest.start();
	}

	@AfterAll
	static void stop() throws Exception {
		RDAgentServletTest.stop();
	}

	@Test
	void dbioModulesParametersAndColumns() throws IOException {
		assertEquals(OK + "2\nACCOUNT_LIST|2\nTRX_LIST|2\n", agent("400"));
		assertEquals(OK + "2\nCUST_NO|12|10|1|1\nSTATUS|12|6|1|1\n", agent("401", "dbioname", "ACCOUNT_LIST"));
		assertEquals(OK + "3\nTX_DATE|12|8\nTX_TYPE|12|1\nAMOUNT|4|15\n", agent("402", "dbioname", "TRX_LIST"));
	}

	@Test
	void dbioExecuteOnTwoModules() throws IOException {
		String accounts = OK + "3\nACCT_NO|12|20\nACCT_NAME|12|30\nBALANCE|4|15\n" + OK;
		assertEquals(accounts + "110-01-000101|Ordinary deposit|1520000|110-01-000102|Installment savings|3000000|",
				agent("403", "dbioname", "ACCOUNT_LIST", "vcount", "2", "colval", "C001", "colval", "OPEN"));
		assertEquals(accounts + "220-02-000201|Ordinary deposit|845000|220-02-000202|Foreign currency|120000|",
				agent("403", "dbioname", "ACCOUNT_LIST", "vcount", "2", "colval", "C002", "colval", ""));
		String trx = OK + "3\nTX_DATE|12|8\nTX_TYPE|12|1\nAMOUNT|4|15\n" + OK;
		assertEquals(trx + "20240115|W|120000|20240202|D|1140000|",
				agent("403", "dbioname", "TRX_LIST", "vcount", "2", "colval", "110-01-000101", "colval", "20240110"));
		assertEquals(trx + "20240212|W|55000|", agent("403", "dbioname", "TRX_LIST", "vcount", "2", "colval", "220-02-000201", "colval", "20240201"));
	}

	@Test
	void servicesFunctionCodesParametersAndColumns() throws IOException {
		assertEquals(OK + "2\nPACC0100\nPTRX0200\n", agent("404"));
		assertEquals(OK + "3\n01\n02\n03\n", agent("408", "dbioname", "PTRX0200"));
		assertEquals(OK + "3\nacctNo|12|20|1|1\nperiod.from|12|8|1|1\nperiod.to|12|8|1|1\n", agent("405", "dbioname", "PTRX0200"));
		assertEquals(OK + "3\nacctNo|12|20\nacctName|12|30\nbalance|2|15\n", agent("406", "dbioname", "PACC0100"));
	}

	@Test
	void serviceExecuteOnTwoServices() throws IOException {
		String accounts = OK + "3\nacctNo|12|20\nacctName|12|30\nbalance|2|15\n" + OK;
		assertEquals(accounts + "110-01-000101|Ordinary deposit|1520000|110-01-000102|Installment savings|3000000|",
				agent("407", "dbioname", "PACC0100", "fncode", "02", "vcount", "1", "custNo", "C001"));
		assertEquals(accounts + "220-02-000201|Ordinary deposit|845000|220-02-000202|Foreign currency|120000|",
				agent("407", "dbioname", "PACC0100", "fncode", "01", "vcount", "1", "custNo", "C002"));
		String trx = OK + "3\ntxDate|12|8\ntxType|12|1\namount|2|15\n" + OK;
		assertEquals(trx + "20240103|D|500000|", agent("407", "dbioname", "PTRX0200", "fncode", "02", "vcount", "3",
				"acctNo", "110-01-000101", "period.from", "20240101", "period.to", "20240131"));
		assertEquals(trx + "20240212|W|55000|", agent("407", "dbioname", "PTRX0200", "fncode", "03", "vcount", "3",
				"acctNo", "220-02-000201", "period.from", "", "period.to", ""));
	}

	@Test
	void unknownModuleOrService() throws IOException {
		assertEquals("0|Not Found DBIO Module Name(NOPE)\n", agent("401", "dbioname", "NOPE"));
		assertEquals("0|Not Found DBIO Module Name(NOPE)\n", agent("402", "dbioname", "NOPE"));
		assertEquals("0|Not Found Service Module Name(NOPE)\n", agent("405", "dbioname", "NOPE"));
		assertEquals("0|Not Found Service Module Name(NOPE)\n", agent("406", "dbioname", "NOPE"));
	}
}
