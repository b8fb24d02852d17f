package m2soft.rdsystem.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/**
 * The SAP opcodes (300-309) as a report client posts them, on the sample service of conf/sap.properties: the
 * stand-in SAP system's gateway is a listener on a free system number's port (33nn) of this machine.
 */
public class SapAgentTest {

	static final String OK = RDAgentServletTest.OK;
	static ServerSocket gateway;

	@BeforeAll
	static void start() throws Exception {
		int sysnr = 0;
		while (gateway == null) {
			try {
				gateway = new ServerSocket(3300 + sysnr, 50, InetAddress.getLoopbackAddress());
			} catch (IOException busy) {
				sysnr++;
			}
		}
		File conf = Files.createTempDirectory("rdconf").toFile();
		for (File f : new File("conf").listFiles())
			Files.copy(f.toPath(), new File(conf, f.getName()).toPath());
		File sap = new File(conf, "sap.properties");
		Files.write(sap.toPath(), new String(Files.readAllBytes(sap.toPath()), "ISO-8859-1")
				.replace("sysnr=00", "sysnr=" + String.format("%02d", sysnr)).getBytes("ISO-8859-1"));
		RDUtil.setRDServerSetupConfigDir(conf.getPath());
		RDAgentServletTest.start();
	}

	@AfterAll
	static void stop() throws Exception {
		RDAgentServletTest.stop();
		gateway.close();
	}

	static String sap(String opcode, String... form) throws IOException {
		String[] all = new String[form.length + 6];
		System.arraycopy(new String[] { "pwkey", RDDBAgent.PWKEY_AGENT, "service", "sapsample", "opcode", opcode }, 0, all, 0, 6);
		System.arraycopy(form, 0, all, 6, form.length);
		return RDAgentServletTest.text(RDAgentServletTest.post(new String[0], all));
	}

	@Test
	void connectAndTableList() throws IOException {
		assertEquals(OK, sap("300"));
		assertEquals(OK + "2\nKNA1|\nVBAK|\n", sap("301", "findname", "K*;VB+K", "tabclass", "1"));
		assertEquals(OK + "2\nKNA1|\nV_KNA1_KR|\n", sap("301", "findname", "*KNA1*", "tabclass", "3"));
	}

	@Test
	void tableFetchWithWhere() throws IOException {
		assertEquals(OK + "2\nKUNNR|C|10\nNAME1|C|35\n" + OK + "0000001000~|~" + String.format("%-35s", "Hanil Trading") + "~|~0000001300~|~"
				+ String.format("%-35s", "Busan Marine") + "~|~", sap("303", "tblname", "KNA1", "field", "KUNNR", "field", "NAME1", "options", "LAND1 = 'KR'"));
		assertEquals(OK + "2\nVBELN|C|10\nWAERK|C|5\n" + OK + "0000005006~|~EUR  ~|~", sap("303", "tblname", "VBAK", "field", "VBELN",
				"field", "WAERK", "options", "NETWR > 1000 AND", "options", "WAERK <> 'KRW'", "rowskips", "1"));
	}

	@Test
	void sampleRfcListInfoAndCall() throws IOException {
		assertEquals(OK + "1\nZ_SAMPLE_CUSTOMER_ORDERS|Sales orders of a customer from a date\n", sap("304", "funcname", "Z_SAMPLE*"));
		String info = sap("305", "funcname", "Z_SAMPLE_CUSTOMER_ORDERS");
		assertEquals(OK + "6\nI|KUNNR|||C||10|0||0|KUNNR\nI|ERDAT_FROM|||D||8|0||1|ERDAT_FROM\n", info.substring(0, info.indexOf("E|")));
		String exports = OK + "3\nNAME1|C|35\nORDER_COUNT|I|10\nNETWR_TOTAL|P|15\n\n" + OK;
		String orders = OK + "4\nVBELN|C|10\nERDAT|D|8\nNETWR|P|15\nWAERK|C|5\n" + OK;
		assertEquals(exports + "Hanil Trading~|~2~|~528000.00~|~\n" + orders + "0000005003~|~20240302~|~450000.00~|~KRW~|~0000005005~|~20240420~|~78000.00~|~KRW~|~",
				sap("306", "funcname", "Z_SAMPLE_CUSTOMER_ORDERS", "importparam", "KUNNR|C|1000", "importparam", "ERDAT_FROM|D|20240201", "otable", "ORDERS"));
		assertEquals(exports + "Lakeside Supplies~|~1~|~2100.00~|~\n" + orders + "0000005004~|~20240318~|~2100.00~|~USD~|~",
				sap("306", "funcname", "Z_SAMPLE_CUSTOMER_ORDERS", "importparam", "KUNNR|C|0000001200", "otable", "ORDERS"));
	}

	@Test
	void joinFetchAndTableInfo() throws IOException {
		assertEquals(OK + "2\nCUSTOMER|C|35\nVALUE|P|15\n" + OK + String.format("%-35s~|~1290.00        ~|~%-35s~|~830.50         ~|~", "Nordlicht GmbH", "Nordlicht GmbH"), sap("307", "select", "KNA1~NAME1 VBAK~NETWR", "from",
						"VBAK INNER JOIN KNA1 ON VBAK~KUNNR = KNA1~KUNNR", "where", "KNA1~LAND1 = 'DE'", "orderby", "VBAK~NETWR DESCENDING",
						"tabcollist", "KNA1.NAME1|VBAK.NETWR", "aliaslist", "CUSTOMER|VALUE"));
		assertEquals(OK + "4\nT001|BUKRS||C|0|4|Company code\nT001|BUTXT||C|0|25|Name of the company\nT001|ORT01||C|0|25|City\n"
				+ "T001|WAERS||C|0|5|Currency\n", sap("309", "tablename", "T001"));
	}

	@Test
	void unknownTableOrFunction() throws IOException {
		assertEquals("0|TABLE_NOT_AVAILABLE: Table NOPE is not available\n", sap("303", "tblname", "NOPE"));
		assertEquals("0|OPTION_NOT_VALID: Field FOO is not in table KNA1\n", sap("303", "tblname", "KNA1", "options", "FOO = 1"));
		assertEquals("0|[RFC Error] Not found function (NOPE)\n", sap("305", "funcname", "NOPE"));
		assertEquals("0|CUSTOMER_NOT_FOUND: Customer 0000009999 does not exist\n",
				sap("306", "funcname", "Z_SAMPLE_CUSTOMER_ORDERS", "importparam", "KUNNR|C|9999", "otable", "ORDERS"));
		assertEquals("0|[MSG]Unknown field KNA1~NOPE\n", sap("307", "select", "KNA1~NOPE", "from", "KNA1", "tabcollist", "KNA1.NOPE", "aliaslist", "X"));
		assertEquals("0|Table NOPE not found in the dictionary\n", sap("309", "tablename", "NOPE"));
	}
}
