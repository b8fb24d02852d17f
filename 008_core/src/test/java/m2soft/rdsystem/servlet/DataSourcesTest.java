/*
 * Posts SAP, ProFrame and EJB opcodes to the servlet front and compares the whole reply text; the
 * front is started once, on a copy of the sample settings. Before the start, a loopback listener
 * is bound on the first free port from 3300 up, and the matching two-digit system number is
 * written into the copy's sap.properties so that the SAP connection finds a listener. The nested
 * classes group the data sources and share that one server. Replies are OK-prefixed blocks holding
 * a count and pipe-separated lines; errors are a single line starting with 0|.
 */
package m2soft.rdsystem.servlet;

import static m2soft.rdsystem.servlet.RDAgentServletTest.agent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;

/**
 * The SAP (300-309), ProFrame (400-408) and EJB (116-120) opcodes as a report client posts them, on the sample
 * settings (conf/) and the stand-ins: the SAP system's gateway is a listener on a free system number's port (33nn)
 * of this machine, written into a copy of conf/sap.properties.
 */
public class DataSourcesTest {

	static final String OK = RDAgentServletTest.OK;
	static ServerSocket gateway;

	@BeforeAll
	static void start() throws Exception {
		// Tries 3300, 3301 and so on until a bind succeeds, and sysnr ends as the offset. For
		// example, if 3300 is busy and 3301 is free, sysnr is 1, written as 01.
		int sysnr = 0;
		while (gateway == null) {
			try {
				gateway = new ServerSocket(3300 + sysnr, 50, InetAddress.getLoopbackAddress());
			} catch (IOException busy) {
				sysnr++;
			}
		}
		File conf = DaemonFrontTest.settings();
		File sap = new File(conf, "sap.properties");
		// Reading and writing as ISO-8859-1 maps each byte to one character and back, so only the
		// text sysnr=00 changes and every other byte of the file stays as it was.
		Files.write(sap.toPath(), new String(Files.readAllBytes(sap.toPath()), "ISO-8859-1")
				.replace("sysnr=00", "sysnr=" + String.format("%02d", sysnr)).getBytes("ISO-8859-1"));
		RDAgentServletTest.start(conf, null);
	}

	@AfterAll
	static void stop() throws Exception {
		RDAgentServletTest.stop();
		gateway.close();
	}

	@Nested
	class Sap {
		/**
		 * Puts pwkey, service sapsample and the opcode ahead of the caller's form pairs and posts
		 * them all as the form, with an empty first array.
		 */
		String sap(String opcode, String... form) throws IOException {
			String[] all = new String[form.length + 6];
			System.arraycopy(new String[] { "pwkey", RDDBAgent.PWKEY_AGENT, "service", "sapsample", "opcode", opcode }, 0, all, 0, 6);
			System.arraycopy(form, 0, all, 6, form.length);
			return RDAgentServletTest.text(RDAgentServletTest.post(new String[0], all));
		}

		@Test
		void connectAndTableList() throws IOException {
			assertEquals(OK, sap("300"));
			// In 301, findname holds name patterns separated by ';' and tabclass selects the kind
			// of table: class 1 gives KNA1 and VBAK, and class 3 gives KNA1 and V_KNA1_KR.
			assertEquals(OK + "2\nKNA1|\nVBAK|\n", sap("301", "findname", "K*;VB+K", "tabclass", "1"));
			assertEquals(OK + "2\nKNA1|\nV_KNA1_KR|\n", sap("301", "findname", "*KNA1*", "tabclass", "3"));
		}

		@Test
		void tableFetchWithWhere() throws IOException {
			// 303 replies with the column block and then all rows on one line, each field closed
			// by ~|~. Character fields are padded to their length, hence %-35s for the 35-wide
			// NAME1.
			assertEquals(OK + "2\nKUNNR|C|10\nNAME1|C|35\n" + OK + String.format("0000001000~|~%-35s~|~0000001300~|~%-35s~|~", "Hanil Trading",
					"Busan Marine"), sap("303", "tblname", "KNA1", "field", "KUNNR", "field", "NAME1", "options", "LAND1 = 'KR'"));
			// The two options values form one condition, the first ending in AND, and rowskips 1
			// drops the first match, leaving order 0000005006.
			assertEquals(OK + "2\nVBELN|C|10\nWAERK|C|5\n" + OK + "0000005006~|~EUR  ~|~", sap("303", "tblname", "VBAK", "field", "VBELN",
					"field", "WAERK", "options", "NETWR > 1000 AND", "options", "WAERK <> 'KRW'", "rowskips", "1"));
		}

		@Test
		void sampleRfcListInfoAndCall() throws IOException {
			assertEquals(OK + "1\nZ_SAMPLE_CUSTOMER_ORDERS|Sales orders of a customer from a date\n", sap("304", "funcname", "Z_SAMPLE*"));
			String info = sap("305", "funcname", "Z_SAMPLE_CUSTOMER_ORDERS");
			// Only the text before the first E| line is compared, which holds the two import (I)
			// lines out of the six the count announces.
			assertEquals(OK + "6\nI|KUNNR|||C||10|0||0|KUNNR\nI|ERDAT_FROM|||D||8|0||1|ERDAT_FROM\n", info.substring(0, info.indexOf("E|")));
			// 306 replies with the export values block, a blank line, and then the table named by
			// otable. KUNNR 1000 and 0000001200 both find their customers, so a short number is
			// accepted.
			String exports = OK + "3\nNAME1|C|35\nORDER_COUNT|I|10\nNETWR_TOTAL|P|15\n\n" + OK;
			String orders = OK + "4\nVBELN|C|10\nERDAT|D|8\nNETWR|P|15\nWAERK|C|5\n" + OK;
			assertEquals(exports + "Hanil Trading~|~2~|~528000.00~|~\n" + orders + "0000005003~|~20240302~|~450000.00~|~KRW~|~0000005005~|~20240420~|~78000.00~|~KRW~|~",
					sap("306", "funcname", "Z_SAMPLE_CUSTOMER_ORDERS", "importparam", "KUNNR|C|1000", "importparam", "ERDAT_FROM|D|20240201", "otable", "ORDERS"));
			assertEquals(exports + "Lakeside Supplies~|~1~|~2100.00~|~\n" + orders + "0000005004~|~20240318~|~2100.00~|~USD~|~",
					sap("306", "funcname", "Z_SAMPLE_CUSTOMER_ORDERS", "importparam", "KUNNR|C|0000001200", "otable", "ORDERS"));
		}

		@Test
		void joinFetchAndTableInfo() throws IOException {
			// 307 runs a join: select names table~field, tabcollist the same fields as
			// table.field, and aliaslist the reply's column names. NETWR values come back
			// left-aligned in a 15-wide field.
			assertEquals(OK + "2\nCUSTOMER|C|35\nVALUE|P|15\n" + OK + String.format("%-35s~|~1290.00        ~|~%-35s~|~830.50         ~|~",
					"Nordlicht GmbH", "Nordlicht GmbH"), sap("307", "select", "KNA1~NAME1 VBAK~NETWR", "from",
							"VBAK INNER JOIN KNA1 ON VBAK~KUNNR = KNA1~KUNNR", "where", "KNA1~LAND1 = 'DE'", "orderby", "VBAK~NETWR DESCENDING",
							"tabcollist", "KNA1.NAME1|VBAK.NETWR", "aliaslist", "CUSTOMER|VALUE"));
			assertEquals(OK + "4\nT001|BUKRS||C|0|4|Company code\nT001|BUTXT||C|0|25|Name of the company\nT001|ORT01||C|0|25|City\n"
					+ "T001|WAERS||C|0|5|Currency\n", sap("309", "tablename", "T001"));
		}

		@Test
		void unknownTableOrFunction() throws IOException {
			// Failures come back as a single 0| line carrying the source's error name and text,
			// with none of the OK blocks.
			assertEquals("0|TABLE_NOT_AVAILABLE: Table NOPE is not available\n", sap("303", "tblname", "NOPE"));
			assertEquals("0|OPTION_NOT_VALID: Field FOO is not in table KNA1\n", sap("303", "tblname", "KNA1", "options", "FOO = 1"));
			assertEquals("0|[RFC Error] Not found function (NOPE)\n", sap("305", "funcname", "NOPE"));
			assertEquals("0|CUSTOMER_NOT_FOUND: Customer 0000009999 does not exist\n",
					sap("306", "funcname", "Z_SAMPLE_CUSTOMER_ORDERS", "importparam", "KUNNR|C|9999", "otable", "ORDERS"));
			assertEquals("0|[MSG]Unknown field KNA1~NOPE\n", sap("307", "select", "KNA1~NOPE", "from", "KNA1", "tabcollist", "KNA1.NOPE", "aliaslist", "X"));
			assertEquals("0|Table NOPE not found in the dictionary\n", sap("309", "tablename", "NOPE"));
		}
	}

	@Nested
	class ProFrame {
		/**
		 * ACCOUNTS and TRX are the column blocks the two DBIO modules reply with. C001_OPEN and
		 * C002 are the rows for customer C001 with status OPEN and for C002 with an empty status.
		 */
		static final String ACCOUNTS = "3\nACCT_NO|12|20\nACCT_NAME|12|30\nBALANCE|4|15\n", TRX = "3\nTX_DATE|12|8\nTX_TYPE|12|1\nAMOUNT|4|15\n";
		static final String C001_OPEN = "110-01-000101|Ordinary deposit|1520000|110-01-000102|Installment savings|3000000|";
		static final String C002 = "220-02-000201|Ordinary deposit|845000|220-02-000202|Foreign currency|120000|";

		@Test
		void dbioModulesParametersAndColumns() throws IOException {
			assertEquals(OK + "2\nACCOUNT_LIST|2\nTRX_LIST|2\n", agent("400"));
			assertEquals(OK + "2\nCUST_NO|12|10|1|1\nSTATUS|12|6|1|1\n", agent("401", "dbioname", "ACCOUNT_LIST"));
			assertEquals(OK + TRX, agent("402", "dbioname", "TRX_LIST"));
		}

		@Test
		void dbioExecuteOnTwoModules() throws IOException {
			// module, its two values, the reply's columns and rows
			String[][] calls = { { "ACCOUNT_LIST", "C001", "OPEN", ACCOUNTS, C001_OPEN }, { "ACCOUNT_LIST", "C002", "", ACCOUNTS, C002 },
					{ "TRX_LIST", "110-01-000101", "20240110", TRX, "20240115|W|120000|20240202|D|1140000|" },
					{ "TRX_LIST", "220-02-000201", "20240201", TRX, "20240212|W|55000|" } };
			// Each call sends vcount 2 followed by the two colval values in order; an empty second
			// value is still sent as a value.
			for (String[] c : calls)
				assertEquals(OK + c[3] + OK + c[4], agent("403", "dbioname", c[0], "vcount", "2", "colval", c[1], "colval", c[2]));
		}

		@Test
		void servicesFunctionCodesParametersAndColumns() throws IOException {
			assertEquals(OK + "2\nPACC0100\nPTRX0200\n", agent("404"));
			// 408 lists a service's function codes. 405 flattens a nested parameter into
			// period.from and period.to.
			assertEquals(OK + "3\n01\n02\n03\n", agent("408", "dbioname", "PTRX0200"));
			assertEquals(OK + "3\nacctNo|12|20|1|1\nperiod.from|12|8|1|1\nperiod.to|12|8|1|1\n", agent("405", "dbioname", "PTRX0200"));
			assertEquals(OK + "3\nacctNo|12|20\nacctName|12|30\nbalance|2|15\n", agent("406", "dbioname", "PACC0100"));
		}

		@Test
		void serviceExecuteOnTwoServices() throws IOException {
			String accounts = OK + "3\nacctNo|12|20\nacctName|12|30\nbalance|2|15\n" + OK, trx = OK + "3\ntxDate|12|8\ntxType|12|1\namount|2|15\n" + OK;
			// 407 takes its inputs as form fields named after the parameters rather than as colval
			// values, and fncode selects the function. PTRX0200 with fncode 03 and only acctNo
			// still returns a row.
			assertEquals(accounts + C001_OPEN, agent("407", "dbioname", "PACC0100", "fncode", "02", "vcount", "1", "custNo", "C001"));
			assertEquals(accounts + C002, agent("407", "dbioname", "PACC0100", "fncode", "01", "vcount", "1", "custNo", "C002"));
			assertEquals(trx + "20240103|D|500000|", agent("407", "dbioname", "PTRX0200", "fncode", "02", "vcount", "3",
					"acctNo", "110-01-000101", "period.from", "20240101", "period.to", "20240131"));
			assertEquals(trx + "20240212|W|55000|", agent("407", "dbioname", "PTRX0200", "fncode", "03", "vcount", "3", "acctNo", "220-02-000201"));
		}

		@Test
		void unknownModuleOrService() throws IOException {
			assertEquals("0|Not Found DBIO Module Name(NOPE)\n", agent("401", "dbioname", "NOPE"));
			assertEquals("0|Not Found DBIO Module Name(NOPE)\n", agent("402", "dbioname", "NOPE"));
			assertEquals("0|Not Found Service Module Name(NOPE)\n", agent("405", "dbioname", "NOPE"));
			assertEquals("0|Not Found Service Module Name(NOPE)\n", agent("406", "dbioname", "NOPE"));
			assertEquals("0|Not Found DBIO Module Name(NOPE)\n", agent("403", "dbioname", "NOPE", "vcount", "1", "colval", "x"));
			// vcount must match the number of colval values; here 0 against one value gives the
			// count error.
			assertEquals("0|colvalues not matched count\n", agent("403", "dbioname", "ACCOUNT_LIST", "vcount", "0", "colval", "C001"));
			assertEquals("0|Not Found Service Module Name(NOPE)\n", agent("407", "dbioname", "NOPE", "fncode", "01", "vcount", "0"));
		}
	}

	/** With no plug-in set: the beans of the server's JNDI, where the EJB container stand-in deploys "EmpHome". */
	@Nested
	class Ejb {
		/**
		 * The bean, method and rdmethod fields for getNames; getNames(...) appends further pairs
		 * to a fresh copy of them.
		 */
		final String[] getNames = { "ejbname", "EmpHome", "method", "getNames", "rdmethod", "getNames(int,double)" };

		String[] getNames(String... more) {
			String[] all = new String[getNames.length + more.length];
			System.arraycopy(getNames, 0, all, 0, getNames.length);
			System.arraycopy(more, 0, all, getNames.length, more.length);
			return all;
		}

		@Test
		void beansMethodsParametersAndColumns() throws IOException {
			assertEquals(OK + "1\nEmpHome\n", agent("116"));
			String methods = agent("117", "ejbname", "EmpHome");
			assertTrue(methods.startsWith(OK + "2\n") && methods.contains("\ngetNames|getNames(int,double)\n")
					&& methods.contains("\ngetTotalSalary|getTotalSalary(int)\n"), methods);
			// The parameters are reported as arg0 and arg1, with types 4 and 8 matching the
			// java.sql.Types codes of INTEGER and DOUBLE.
			assertEquals(OK + "2\narg0|4|255|1|1\narg1|8|255|1|1\n", agent("118", getNames()));
			assertEquals(OK + "1\ngetNames|12|255\n", agent("119", getNames("vcount", "0")));
			assertEquals("0|Nope is not bound\n", agent("117", "ejbname", "Nope"));
		}

		@Test
		void callWithTwoInputs() throws IOException {
			// 120 calls the method with the values in order: (20, 1000) gives JONES and (10, 0)
			// gives CLARK and KING, each name followed by |. getTotalSalary(30) returns a single
			// value line.
			assertEquals(OK + "JONES|\n", agent("120", getNames("vcount", "2", "values", "20", "values", "1000")));
			assertEquals(OK + "CLARK|KING|\n", agent("120", getNames("vcount", "2", "values", "10", "values", "0")));
			assertEquals(OK + "4450.0\n", agent("120", "ejbname", "EmpHome", "method", "getTotalSalary", "rdmethod", "getTotalSalary(int)",
					"vcount", "1", "values", "30"));
		}
	}
}
