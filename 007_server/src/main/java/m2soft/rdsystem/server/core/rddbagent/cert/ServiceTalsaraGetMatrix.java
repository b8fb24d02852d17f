package m2soft.rdsystem.server.core.rddbagent.cert;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.AbstractService;
import m2soft.rdsystem.server.core.rddbagent.LimitedService;

/**
 * 마크애니 매트릭스 요청을 TalsaraAgent로 처리한다.
 * 
 */
public class ServiceTalsaraGetMatrix extends AbstractService
    implements LimitedService {

  public static boolean debug = false;

  /**
   * Creates a new instance of ServiceTalsaraGetMatrix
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
  public ServiceTalsaraGetMatrix(RDOutputStream o, RDOutputStreamWriter out,
      RDHttpResponse response, RDHttpRequest request, boolean iencoding,
      boolean oencoding, boolean compress) throws Exception {
    super(o, out, response, request, iencoding, oencoding, compress);
  }

  public void process() throws Exception {
    response.setHeader("Data-Type", "Stream");
    response.endHeader();
    TalsaraAgent talsara = new TalsaraAgent(o, response, request, iencoding,
					    oencoding);
    talsara.process();
  }

}
