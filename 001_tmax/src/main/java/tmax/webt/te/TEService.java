package tmax.webt.te;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import tmax.webt.WebtConnection;
import tmax.webt.WebtException;
import tmax.webt.WebtSystem;
import tmax.webt.io.WebtBufferImpl;
import tmax.webt.io.WebtCarrayBuffer;
import tmax.webt.io.WebtHeader;
import tmax.webt.util.MessageUtil;
import tmax.webt.util.WebtProperties;

/**
 * 웹터와 어플리케이션간의 통신을 제공하는 TE서비스에 접근할 수 있도록
 * 해주는 클래스.<BR> TE서비스에 접근하기 위해서는 WebtConnection 클래스의 객체의 인스턴스가
 * 필요하다.<BR>
 * 하나의 TEService객체는 여러개의 dialogue를 지원해준다.<BR>
 * 
 * @see WebtConnection
 */
public class TEService {

  /* service dialogue status */
  static final int DIAL_NOT_READY = 0;
  /**
   * Dialogue lifecycle: SIGNON until the first receive; SEND_READY goes to RECV_READY on send and
   * back on receive. If the reply opens a conversation it becomes CONV_SEND_READY, and a reply
   * send then leads to CONV_RECV_READY.
   */
  private static final int DIAL_SIGNON = 1;
  private static final int DIAL_SEND_READY = 2;
  private static final int DIAL_RECV_READY = 3;
  private static final int DIAL_CONV_SEND_READY = 4;
  private static final int DIAL_CONV_RECV_READY = 5;

  /* userDialogueId special values */
  public static final int TP_ANY_DIALOGUE = -1;
  /**
   * The negative specials pass id validation and can be stored as keys, but the TP_ANY_DIALOGUE
   * search skips dialogues stored under negative ids.
   */
  public static final int TP_SUBORDINATE_DIALOGUE = -2;
  public static final int TP_UNIQUE_DIALOGUE = -3;

  /* maximum dialogue count and function qualifier */
  private final static int MAX_DIAL = 8;
  private final static int MAX_DIALOGUE_ID = 127;
  /**
   * 8388607 is 2^23 - 1, so the qualifier stays in the low 24 bits, below the dialogue id that
   * makeDIDFUNCQ shifts into the top byte.
   */
  private final static int MAX_FUNCQ = 8388607;

  /* etc */
  private final static int TP_PROD_NAME_LEN = 32;
  /**
   * Only the first 32 product-name bytes and 8 function-name bytes are examined or sent.
   */
  private final static int TP_FUNC_NAME_LEN = 8;

  /* flags */
  public static final long TP_IGNORE_ADMIN = 0x00004000;
  /**
   * send maps IGNORE_ADMIN, NO_RESPONSE and SIGNON_EVENT to internal bits 15, 2 and 18.
   */
  public static final long TP_NO_RESPONSE = 0x00000008;
  //signon event 를 받아옴
  public static final long TP_SIGNON_EVENT = 0x00000010;

  //response가 buffer 길이를 넘어서 잘렸음을 나타냄
  public static final long TP_MSGTRUNC = 0x00001000;
  //buffer 길이를 넘어서는 response를 exception 없이 잘라서 받음
  public static final long TP_TRUNCATE = 0x00008000;
  //attachfile 등의 buffer가 넘어옴을 의미한다.
  public static final long TP_ATTACHMENT = 0x00080000;

  public static final long TP_NOFLAGS = 0x00000000;

  /* special parameter flags */
  public static final long TP_DISSOLVE = 1L;
  public static final long TP_APPL_CONTEXT = 2L;
  public static final long TP_NON_TRANSACT = 4L;

  /* flags to set informationFlags 	*/
  public static final long TP_SIGNOFF_EVENT = 0x00000020;
  public static final long TP_SIGNOFF_IMMED = 0x00000040;
  public static final long TP_ROLLBACK_ONLY = 0x00000080;
  public static final long TP_SHUTTING_DOWN = 0x00002000;
  public static final long TP_RESET_DIALOGUE = 0x00010000;

  /* flags for return */
  public static final long TP_CLIENT_MSG = 0x00020000;
  public static final long TP_TRANSERR = 0x00040000;

  //attachment status flag.
  private final static int ATTACH_CLEAR = 0;
  /**
   * CLEAR goes to ARRIVED when receive sees bit 19, then to PROCESSED in processAttachment, and
   * the next receive given an attachment object writes the data.
   */
  private final static int ATTACH_ARRIVED = 1;
  private final static int ATTACH_PROCESSED = 2;

  /* receive timeout modes */
  public static final int TP_BLOCK = Integer.MAX_VALUE;
  /**
   * TP_NOBLOCK selects the no-block receive flag, TP_BLOCK the blocking one; any other value is
   * handed to setTPtimeout.
   */
  public static final int TP_NOBLOCK = 0;
  public static final int TP_INIT_TIME = 20;

  /* else internal parameters */
  static final long TP_ATTACH_TRANSFER = 1L;
  static final long TP_ATTACH_CANCEL = 2L;
  private WebtConnection connection;
  /**
   * Keyed by Integer user dialogue id; null before init and after terminate.
   */
  private Hashtable dialTable;
  private boolean inited;
  private String defaultCharset;

  /**
   * A single attachment state for the whole service, shared by every dialogue.
   */
  private int attachmentFlag;
  private int attachActionFlag;
  /**
   * Holds the whole buffer of the reply that carried an attachment until it is written.
   */
  private WebtBufferImpl attachBuffer;
  
  private int convFlag;
  static {
  	// Created only for what its constructor does; the instance itself is not kept.
  	new WebtProperties();
  }
  
 
  
  
  /**	  
   * TEService객체를 생성하는 생성자 
   * @param connection WebtConnection객체 
   * @exception 연결이 null 인 경우 IllegalArgumentException을 발생시킨다.
   */
  public TEService(WebtConnection connection) {
    if (connection == null)
      throw new IllegalArgumentException(MessageUtil.getText("5910"));

    this.connection = connection;
    inited = false;
    defaultCharset = WebtSystem.getDefaultCharset();

    attachmentFlag = 0;
    attachActionFlag = 0;
    attachBuffer = null;
    convFlag = 0;
    defaultCharset = WebtSystem.getDefaultCharset();
  }

 /**	  
 * send시 String 메세지를 변환할 때 사용할 charcode 셋팅
 * @param defaultCharset 어플리케이션에서 사용할 charcode 
 */
 public void setDefaultCharset(String defaultCharset)
 {
 	// A null charset makes the String send use the platform default encoding.
 	this.defaultCharset = defaultCharset;
 }

   /**	  
 * 현재 지정된 charcode를 알아 온다.
 * @return String 
 */
 public String getDefaultCharset()
 {
 	return defaultCharset;
 }


  /**
   * 웹터 TE 서비스를 초기화 시키는 메소드로 TEService객체가 생성된 후 최초로 호출한다.
   * @param information application information 
   * @param functionNames functionName객체들
   * @param security long 
   * @exception TEException
   */
  public void init(
    TEApplicationInformation information,
    TEFunctionName[] functionNames,
    long security)
    throws TEException {

    try {
      // dialTable is built only after connect succeeds, so a failed init leaves inited false and
      // every other call fails with -9.
      connection.connect();
    } catch (WebtException e) {
      throw new TEException(-10, e);
    }
    // MAX_DIAL is only the initial capacity; no limit on the number of dialogues is enforced.
    dialTable = new Hashtable(MAX_DIAL);

    inited = true;
  }

  /**	  
   * 연결을 해제하고 dialogue 자원을 회수하여 웹터 TE 서비스를 마감시킨다.
   * @exception TEException
   */
  public void terminate() throws TEException {
    // Cleared first so that calls made after terminate fail with -9 even if close throws.
    inited = false;
    if (dialTable != null)
      dialTable.clear();
    dialTable = null;

    try {
      connection.close();   
    } catch (WebtException we) {
      throw new TEException(we);
    }
  }

  /**
   * 사용자에게 할당된 dialogueId를 등록한다.
   * @param information Dialogue Information 
   * @param user UserData
   * @param format long
   * @param serviceName service info using function name
   * @param input Input format
   * @param replyData data length
   * @param request request data
   * @return int int
   * @exception TEException
   */
  public int signOn(
  	TEDialogueInformation information,
    TEDialogueUser user,
    long format,
    TEServiceName serviceName,
    TEInputFormat input,
    long replyData,
    String request)
    throws TEException {

    if (!inited)
      throw new TEException(-9);
     
    // Accepted ids are 0..127 plus the three negative specials; the same check repeats in signOff,
    // send and receive.
    int dialogueId = (int) information.getUserDialogueId();

    if (dialogueId < 0
        && dialogueId != TP_ANY_DIALOGUE
        && dialogueId != TP_SUBORDINATE_DIALOGUE
        && dialogueId != TP_UNIQUE_DIALOGUE)
      throw new TEException(
        -22,
        MessageUtil.getText("5911", String.valueOf(dialogueId)));
    if (dialogueId > MAX_DIALOGUE_ID)
      throw new TEException(
        -22,
        MessageUtil.getText("5912", String.valueOf(dialogueId)));

    TEDialogue newDial = new TEDialogue();
    newDial.userId = dialogueId;
    // put both inserts and tests: if an entry existed it is put back and -18 raised, so a
    // duplicate signOn never replaces a live dialogue.
    TEDialogue exDial = (TEDialogue) dialTable.put(new Integer(dialogueId), newDial);
    if (exDial != null) {
      //if dialID was already in hashtable, then recover it
      dialTable.put(new Integer(dialogueId), exDial);
      throw new TEException(
        -18);
    }
    try {
      // The dialogue is already registered here, so it is removed again if connect raises -10.
      connection.connect();

    } catch (WebtException e) {
      dialTable.remove(new Integer(dialogueId));
      throw new TEException(-10, e);
    }
    // Without a service the dialogue waits in DIAL_SIGNON; the next receive on it returns an empty
    // message and makes it send-ready.
    if (serviceName == null) {
      // bypass to send, just make dialogue 
      newDial.status = DIAL_SIGNON;
      return 0;
    } else {
      // must send first signon message
      newDial.status = TEService.DIAL_SEND_READY;
      // Sets the signon event flag on the caller's information object; send turns it into bit 18
      // and records it on the dialogue.
      information.setFlags(information.getFlags() | TP_SIGNON_EVENT);
      return send(information, serviceName, input, replyData, request, null);
    }

  }

 

  /**	  
 * User가 지정한 dialogueId를 제거한다.
 * @param information TEDialogueInformation Dialogue information 
 * @return int int
 * @exception TEException
 */
  public int signOff(TEDialogueInformation information) throws TEException {

    if (!inited)
      throw new TEException(-9);

    int dialogueId = (int) information.getUserDialogueId();
    if (dialogueId < 0
      && dialogueId != TP_ANY_DIALOGUE
      && dialogueId != TP_SUBORDINATE_DIALOGUE
      && dialogueId != TP_UNIQUE_DIALOGUE)
      throw new TEException(
        -22,
        MessageUtil.getText("5911", String.valueOf(dialogueId)));

    if (dialogueId > MAX_DIALOGUE_ID)
      throw new TEException(
        -22,
        MessageUtil.getText("5912", String.valueOf(dialogueId)));

    Object old = dialTable.remove(new Integer(dialogueId));
    if (old == null){
      throw new TEException(-8,  MessageUtil.getText("5913",
             String.valueOf(dialogueId)) );
    }

    return 0;
  }

  /**	  
 * 입력포멧을 지정하여 서버로 메시지를 전송한다. 
 * @param information TEDialogueInformation 메시지의 정보를 가진 객체 
 * @param name TEServiceName 메시지를 받을 대상의 이름 
 * @param input TEInputFormat Input format 
 * @param replyData long 전송할 data 길이 
 * @param request String 전송할 사용자 data 
 * @param attachinfo TEAttachInformation Information about attachment data 
 * @return int determine success or error number 
 * @exception TEException
 */
  public int send(
    TEDialogueInformation information,
    TEServiceName name,
    TEInputFormat input,
    long replyData,
    String request,
    TEAttachInformation attachinfo)
    throws TEException {
    byte[] buftemp = null;

    if (request == null)
      return send(information, name, input, replyData, (byte[]) null, attachinfo);
    else {
      try {
             
        if (defaultCharset == null)
          buftemp = request.getBytes();
        else
          buftemp = request.getBytes(defaultCharset);
      } catch (UnsupportedEncodingException e) {
        // An unsupported charset name falls back to the platform default instead of failing.
        buftemp = request.getBytes();
      }

      return send(information, name, input, replyData, buftemp, attachinfo);
    }
  }

  /**
   * 입력포멧을 지정하여 서버로 메시지를 전송한다. 
   * @param information TEDialogueInformation 메시지의 정보를 가진 객체 
   * @param name TEServiceName 메시지를 받을 대상의 이름 
   * @param input TEInputFormat Input format 
   * @param replyData long 전송할 data 길이 
   * @param request byte[] 전송할 사용자 data 
   * @param attachinfo TEAttachInformation Information about attachment data 
   * @return int determine success or error number 
   * @exception TEException
   */
    public int send(
      TEDialogueInformation information,
      TEServiceName name,
      TEInputFormat input,
      long replyData,
      byte[] request,
      TEAttachInformation attachinfo)
      throws TEException {

    if (!inited)
      throw new TEException(-9);
    // Narrowed to int; the byte count sent is the smaller of this and request.length.
    int replyLength=(int) replyData;
    int dialogueId = (int) information.getUserDialogueId();
    
    if (dialogueId < 0
        && dialogueId != TP_ANY_DIALOGUE
        && dialogueId != TP_SUBORDINATE_DIALOGUE
        && dialogueId != TP_UNIQUE_DIALOGUE)
        throw new TEException(
            -22,
            MessageUtil.getText("5911", String.valueOf(dialogueId)));
    if (dialogueId > MAX_DIALOGUE_ID)
        throw new TEException(
            -22,
            MessageUtil.getText("5912", String.valueOf(dialogueId)));
    

    Integer tempFuncq = new Integer((int) name.getFunctionQualifier());
    int function_qualifier = tempFuncq.intValue();
    if (function_qualifier < 0 || function_qualifier > MAX_FUNCQ)
      throw new TEException(
        -22,
        MessageUtil.getText("5914", String.valueOf(function_qualifier)));

    //get dialogue data structure
    Object  tobj = dialTable.get(new Integer(dialogueId));
    if(tobj == null){
        throw new TEException(-8,  MessageUtil.getText("5913",
                 String.valueOf(dialogueId)) );
        }
    TEDialogue dialogue = (TEDialogue)tobj;       
    // Only a dialogue left send-ready by signOn or its last receive may send; otherwise -7.
    if (dialogue.status != DIAL_SEND_READY
        && dialogue.status != DIAL_CONV_SEND_READY)
      throw new TEException(
        -7,
        MessageUtil.getText("5915"));

    //ServiceName
    int internalFlag = 0;
    // set to 1 when replying within a conversation
    int eventCode = 0;
    int serviceCode = 0;
    String svcName = null;

    // Null or blank product and function names mean a reply inside the current conversation,
    // allowed only in DIAL_CONV_SEND_READY.
    if (TEUtil.isAllSpace(name.getProductName(), TP_PROD_NAME_LEN)
        && TEUtil.isAllSpace(name.getFunctionName(), TP_FUNC_NAME_LEN)) {
        // no product and function name: reply within the current conversation

        if (dialogue.status != TEService.DIAL_CONV_SEND_READY)
          throw new TEException(
            -7,
            MessageUtil.getText("5916"));
        eventCode = 1;
        internalFlag = 1;
        // Gives 0x20000, the same bit receive tests in svci flags to detect a conversation.
        internalFlag = (internalFlag << 17);
        svcName = null;

      } else {

        //convert from String to Tmax DB type
        byte[] prodTemp = TEUtil.toBytes(name.getProductName(), TP_PROD_NAME_LEN);
        String prodName = new String(prodTemp);

        // An unknown product name gives -4 and nothing is sent.
        Integer prodnumber =
          connection.getConnection().getTEProductId(prodName);
        if (prodnumber == null)
          throw new TEException(
            -4,
            MessageUtil.getText("5917", prodName));
         
        svcName =					
          TEUtil.makeServiceName(prodnumber, TEUtil.toBytes(name.getFunctionName(), TP_FUNC_NAME_LEN));

        // Calling a new service while a conversation awaits our reply is marked with bit 16.
        if (dialogue.status == TEService.DIAL_CONV_SEND_READY)
          internalFlag |= (1 << 16);
      }

      int flags = (int) information.getFlags();
      if ((flags & TP_IGNORE_ADMIN) == TP_IGNORE_ADMIN)
        internalFlag |= (1 << 15);
      if ((flags & TP_SIGNON_EVENT) == TP_SIGNON_EVENT) {
        internalFlag |= (1 << 18);
        // Remembered on the dialogue so the matching receive reports TP_SIGNON_EVENT even if the
        // reply lacks bit 18.
        dialogue.flags = (int) TP_SIGNON_EVENT;
      }
      if ((flags & TP_NO_RESPONSE) == TP_NO_RESPONSE)
        internalFlag |= (1 << 2);

      //check the attachment data is existed
      int attachLength = 0;
      if(attachinfo != null) {
        // A negative attachment size is returned as the result and nothing is sent.
        attachLength = attachinfo.getAttachFileSize();
        //if attach_size is < 0, then error
        if(attachLength < 0) return attachLength;
        // Bit 19 (0x80000) marks an attached payload, the flag receive checks.
        internalFlag |= (1 << 19);
      }
        
        //assign 4bytes svci code
        //set DID and function qualifier
        serviceCode = TEUtil.makeDIDFUNCQ(dialogueId, function_qualifier);

      // make buffer for sending	
      WebtBufferImpl sendBuffer = new WebtCarrayBuffer(defaultCharset);
      byte[] sendBufferData = null;
      // Example: replyLength 10 with a 4-byte request sends 4 bytes; replyLength 3 sends the first
      // 3.
      if(request == null)
        request = new byte[0];
      if(attachLength == 0) {
        //if attach data is not existed
        if(replyLength != request.length) {
          int tlen = (replyLength > request.length)?
              request.length: replyLength;
          sendBufferData = new byte[tlen];
          System.arraycopy(request, 0, sendBufferData, 0, tlen);
        } else    
          sendBufferData = request;

      } else {
        //if attach data is existed
        if(replyLength != request.length) 
          replyLength = (replyLength > request.length)?
              request.length: replyLength;
        // Message bytes come first, then the attachment from offset replyLength; header etc
        // carries attachLength so the receiver can split them. 400 + 600 bytes make a 1000-byte
        // buffer.
        sendBufferData = new byte[replyLength+attachLength];
        System.arraycopy(request, 0, sendBufferData, 0, replyLength);
        attachinfo.readAttachData(sendBufferData, replyLength);

      }
      sendBuffer.setBytes(sendBufferData);  

      //header set
      WebtHeader header = sendBuffer.getHeader();
      header.setMessageType(1052);
      header.setReturnCode(0);
      header.setSvciCd(serviceCode);
      // Echoes the spri taken from the conversation reply; it is -1 outside a conversation.
      header.setEtc2(dialogue.spri);
      //attachment data length
      header.setEtc(attachLength);
      header.setSvciName(svcName);

      try {
        connection.getConnection().teSend(
          sendBuffer,
          internalFlag,
          connection.getTransaction());
        
        // Status changes only after teSend succeeds; on a WebtException the dialogue stays
        // send-ready.
        if (eventCode != 0)
          dialogue.status = TEService.DIAL_CONV_RECV_READY;
        else {
          dialogue.status = TEService.DIAL_RECV_READY;

          //dialogue's spri is set to initial value
          dialogue.spri = -1;
        }
        } catch (WebtException we) {
            throw new TEException(we);
        }
        return 0;
    }

 



  /**
   * 메시지를 수신한다. 
   * @param information TEDialogueInformation 수신 받은 메세지의 정보를 가진 객체 
   * @param receiveFlag long receive timeout (TP_NOBLOCK, TP_BLOCK or seconds) 
   * @param replyPacket TEOutputFormat Receiving format 
   * @param serviceName TEServiceName service name
   * @param loc TELocation location
   * @param contextBuffer TEReturnMessage 리턴될 메세지 정보를 담고있는 객체 
   * @param attachinfo TEAttachInformation attachment data
   * @return int 0 or the result of writing attachment data 
   * @exception TEException
   */
    public int receive(
      TEDialogueInformation information,
      long receiveFlag,
      TEOutputFormat replyPacket,
      TEServiceName serviceName,
      TELocation loc,
      TEReturnMessage contextBuffer,
      TEAttachInformation attachinfo)
      throws TEException {

    if (!inited)
      throw new TEException(-9);

    //error of NULL message
    if (contextBuffer == null
        || contextBuffer.getLength() < 0)
        throw new TEException(-22, MessageUtil.getText("5918"));

    int dialogueId = (int) information.getUserDialogueId();
    if (dialogueId < 0
        && dialogueId != TP_ANY_DIALOGUE
        && dialogueId != TP_SUBORDINATE_DIALOGUE
        && dialogueId != TP_UNIQUE_DIALOGUE)
        throw new TEException(
            -22,
            MessageUtil.getText("5911", String.valueOf(dialogueId)));

    if (dialogueId > MAX_DIALOGUE_ID)
        throw new TEException(
            -22,
            MessageUtil.getText("5912", String.valueOf(dialogueId)));

    //if attachment is processed in previous receive function,
    //output receive data to user buffer
    if(attachinfo != null) {
        // ARRIVED means processAttachment must be called first. PROCESSED means this call only
        // writes the stored attachment with the chosen action and reads no new message.
        if(attachmentFlag == ATTACH_ARRIVED){
            throw new TEException(-7, MessageUtil.getText("5919"));
        } else if(attachmentFlag == ATTACH_PROCESSED) {
            int replysize =
            attachinfo.writeAttachData(attachBuffer, attachActionFlag);
            // Drops the reference to the whole received buffer once the attachment is written.
            attachBuffer = null;
            attachmentFlag = ATTACH_CLEAR;
            return replysize;
        }
    }      
    int flag = 0;
    TEDialogue dialogue = null;     
    // TP_ANY_DIALOGUE picks a dialogue locally and adds 0x80 to the receive flag; the chosen id
    // replaces the special one.
    if (dialogueId == TP_ANY_DIALOGUE) {
      //find out an available dialogue
      dialogue = getAnyReceivedDialogue(contextBuffer.getLength());

      if (dialogue == null)
        throw new TEException(
                              -8,
                              MessageUtil.getText("5920"));
      dialogueId = dialogue.userId;
      flag |= 0x80;
    } else {
      dialogue = (TEDialogue) dialTable.get(new Integer(dialogueId));
      
      if (dialogue == null)
          throw new TEException(
                                -8,
                                MessageUtil.getText("5913", String.valueOf(dialogueId)));
    }

    // A dialogue opened without a service completes here with no network I/O: empty message,
    // length 0, now send-ready.
    if (dialogue.status == DIAL_SIGNON) {
        dialogue.status = DIAL_SEND_READY;
        contextBuffer.setLength(0);
        contextBuffer.setMessage(null);
        return 0;
    }
    int function_qualifier = (int) serviceName.getFunctionQualifier();

    //real data await
    if (dialogue.status != DIAL_RECV_READY
        && dialogue.status != TEService.DIAL_CONV_RECV_READY
        && dialogue.status != DIAL_SIGNON) {
        throw new TEException(
                              -7,
                              MessageUtil.getText("5921", String.valueOf(dialogue.status)));
    }
    //wait buffer assign
    WebtBufferImpl esBuffer = null;
    
    // block and noblock flag special processing to control timeout
    if (receiveFlag == 0)
      flag |= 0x01;
    else if( receiveFlag == TP_BLOCK )
      flag |= 0x200; 
    else connection.setTPtimeout((int)receiveFlag);
    // Flag 0x01 requests no-block and 0x200 blocking; timed receives carry neither.
    try {
      esBuffer =
        connection.getConnection().teReceive(
            dialogue,
            flag,
            connection.getTransaction());
      // Cleared once consumed; only a receive raising -15 keeps the buffer on the dialogue.
      dialogue.buffer = null;
    } catch (WebtException we) {
        throw new TEException(we);
    }
    
    WebtHeader header = null;
    int attLen = 0;
    int data_size = 0;

    header = esBuffer.getHeader();

    //check attachment data exists
    if((header.getSvciFlags() & 0x80000) == 0x80000) {
        // get attach length and real data length
        attLen = header.getEtc();
        // svciLen counts message plus attachment and etc holds the attachment part: svciLen 1000
        // with etc 600 leaves 400 message bytes.
        data_size = header.getSvciLen() - attLen;
        // Set before the capacity check, so even when -15 is raised the attachment is pending and
        // must go through processAttachment.
        attachmentFlag = ATTACH_ARRIVED;
        attachBuffer = esBuffer;
        flag |= 0x80000;
    } else {
        data_size = header.getSvciLen();        
    }
    
    // contextBuffer length is the caller's capacity on entry and the message length on return.
    if(contextBuffer.getLength() < data_size) {
        //할당된 메모리가 적다. 
        if(((int)information.getFlags() & TP_TRUNCATE) == TP_TRUNCATE) {
            information.setFlags((int)information.getFlags() | TP_MSGTRUNC);
            
        } else {
            //save the buffer for the next receive command
            dialogue.buffer = esBuffer;
            throw new TEException(-15);
        }
    } else {
        contextBuffer.setLength(data_size);
    }
    
    // Output flags restart from zero apart from the truncation mark; the conversation and signon
    // bits below are added.
    information.setFlags(contextBuffer.getLength() < data_size ? TP_MSGTRUNC : 0);

    int eventCode = 0;

    eventCode = header.getSvciFlags();

    if ((eventCode & 0x20000) == 0x20000) {
        //conversation 상태로 전송만 가능한 상태임을 알 수 있음.
        dialogue.status = TEService.DIAL_CONV_SEND_READY;
        // The peer's spri is kept and echoed in the next send's header.
        dialogue.spri = header.getEtc2();             
        information.setFlags(information.getFlags() | 2L);
    } else {
        dialogue.status = TEService.DIAL_SEND_READY; // initiated Recv ready --> Send ready
        dialogue.spri = -1;
    }

    // Reported once, when the reply carries bit 18 or this dialogue's send asked for a signon
    // event; the remembered flag is then cleared.
    if( ((eventCode & 0x40000) ==0x40000) || ((dialogue.flags & TP_SIGNON_EVENT) == TP_SIGNON_EVENT) ) {
        information.setFlags(information.getFlags() | TP_SIGNON_EVENT);
        dialogue.flags = 0;
    }
        
    byte[] buftemp = esBuffer.getBytes();
    // With an attachment only the first data_size bytes go to the caller; the rest stays in
    // attachBuffer.
    if(attLen == 0) {
        // if no attachment data
        contextBuffer.setMessage(buftemp);
    } else {
        // attachment data is handled after calling processAttachment;
        // only the message part is given to the user's buffer
        byte[] tTemp = new byte[data_size];
        System.arraycopy(buftemp, 0, tTemp, 0, data_size);
        contextBuffer.setMessage(tTemp);
    }
    
    return 0;

  }


 
  /**
   * TP_ANY_DIALOGUE로 수신할 때 사용할 dialogue를 찾는다.
   * @param msgsize long 수신 buffer 길이
   * @return TEDialogue found dialogue or null
   */
  private TEDialogue getAnyReceivedDialogue(long msgsize) {

    TEDialogue dial;
    Enumeration dials;

    if (msgsize == 0) {
      //Case of receive-Only Message 
      dials = dialTable.elements();
      while (dials.hasMoreElements()) {
        dial = (TEDialogue) dials.nextElement();
        if (dial.userId < 0)
          continue;
        if (dial.status == DIAL_SIGNON) {
          return dial;
        }
      }
    }

    // 1. check dialogue that status is TP_CONV_RECV and have data
    dials = dialTable.elements();
    while (dials.hasMoreElements()) {
      dial = (TEDialogue) dials.nextElement();
      if (dial.userId < 0)
        continue;
      if (dial.status == DIAL_CONV_RECV_READY && dial.buffer != null) {
        return dial;
      }
    } //while

    // 2. check dialogue that status is TP_RECV_READY and have data
    dials = dialTable.elements();
    while (dials.hasMoreElements()) {
      dial = (TEDialogue) dials.nextElement();
      if (dial.userId < 0)
        continue;
      if (dial.status == DIAL_RECV_READY && dial.buffer != null) {
        return dial;
      }
    } //while

    // 3. check dialogue that status is TP_CONV_RECV
    dials = dialTable.elements();
    while (dials.hasMoreElements()) {
      dial = (TEDialogue) dials.nextElement();
      if (dial.userId < 0)
        continue;
      if (dial.status == DIAL_CONV_RECV_READY) {
        return dial;
      }
    } //while
    // 4. check dialoge that status is TP_RECV_READY
    dials = dialTable.elements();
    while (dials.hasMoreElements()) {
      dial = (TEDialogue) dials.nextElement();
      if (dial.userId < 0)
        continue;
      if (dial.status == DIAL_RECV_READY) {
        return dial;
      }
    } //while

    //not found
    return null;

  }

  /**
   * 다음에 수행할 동작을 명시하여 attachment data 입출력을 한다.  
   * @param information TEDialogueInformation Dialogue information 
   * @param actionCode long TP_ATTACH_TRANSFER : attachment data transfer,
   *        TP_ATTACH_CANCEL : attachment data discard by user
   * @param receiveBuffer TEAttachInformation Receiving buffer's attachment data 
   */
  public int processAttachment(
    TEDialogueInformation information,
    long actionCode,
    TEAttachInformation receiveBuffer)
    throws TEException {

    if (!inited)
      throw new TEException(-9);

    //case of invalid operation
    //the attach flag is set as arrived when a reply with attachment file was received
    if (attachmentFlag != ATTACH_ARRIVED) {
        throw new TEException(
                          -7,
                          MessageUtil.getText("5922"));
    } else {
        if (actionCode != TP_ATTACH_TRANSFER
            && actionCode != TP_ATTACH_CANCEL) {
            throw new TEException(-35,
            		MessageUtil.getText("5923", String.valueOf(actionCode)));
        }
        attachmentFlag = ATTACH_PROCESSED;
        attachActionFlag = (int)actionCode;         
        return 0;
    }
  }

}
