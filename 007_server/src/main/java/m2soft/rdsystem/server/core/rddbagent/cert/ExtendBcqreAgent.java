/*
 * Builds a report matrix through an EPSJava4 object and leaves the outcome in inherited fields;
 * ServiceBcqreGetMatrix and ServiceBcqreGetMrdData pick this agent when bcqre.isDaemon is set to
 * anything other than empty or "false". getMatrix loads the profile named by bcqre.xmlpath and
 * appends any request param to the data file at dataPath. It then asks CQICreateMatrix to write
 * the matrix to matrixPath and reads that file into matrixBytes. A profile or matrix failure does
 * not throw: it sets errMsg and leaves matrixBytes unchanged, while file I/O errors do propagate.
 */
package m2soft.rdsystem.server.core.rddbagent.cert;

import fenbeFen.EPSJava4;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.resource.ErrorMessage;

/**
 * bcqre.isDaemon 설정 시 사용되는 BcqreAgent 확장 클래스
 */
public class ExtendBcqreAgent extends BcqreAgent {

  /**
   * Creates a new instance of ExtendBcqreAgent
   * 
   * @param out
   * @param response
   * @param request
   * @param iencoding
   * @param oencoding
   */
  public ExtendBcqreAgent(RDOutputStream out, RDHttpResponse response,
      RDHttpRequest request, boolean iencoding, boolean oencoding) {
    super(out, response, request, iencoding, oencoding);
  }

  /**
   * Callers tell success from failure by errMsg: null after a good run, set after a reported
   * failure.
   */
  void getMatrix() throws Exception {

    // This rp is the inherited property manager; the local rp declared further down only shadows
    // it inside the param block.
    String strXmlFilePath
        = rp.getProperty("bcqre.xmlpath");
    EPSJava4 objEPS = new EPSJava4();

    String retVal = null;
    String strResultMsg = null;

    retVal = objEPS.CQILoadProfile(strXmlFilePath);

    // Cleared before any check so a message left by an earlier step cannot be mistaken for this
    // call's failure.
    errMsg = null;

    if (debug) {
      System.out.println("LoadProfile1 : " + retVal);
      RdLog.Log("", "", "LoadProfile1 : " + retVal,
		0);
    }
    if (debug && isSaveUrl) {
      System.out.println("[DEBUG BcqreAgent] mrdUrl= " + mrdUrl);
      RdLog.Log("", "", "[DEBUG BcqreAgent] mrdUrl= " + mrdUrl,
		0);
    }
    // Any "FAIL" anywhere in the returned text counts as a load failure.
    if (retVal.indexOf("FAIL") == -1) {
      if (param != null && !param.trim().equals("")) {
	RdPropertyManager rp = RdPropertyManager.getInstance();
	String usercharset = rp.getProperty(
	    "server.userdefinecharset", "euc-kr");
	// Opened in append mode, so the "//PARAM//" marker and the param text follow whatever data the
	// file already holds.
	FileOutputStream fileOut = new FileOutputStream(dataPath, true);
	OutputStreamWriter writer = null;
	// The Unicode build writes UTF-16 little-endian with no byte-order mark; otherwise
	// server.userdefinecharset is used, defaulting to euc-kr.
	if (L.isUnicodeVersion()) { // 하나라도 유니코드 버전이 있을 경우에
	  writer = new OutputStreamWriter(fileOut, "UnicodeLittleUnmarked");
	} else { // 사용자 정의 문자셋을 적용한다.
	  writer = new OutputStreamWriter(fileOut, usercharset);
	}
	writer.write("//PARAM//" + param);
	writer.flush();
	writer.close();
      }

      String source = null;

      // Example: mrdPath "/r/a.mrd" and dataPath "/t/d.dat" give "M2F%/r/a.mrd$M2D%/t/d.dat$";
      // with isSaveUrl, mrdUrl follows "M2U%" instead.
      if (isSaveUrl) {
	source = "M2U%" + mrdUrl + "$M2D%" + dataPath + "$";
      } else {
	source = "M2F%" + mrdPath + "$M2D%" + dataPath + "$";
      }
      if (debug) {
	System.out.println("");
	System.out.println(source);
	RdLog.Log(getClass().getName(), "getMatrix()", source,
		  0);
      }
      String result = matrixPath + "$";
      if (debug) {
	System.out.println("");
	System.out.println("[DEBUG BcqreAgent] source = " + source);
	System.out.println("[DEBUG BcqreAgent] result = " + result);
	RdLog.Log("", "", "[DEBUG BcqreAgent] source = " + source,
		  0);
	RdLog.Log("", "", "[DEBUG BcqreAgent] result = " + result,
		  0);
      }
      strResultMsg = objEPS.CQICreateMatrix("default", "default", "default$",
					    source, result);
      if (debug) {
	System.out.println("CreateMatrix1 : " + strResultMsg);
	RdLog.Log(getClass().getName(), "getMatrix()",
		  "CreateMatrix1 : " + strResultMsg,
		  0);
      }
      if (strResultMsg.indexOf("FAIL") != -1) {
	errMsg = "ERROR CQICreateMatrix: " + strResultMsg;
	RdLog.Log(getClass().getName(), "getMatrix()",
		  "ERROR CQICreateMatrix: " + strResultMsg,
		  0);
	if (debug) {
	  System.out.println("ERROR CQICreateMatrix: " + strResultMsg);
	}
	// The profile is freed and any socket closed before the early return, just as on the success
	// path below.
	objEPS.CQIFreeProfile();
	if (objEPS.m_socket != null) {
	  objEPS.endSockClose();
	}
	return;
      } else {
	File matrixFile = new File(matrixPath);
	// The buffer is sized from the file length, so that length must fit in an int.
	matrixBytes = new byte[(int) matrixFile.length()];
	FileInputStream fis = new FileInputStream(matrixPath);
	int pos = 0;
	int size = Math.min(10, matrixBytes.length);
	// Each read asks for at most size bytes, and a short read lowers size for the next call. For a
	// 25-byte file the reads return 10, 10 and 5; pos reaches 25, size becomes 0 and a zero-length
	// read ends the loop. An empty file never enters the loop.
	while ((size = fis.read(matrixBytes, pos, size)) > 0) {
	  pos += size;
	  int temp = matrixBytes.length - pos;
	  if (temp < 10) {
	    size = temp;
	  }
	}
	fis.close();
      }
      if (debug) {
	System.out.println("OK CQICreateMatrix 결과값 ==> " + strResultMsg);
      }
      objEPS.CQIFreeProfile();
      if (objEPS.m_socket != null) {
	objEPS.endSockClose();
      }
    } else {
      // In this branch only the socket is closed; CQIFreeProfile is not called.
      errMsg = ErrorMessage.get("00212") + " " + retVal;
      RdLog.Log(getClass().getName(), "getMatrix()",
		"ERROR CQILoadProfile: " + retVal,
		0);
      if (debug) {
	System.out.println("ERROR CQILoadProfile : " + retVal);
      }
      if (objEPS.m_socket != null) {
	objEPS.endSockClose();
      }
    }
  }
}
