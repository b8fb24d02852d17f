package m2soft.rdsystem.server.core.rddbagent.cert;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;
import m2soft.rdsystem.server.core.rddbagent.LimitedService;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;

/**
 * BCQRE 매트릭스 요청을 처리한다. bcqre.isDaemon 설정에 따라 에이전트를 선택한다.
 * 
*/
public class ServiceBcqreGetMatrix extends AbstractService
    implements LimitedService {

  public static boolean debug = false;

  /**
   * Creates a new instance of ServiceBcqreGetMatrix
   * 
   * @param o
   * @param out
   * @param response
   * @param request
   * @param iencoding
   * @param oencoding
   * @param compress
   * @exception Exception
   * @throws Exception
   */
  public ServiceBcqreGetMatrix(RDOutputStream o, RDOutputStreamWriter out,
      RDHttpResponse response, RDHttpRequest request, boolean iencoding,
      boolean oencoding, boolean compress) throws Exception {
    super(o, out, response, request, iencoding, oencoding, compress);
  }

  public void process() throws Exception {
    response.setHeader("Data-Type", "Stream");
    response.endHeader();
    String isDaemon = RdPropertyManager.getInstance().getProperty("bcqre.isDaemon");
    if (isDaemon == null || isDaemon.equalsIgnoreCase("false") || isDaemon.equals("")) {
	BcqreAgent bcqre = new BcqreAgent(o, response, request, iencoding, oencoding);
	bcqre.process();
    }else{
    	ExtendBcqreAgent extendbcqre = 
    		new ExtendBcqreAgent(o, response, request, iencoding, oencoding);
	extendbcqre.process();	
    }
  }
}
