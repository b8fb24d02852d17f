package m2soft.rdsystem.server.core.rddbagent.nonghyup;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.RDService;

/**
 * 농협 전문 조회 (opcode 162 전문 ID 목록, 163 전문 정의, 164 전문 데이터): the request is served
 * by ServiceMsgId, ServiceMsgDefinition or ServiceMsgData in the constructor, writing in the
 * request's charset.
 */
public class RDNHAgent {

	public RDNHAgent(RDOutputStream o, RDHttpResponse response, RDHttpRequest request, boolean iencoding, boolean oencoding)
		throws Exception {
		String charset = request.getParameter("charset");
		if (charset == null || charset.equals("")) charset = Message.get("RDUtil_CharSet");
		RDOutputStreamWriter out = new RDOutputStreamWriter(o, charset);
		RDService service;
		switch (Integer.parseInt(request.getParameter("opcode"))) {
			case 162:
				service = new ServiceMsgId(o, out, response, request, iencoding, oencoding, false);
				break;
			case 163:
				service = new ServiceMsgDefinition(o, out, response, request, iencoding, oencoding, false);
				break;
			default:
				service = new ServiceMsgData(o, out, response, request, iencoding, oencoding, false);
				break;
		}
		service.process();
		out.flush();
	}
}
