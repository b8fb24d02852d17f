package m2soft.rdsystem.server.core.rddbagent.util;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * The printers of this machine, their names separated by commas.
 */
public class WinSystemPrinter {

	public String getSystemPrinters() {
		StringBuffer buf = new StringBuffer();
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		for (int i = 0; i < services.length; i++) {
			if (i > 0)
				buf.append(',');
			buf.append(services[i].getName());
		}
		return buf.toString();
	}
}
