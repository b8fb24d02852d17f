package m2soft.rdsystem.server.core.rddbagent.sap;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStreamWriter;

/** One SAP opcode (300-309) as SapServiceFactory hands it out. */
public interface ISapService {

	void process(RDOutputStreamWriter out, RDHttpResponse response, RDHttpRequest request) throws Exception;
}
