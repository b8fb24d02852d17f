package tmax.webt;

import tmax.webt.io.WebtBufferImpl;
import tmax.webt.io.WebtCarrayBuffer;
import tmax.webt.io.WebtFieldBuffer;
import tmax.webt.io.WebtLogger;
import tmax.webt.io.WebtStringBuffer;
import tmax.webt.util.MessageUtil;
import tmax.webt.util.WebtProperties;

/**
 * 원격에서 제공하는 서비스와 쉽게 통신하기 위한 Helper 클래스 WebtRemoteService는 대상 서비스와 연결하여 서비스 호출에
 * 사용될 수 있는 메소드를 제공한다.<br>
 * <br>
 * WebtConnection을 파라미터로 받아 필드로 갖고 있기 때문에,
 * WebtConnection 없이 생성될 수 없다. <br>
 * <br>
 * <b>WebtRemoteService는 자체 attribute를 가진다.</b> 특히,
 * defaultCharset를 갖기 때문에, Buffer를 취급하는 경우, connection이 가진 defaultCharset을
 * 따라가지 않기 때문에 주의한다.
 * 
 * @see WebtConnection
 */
public class WebtRemoteService {

  // Queue Size
  private static final int RX_QUEUE_SIZE = 1;

  static {
    // This runs once, when the class is first loaded and before any instance exists. The instance
    // is discarded, so only the constructor's side effects matter.
    new WebtProperties();
  }

  /**
   * 서비스 이름
   */
  protected String serviceName;

  /**
   * 서비스 호출시 필요한 attribute를 저장하는 공간
   */
  protected WebtAttribute attribute;

  /**
   * 서비스 호출시 사용될 connection 
   */
  protected WebtConnection connection;

  /**
   * This is a copy of the connection's id, used only to tag log lines and exception messages. It
   * must be refreshed whenever connection changes, as setConnection and clear do.
   */
  protected String connectionId = null;

  /**
   * String, Carray, Field Buffer를 생성할 때 Charset이 인자로 전달되지 않을 때 사용되는 
   * 기본 Character Set
   */
  private String defaultCharset;

  /**
   * 하위 클래스를 위한 기본 생성자
   */
  protected WebtRemoteService() {
  }

  /**
   * WebtConnection을 이용여 새로운 service를 정의한다.
   * 
   * @param name
   * 원격에서 제공되는 service의 이름
   * @param conn
   *            서비스가 제공될 remote지점에 연결되어 있는 WebtConnection
   */
  public WebtRemoteService(String name, WebtConnection conn) {
    if (name == null) {
      throw new IllegalArgumentException(MessageUtil.getText("2601"));
    }
    if (conn == null) {
      throw new IllegalArgumentException(MessageUtil.getText("2602"));
    }

    // Each service gets its own attribute object. Options set here are not shared with the
    // connection or with other services.
    attribute = new WebtAttribute();
    this.connection = conn;
    // Reading the id calls through conn, which has already been checked for null.
    this.connectionId = connection.getConnection().getConnectionId();
    this.serviceName = name;
    // The system default charset is taken once, at construction. A later change to the system
    // default does not reach this service until clear() is called.
    this.defaultCharset = WebtSystem.getDefaultCharset();
  }

  /**
   * 새로운 WebtStringBuffer를 기본 문자셋으로 생성하여 반환한다.
   * 
   * @return 기본 문자셋 을 가진 WebtStringBuffer object
   */
  public WebtBuffer createStringBuffer() {
    // The no-size buffer constructors receive only the charset. The sized ones also receive this
    // service's connection.
    return new WebtStringBuffer(defaultCharset);
  }

  /**
   * 새로운 WebtStringBuffer를 생성하여 반환한다.
   * 
   * @param size
   *            Buffer 크기.
   * @return 새로운 WebtStringBuffer
   */
  public WebtBuffer createStringBuffer(int size) {
    // A service built with the protected constructor has a null connection and charset until they
    // are set. Buffers created from it carry those nulls.
    return new WebtStringBuffer(size, defaultCharset, connection);
  }

  /**
   * 새로운 WebtCarrayBuffer를 기본 문자셋으로 생성하여 반환한다.
   * 
   * @return 기본 문자셋 을 가진 새로운 WebtCarrayBuffer
   */
  public WebtBuffer createCarrayBuffer() {
    return new WebtCarrayBuffer(defaultCharset);
  }

  /**
   * 지정 크기의 새로운 WebtCarrayBuffer를 생성하여 반환한다.
   * 
   * @param size
   *            Buffer 크기
   * @return 새로운 WebtCarrayBuffer
   */
  public WebtCarrayBuffer createCarrayBuffer(int size) {
    return new WebtCarrayBuffer(size, defaultCharset, connection);
  }

  /**
   * 기본 문자셋 을 가진 새로운 WebtFieldBuffer를 생성하여 반환한다.
   * 
   * @return 기본 문자셋을 가진 새로운 WebtFieldBuffer
   */
  public WebtFieldBuffer createFieldBuffer() {
    return new WebtFieldBuffer(defaultCharset);
  }

  /**
   * 지정 크기의 새로운 WebtFieldBuffer 생성하여 반환한다.
   * 
   * @param size Buffer의 크기
   * @return 새로운 WebtFieldBuffer 
   */
  public WebtFieldBuffer createFieldBuffer(int size) {
    return new WebtFieldBuffer(size, defaultCharset, connection);
  }

  /**
   * 이 서비스의 attribute option 값을 설정한다.
   */
  public void setAttribute(int option, boolean value) {
    // The change applies to every later call that uses this service's own attribute. Calls that
    // pass their own WebtAttribute are not affected.
    attribute.setAttribute(option, value);
  }

  /**
   * 이 서비스에 설정된 attribute를 초기화한다
   */
  public void clearAttribute() {
    attribute.clearAttribute();
  }

  /**
   * 이 서비스에 지정 option의 attribute값을 조회한다.
   * 
   * @param option 조회할 attribute option(상수)
   * @return 해당 option의 설정 값
   */
  public boolean getAttribute(int option) {
    return attribute.getAttribute(option);
  }

  /**
   * 서비스를 호출한다
   * 
   * @param request
   *            서비스를 호출하기 위한 parameter (Request)
   * @return 수신된 응답 (Response)
   * @throws WebtServiceException
   *             서비스에서 오류를 발생하는 경우
   * @throws WebtServiceFailException 
   *              Remote service에서 실패했음을 나타내는 TPFAIL을 받은 경우, remote service로 
   *              부터 설정된 응답값이 전달될 수 있다. 
   * @throws WebtIOException 
   *              Request 메시지의 전송에 실패하였거나 또는 Response 메시지의 수신에 실패하는 등 
   *              입출력 오류의 경우,
   * @throws WebtTXException
   *              서비스 호출시 트랜잭션 오류가 발생한경우, 이 
   *              Exception이 발생한다.
   */
  public WebtBuffer tpcall(WebtBuffer request) throws WebtServiceException,
      WebtServiceFailException, WebtIOException, WebtTXException {
    // This uses the service's stored name and attribute. If setServiceName has changed the name,
    // the call goes to the new name.
    return tpcall(serviceName, request, attribute);
  }

  /**
   * 서비스를 호출한다.
   * 
   * @param srvcName 호출할 원격 서비스 명
   * @param request 서비스를 호출하기위한 요청 데이터
   * 
   * @return 응답 데이터
   * 
   * @throws WebtServiceException
   *             서비스에서 오류를 발생하는 경우
   * @throws WebtServiceFailException 
   *              Remote service에서 실패했음을 나타내는 TPFAIL을 받은 경우, remote service로 
   *              부터 설정된 응답값이 전달될 수 있다. 
   * @throws WebtIOException 
   *              Request 메시지의 전송에 실패하였거나 또는 Response 메시지의 수신에 실패하는 등 
   *              입출력 오류의 경우,
   * @throws WebtTXException
   *              서비스 호출시 트랜잭션 오류가 발생한경우, 이 
   *              Exception이 발생한다.
   */
  public WebtBuffer tpcall(String srvcName, WebtBuffer request)
      throws WebtServiceException, WebtServiceFailException,
      WebtIOException, WebtTXException {
    return tpcall(srvcName, request, this.attribute);
  }

  /**
   * 서비스를 호출한다. attribute가 인자로 전달되면, 전달된 attribute를 기준으로 서비스를 호출한다.
   * 
   * @param request 
   *            서비스 호출 데이터
   * @param attr
   *            서비스 호출 시 사용될 attribute 
   * @return      응답 데이터
   * @throws WebtServiceException
   *             서비스에서 오류를 발생하는 경우
   * @throws WebtServiceFailException 
   *              Remote service에서 실패했음을 나타내는 TPFAIL을 받은 경우, remote service로 
   *              부터 설정된 응답값이 전달될 수 있다. 
   * @throws WebtIOException 
   *              Request 메시지의 전송에 실패하였거나 또는 Response 메시지의 수신에 실패하는 등 
   *              입출력 오류의 경우,
   * @throws WebtTXException
   *              서비스 호출시 트랜잭션 오류가 발생한경우, 이 
   *              Exception이 발생한다.
   */
  public WebtBuffer tpcall(WebtBuffer request, WebtAttribute attr)
      throws WebtServiceException, WebtServiceFailException,
      WebtIOException, WebtTXException {
    return tpcall(serviceName, request, attr);
  }

  /**
   * 서비스를 호출한다. WebtAttribute를 이용하여 remote service와 데이터 교환을 위해 필요한 정보를 지정할 수 있다.
   * 
   * @param srvcName
   *            호출할 원격 서비스 명
   * @param request
   *            서비스를 호출하기위한 요청 데이터
   * @param attr
   *            서비스 호출 시 사용될 attribute 
   *            
   * @return 응답 데이터
   * 
   * @throws WebtServiceException
   *             서비스에서 오류를 발생하는 경우
   * @throws WebtServiceFailException 
   *              Remote service에서 실패했음을 나타내는 TPFAIL을 받은 경우, remote service로 
   *              부터 설정된 응답값이 전달될 수 있다. 
   * @throws WebtIOException 
   *              Request 메시지의 전송에 실패하였거나 또는 Response 메시지의 수신에 실패하는 등 
   *              입출력 오류의 경우,
   * @throws WebtTXException
   *              서비스 호출시 트랜잭션 오류가 발생한경우, 이 
   *              Exception이 발생한다.
   */
  public WebtBuffer tpcall(String srvcName, WebtBuffer request,
      WebtAttribute attr) throws WebtServiceException,
      WebtServiceFailException, WebtIOException, WebtTXException {

    // attribute로부터 호출 flags를 얻는다.
    int flags = 0;
    // A null attr is allowed and means flags 0. The request is then sent with no call options.
    if (attr != null) {
      flags = attr.getTpcallFlags();
    }
    if (WebtLogger.enableDebug) {
      WebtLogger.debug(connectionId, "[RMTSVC-001] tpcall start. attr = "
          + attr);
    }

    // The service name given here is used, not the serviceName field. So the two-argument
    // overloads can reach other services over the same connection and attribute.
    WebtBufferImpl response = connection.tpcall(request, srvcName, flags);

    // flag 0x100이 설정된 경우 응답 버퍼 타입이 요청과 다르면 에러 처리
    boolean isSameType = (response != null && request.getBufferType() == response
        .getBufferType());

    // Only when flag 0x100 is set does a mismatch between request and response buffer types throw.
    // Without that flag, a response of another type, or a null response, is returned to the caller
    // unchanged. A null response always counts as not the same type.
    if (!isSameType && ((flags & 0x100) != 0)) {
      throw new WebtServiceException(connectionId,
          18, MessageUtil.getText("2603", String
              .valueOf(response), connectionId, 18, -1));
    }

    if (WebtLogger.enableDebug) {
      WebtLogger.debug(connectionId, "[RMTSVC-002] tpcall end");
    }

    // 정상 처리
    return response;
  }

  /**
   * 서비스를 비동기로 호출한다.
   * 
   * @param request
   *            service parameter (request)
   * @return 응답 수신(tpgetrply)에 사용할 ID
   * @throws WebtServiceException
   *             Remote 서비스에서 장애가 발생한 경우
   * @throws WebtServiceFailException 
   *              Remote service에서 실패했음을 나타내는 TPFAIL을 받은 경우, remote service로 
   *              부터 설정된 응답값이 전달될 수 있다. 
   * @throws WebtIOException 
   *              Request 메시지의 전송에 실패하였거나 또는 Response 메시지의 수신에 실패하는 등 
   *              입출력 오류의 경우,
   * @throws WebtTXException
   *              서비스 호출시 트랜잭션 오류가 발생한경우, 이 
   *              Exception이 발생한다.
   */
  public int tpacall(WebtBuffer request) throws WebtServiceException,
      WebtServiceFailException, WebtIOException, WebtTXException {
    return tpacall(serviceName, request, attribute);
  }

  /**
   * 지정한 서비스를 비동기로 호출한다.
   * 
   * @param srvcName
   *            호출할 서비스 명
   * @param request
   *            Request Buffer
   * @return 응답 수신(tpgetrply)에 사용할 ID
   * @throws WebtServiceException
   *             Remote 서비스에서 오류가 발생한 경우
   * @throws WebtServiceFailException 
   *              Remote service에서 실패했음을 나타내는 TPFAIL을 받은 경우, remote service로 
   *              부터 설정된 응답값이 전달될 수 있다. 
   * @throws WebtIOException 
   *              Request 메시지의 전송에 실패하였거나 또는 Response 메시지의 수신에 실패하는 등 
   *              입출력 오류의 경우,
   * @throws WebtTXException
   *              서비스 호출시 트랜잭션 오류가 발생한경우, 이 
   *              Exception이 발생한다.
   */
  public int tpacall(String srvcName, WebtBuffer request)
      throws WebtServiceException, WebtServiceFailException,
      WebtIOException, WebtTXException {
    return tpacall(srvcName, request, this.attribute);
  }

  /**
   * 전달된 attribute로 서비스를 비동기 호출한다.
   * 
   * @param request
   *            Request Buffer
   * @param attr
   *            호출할 서비스 속성 <br> 
   * @return 응답 수신(tpgetrply)에 사용할 ID
   * 
   * @throws WebtServiceException
   *             Remote 서비스에서 오류가 발생한 경우
   * @throws WebtServiceFailException 
   *              Remote service에서 실패했음을 나타내는 TPFAIL을 받은 경우, remote service로 
   *              부터 설정된 응답값이 전달될 수 있다. 
   * @throws WebtIOException 
   *              Request 메시지의 전송에 실패하였거나 또는 Response 메시지의 수신에 실패하는 등 
   *              입출력 오류의 경우,
   * @throws WebtTXException
   *              서비스 호출시 트랜잭션 오류가 발생한경우, 이 
   *              Exception이 발생한다.
   */
  public int tpacall(WebtBuffer request, WebtAttribute attr)
      throws WebtServiceException, WebtServiceFailException,
      WebtIOException, WebtTXException {
    return tpacall(serviceName, request, attr);
  }

  /**
   * 지정한 서비스를 전달된 attribute로 비동기 호출한다.
   * 
   * @param srvcName
   *            호출할 서비스 명
   * @param request
   *            Request Buffer
   * @param attr
   *            호출할 서비스 속성
   * @return 응답 수신(tpgetrply)에 사용할 ID
   * @throws WebtServiceException
   *             Remote 서비스에서 오류가 발생한 경우
   * @throws WebtServiceFailException 
   *              Remote service에서 실패했음을 나타내는 TPFAIL을 받은 경우, remote service로 
   *              부터 설정된 응답값이 전달될 수 있다. 
   * @throws WebtIOException 
   *              Request 메시지의 전송에 실패하였거나 또는 Response 메시지의 수신에 실패하는 등 
   *              입출력 오류의 경우,
   * @throws WebtTXException
   *              서비스 호출시 트랜잭션 오류가 발생한경우, 이 
   *              Exception이 발생한다.
   */
  public int tpacall(String srvcName, WebtBuffer request, WebtAttribute attr)
      throws WebtServiceException, WebtServiceFailException,
      WebtIOException, WebtTXException {

    // attribute로부터 호출 flags를 얻는다.
    int flags = 0;
    if (attr != null) {
      // tpacall reads its own flag set from the attribute (getTpacallFlags). The same options can
      // give different flags for tpcall, tpacall and tpgetrply.
      flags = attr.getTpacallFlags();
    }

    if (WebtLogger.enableDebug) {
      WebtLogger.debug(connectionId, "[RMTSVC-003] tpacall start. attr = "
          + attr);
    }
    // The returned id is the only handle to the reply. Pass it to tpgetrply on this same
    // connection.
    return connection.tpacall(request, srvcName, flags);
  }

  /**
   * tpacall로 호출한 서비스의 응답을 수신한다.
   */
  public WebtBuffer tpgetrply(int tranId) throws WebtServiceException,
      WebtServiceFailException, WebtIOException, WebtTXException {
    return tpgetrply(tranId, this.attribute);
  }

  /**
   * tpacall로 호출한 서비스의 응답을 전달된 attribute로 수신한다.
   */
  public WebtBuffer tpgetrply(int tranId, WebtAttribute attr)
      throws WebtServiceException, WebtServiceFailException,
      WebtIOException, WebtTXException {

    // attribute로부터 수신 flags를 얻는다.
    int flags = 0;
    if (attr != null) {
      // A null attr means flags 0 for receiving the reply.
      flags = attr.getTpgetrplyFlags();
    }

    if (WebtLogger.enableDebug) {
      WebtLogger.debug(connectionId, "[RMTSVC-004] tpgetrply start. attr = "
          + attr);
    }
    return connection.tpgetrply(tranId, flags);
  }

  /**
   * 서비스 호출시 사용될 기본 문자셋 
   * 
   * @param defaultCharset
   *            Character Set
   */
  public void setDefaultCharset(String defaultCharset) {
    // Only buffers created after this call use the new charset. Existing buffers keep the charset
    // they were built with. Null is stored as given.
    this.defaultCharset = defaultCharset;
  }

  /**
   * 서비스 호출시 사용될 기본 문자셋을 반환한다.
   * 
   * @return 서비스 호출시 사용될 기본 문자셋
   */
  public String getDefaultCharset() {
    return this.defaultCharset;
  }

  /**
   * 서비스명을 설정한다.
   * 
   * @param name
   *            서비스명
   */
  public void setServiceName(String name) {
    // A null name is ignored and the previous name kept. Only clear() sets the name back to null.
    if (name != null) {
      this.serviceName = name;
    }
  }

  /**
   * 서비스명을 반환한다.
   * 
   * @return 서비스명
   */
  public String getServiceName() {
    return serviceName;
  }

  /**
   * 서비스와 연결을 이룰 connection을 설정한다.
   * 
   * @param conn 서비스와 연결을 이룰 connection
   */
  public void setConnection(WebtConnection conn) {
    // A null conn is ignored and the current connection kept. The cached connectionId changes only
    // together with connection.
    if (conn != null) {
      this.connection = conn;
      this.connectionId = connection.getConnection().getConnectionId();
    }
  }

  /**
   * 서비스와 연결을 이루는 connection을 반환한다.
   * 
   * @return connection 서비스와 연결을 이루는 connection
   */
  public WebtConnection getConnection() {
    return connection;
  }

  /**
   * service정보를 초기화한다.
   */
  public void clear() {
    // After clear, calls need a new connection and service name before use, since connection is
    // dereferenced on every call. The attribute is left as it was.
    serviceName = null;
    connection = null;
    connectionId = null;
    // The charset goes back to the current system default, not the value from construction.
    defaultCharset = WebtSystem.getDefaultCharset();
  }
}
