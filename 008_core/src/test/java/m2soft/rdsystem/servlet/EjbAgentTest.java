package m2soft.rdsystem.servlet;

import static m2soft.rdsystem.servlet.RDAgentServletTest.agent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The EJB opcodes (116-120) with no data-source plug-in set, as a report client posts them: the beans of the
 * server's JNDI, where the EJB container stand-in deploys its sample bean home "EmpHome".
 */
public class EjbAgentTest {

	static final String OK = RDAgentServletTest.OK;
	static final String[] GET_NAMES = { "ejbname", "EmpHome", "method", "getNames", "rdmethod", "getNames(int,double)" };

	@BeforeAll
	static void start() throws Exception {
		RDAgentServletTest.start();
	}

	@AfterAll
	static void stop() throws Exception {
		RDAgentServletTest.stop();
	}

	static String[] with(String[] first, String... more) {
		String[] all = new String[first.length + more.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(more, 0, all, first.length, more.length);
		return all;
	}

	@Test
	void beansMethodsParametersAndColumns() throws IOException {
		assertEquals(OK + "1\nEmpHome\n", agent("116"));
		String methods = agent("117", "ejbname", "EmpHome");
		assertTrue(methods.startsWith(OK + "2\n") && methods.contains("\ngetNames|getNames(int,double)\n")
				&& methods.contains("\ngetTotalSalary|getTotalSalary(int)\n"), methods);
		assertEquals(OK + "2\narg0|4|255|1|1\narg1|8|255|1|1\n", agent("118", GET_NAMES));
		assertEquals(OK + "1\ngetNames|12|255\n", agent("119", with(GET_NAMES, "vcount", "0")));
		assertEquals("0|Nope is not bound\n", agent("117", "ejbname", "Nope"));
	}

	@Test
	void callWithTwoInputs() throws IOException {
		assertEquals(OK + "JONES|\n", agent("120", with(GET_NAMES, "vcount", "2", "values", "20", "values", "1000")));
		assertEquals(OK + "CLARK|KING|\n", agent("120", with(GET_NAMES, "vcount", "2", "values", "10", "values", "0")));
		assertEquals(OK + "4450.0\n", agent("120", "ejbname", "EmpHome", "method", "getTotalSalary", "rdmethod", "getTotalSalary(int)",
				"vcount", "1", "values", "30"));
	}
}
