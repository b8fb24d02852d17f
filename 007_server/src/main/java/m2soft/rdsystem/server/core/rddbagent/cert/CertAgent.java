/*
 * Serves one report request by gathering an MRD form, its data and a matrix, then writing them to
 * the client as one binary reply. process() is the only entry point: it checks the opcode, reads
 * request parameters into fields, and loads the MRD from a local file or over a raw HTTP/HTTPS
 * socket when the service type is missing, 12 or 16. It then takes the data from the rdata
 * parameter, a data URL or saveAsFile, and leaves saving, matrix building and cleanup to the
 * abstract subclass hooks. All steps share state through instance fields, so one instance handles
 * one request. The reply starts with SUCCESS or FAIL, followed by either length-prefixed byte
 * blocks or an error message.
 */
package m2soft.rdsystem.server.core.rddbagent.cert;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import javax.servlet.http.Cookie;

import m2soft.rdsystem.server.RDDataOutputStream;
import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDHttpSession;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RdmrdFile;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.resource.ErrorMessage;

/**
 * mrd파일에 서비스 타입이 없을 경우 또는 12,16일 경우 MRD File을 가져와야 하므로 <br/>
 * 그와 관련된 작업을 정의 한다.<br>
 */
public abstract class CertAgent {

	/**
	 * Shared by all instances. When true it turns on the debug logging and also keeps the working
	 * files, because process then skips deleteFiles.
	 */
	public static boolean debug = false;

	/**
	 * When false, process sets the request charset only if the response encoding name contains
	 * UTF.
	 */
	boolean iencodingFlag = false;
	boolean encodingFlag = false;
	RDHttpRequest req;
	RDHttpResponse res;
	RDOutputStream out = null;
	RDDataOutputStream dout = null;
	RdPropertyManager rp = null;
	/**
	 * Stays -1 until checkOpcode parses the opcode parameter.
	 */
	int opcode = -1;

	/**
	 * Set once the parsed MRD reports service type 12 or 16. The data then comes from saveAsFile
	 * instead of rdata or a download, and the data file name gets the _conversion suffix.
	 */
	boolean isAgentConnect = false;
	boolean isSaveUrl = false;
	boolean isAiscript = false;
	boolean isAiscript25 = false;
	boolean isMultipage = false;
	boolean isPageMatrix = false;

	final int SUCCESS = 1;
	final int FAIL = 0;

	/**
	 * Socket read timeout in milliseconds (180000 ms is 3 minutes), applied in getUrlData.
	 */
	private final int TRANSFER_TIMEOUT = 180000;

	String mrdUrl;
	String dataUrl;
	String saveUrl;
	String param;
	String rdata;
	String rpost;
	String rpostType;
	String serviceType;
	String docNo;
	String WCWidth;
	String WCHeight;
	String mrdName;
	String dataName;
	String matrixName;
	String conversionMrdName;
	String mrdPath;
	String dataPath;
	String matrixPath;
	String rdID;
	String errMsg = null;
	String pageMatrix;
	String rmultipage;
	int width;
	int height;
	String request_charset = "";

	int realServiceType;
	String xsldata;
	String base64data;

	/**
	 * Null means not obtained. writeAllData and writeMatrix skip null blocks. waterMarkBytes is
	 * not assigned in this class.
	 */
	byte[] mrdBytes = null;
	byte[] dataBytes = null;
	byte[] matrixBytes = null;
	byte[] waterMarkBytes = null;

	public CertAgent(RDOutputStream out, RDHttpResponse res, RDHttpRequest req, boolean iencoding, boolean oencoding){
		iencodingFlag = iencoding;
		encodingFlag = oencoding;
		this.req = req;
		this.res = res;
		this.out = out;
		// Every reply, success or error, is written through this wrapper around out.
		dout = new RDDataOutputStream(out);
	}

	public final void process(){
		try{
			rp = RdPropertyManager.getInstance();

			// The charset parameter wins; when it is absent or empty, the default comes from the
			// RDUtil_CharSet message.
			request_charset = req.getParameter("charset");

			if(request_charset == null || request_charset.equals("")){
			   request_charset = Message.get("RDUtil_CharSet");
			}

			if(!iencodingFlag){
				if(res.getCharacterEncoding() != null && res.getCharacterEncoding().indexOf("UTF") != -1){
					try{
						// A failure here is ignored, so the request keeps its existing encoding.
						req.setCharacterEncoding(request_charset);
					}catch(Throwable t){}
				}
			}

			// checkOpcode has already written the error reply when it returns false.
			if(checkOpcode() == false)
				return;

			getParameters();

			// The MRD bytes are fetched only when ServiceType is missing, 12 or 16. In the other
			// cases mrdBytes stays null and only the names derived from mrdName are used.
			if (serviceType==null || serviceType.equals("") || serviceType.equals("12") || serviceType.equals("16"))
			{
				downloadMrd();

				// downloadMrd leaves this null when mrdurl is empty or when the local path lies
				// outside its base directory.
				if (mrdBytes == null)
				{
					writeError(ErrorMessage.get("00208"));
					return;
				}

				// The subclass hook runs before the MRD is written, so it can still act on
				// mrdBytes.
				setBarcodeSize();
				saveFile(mrdBytes, mrdName);

				// mrdPath is not assigned in this class; the parser reads whatever path it holds
				// after saveFile.
				RdmrdFile mrdfile = new RdmrdFile(mrdPath);
				mrdfile._Execute();
				realServiceType = mrdfile.getserviceType();

				if (realServiceType==12 || realServiceType==16)
				{
					isAgentConnect = true;
					// For mrdName report.mrd this gives report_conversion.mrd and
					// report_conversion.txt; the other branches give report.txt.
					conversionMrdName = RDUtil.replace(mrdName, ".mrd", "_conversion.mrd");
					dataName = RDUtil.replace(conversionMrdName, ".mrd", ".txt");
				}
				else
					dataName = RDUtil.replace(mrdName, ".mrd", ".txt");
			}
			else
				dataName = RDUtil.replace(mrdName, ".mrd", ".txt");

			matrixName = RDUtil.replace(mrdName, ".mrd", ".mtx");

			// The data comes from exactly one of three sources: saveAsFile for conversion MRDs,
			// the rdata parameter, or the data URL.
			if (isAgentConnect)
			{
				// A false result ends the request without an error reply from this method.
				if (!saveAsFile(mrdPath)) return;
			}
			else if (rdata != null && !rdata.equals(""))
			{
				saveRdata();

				// A missing data URL yields an empty array rather than null, so this error appears
				// only when rdata conversion produced nothing.
				if (dataBytes == null)
				{
					writeError(ErrorMessage.get("00209"));
					return;
				}
				saveFile(dataBytes, dataName);
			}
			else
			{
				downloadData();

				if (dataBytes == null)
				{
					writeError(ErrorMessage.get("00209"));
					return;
				}
				saveFile(dataBytes, dataName);
			}

			// conversion 이고, 수정MRD 저장모드 선택에 따라 MRD 백업 ...
			if (this.isSaveUrl && isAgentConnect)
			{
				backUpMrd(mrdBytes, conversionMrdName);
			}


			if(docNo != null && !docNo.equals("")) {
				saveFilesByDocNo(mrdBytes, dataBytes);
			}

			// getMatrix is expected to set matrixBytes, or to set errMsg to explain why it could
			// not.
			getMatrix();

			if (matrixBytes == null && errMsg == null) {
				writeError(ErrorMessage.get("00210"));
				return;
			} else if (matrixBytes == null && errMsg != null) {
				writeError(errMsg);
				return;
			}

			// An empty ServiceType gets every block; any other value gets the matrix alone.
			if (serviceType==null || serviceType.equals(""))
			{
				writeAllData();
			}
			else
			{
				writeMatrix();
			}
		}
		catch(UnknownHostException uhe){
			RdLog.Log(this.getClass().getName(), "process", uhe, 2);
			writeError(ErrorMessage.get("00232") + "(" + uhe.getMessage() + ")");
		}
		catch(Exception e){
			RdLog.Log(this.getClass().getName(), "process", e, 2);
			writeError(ErrorMessage.get("00228") + "(" + e.getClass() + ")");
		}
		catch(java.lang.NoClassDefFoundError le){
			RdLog.Log(this.getClass().getName(), "process", le, 2);
			writeError(ErrorMessage.get("00233"));
		}
		finally{
			// This also runs after each early return above, so the files are removed on error
			// paths too.
			if (!debug) deleteFiles();
		}
	}

	/**
	 * Returns false after writing "Invalid opcode!" when the parameter is absent, empty or not an
	 * integer.
	 */
	private boolean checkOpcode() throws Exception{
		String stropcode = req.getParameter("opcode");

		if(debug) {
			RdLog.Log("","","",0);
			RdLog.Log("","","",0);
			RdLog.Log("","","[DEBUG Cert] opcode     = " + stropcode,0);
		}

		if(stropcode == null || stropcode.equals("")){
			writeError("Invalid opcode!");
			return false;
		}
		try{
			opcode = Integer.parseInt(stropcode);
		}
		catch(NumberFormatException e){
			writeError("Invalid opcode!");
			return false;
		}
		return true;
	}

	void getParameters() throws Exception{
		mrdUrl = req.getParameter("mrdurl");
		dataUrl = req.getParameter("dataurl");
		saveUrl = req.getParameter("saveurl");
		param = req.getParameter("param");
		rdata = req.getParameter("rdata");
		serviceType = req.getParameter("ServiceType");
		rpost = req.getParameter("rpost");
		rpostType = req.getParameter("rposttype");
		docNo = req.getParameter("docno");
		WCWidth = req.getParameter("WCWidth");
		WCHeight= req.getParameter("WCHeight");
		rmultipage = req.getParameter("rmultipage");
		pageMatrix = req.getParameter("pageMatrix");
		xsldata = req.getParameter("xsldata");
		base64data = req.getParameter("base64data");

		// rdID is the current time in milliseconds, so two requests in the same millisecond get
		// the same ID.
		rdID = (new Long(System.currentTimeMillis())).toString();

		if(debug) {
			RdLog.Log("","","[DEBUG Cert] mrdUrl     = " + mrdUrl,0);
			RdLog.Log("","","[DEBUG Cert] dataUrl    = " + dataUrl,0);
			RdLog.Log("","","[DEBUG Cert] RDID       = " + rdID,0);
			RdLog.Log("","","[DEBUG Cert] saveUrl    = " + saveUrl,0);
			RdLog.Log("","","[DEBUG Cert] param      = " + param,0);
			RdLog.Log("","","[DEBUG Cert] rdata      = " + rdata,0);
			RdLog.Log("","","[DEBUG Cert] servicetype= " + serviceType,0);
			RdLog.Log("","","[DEBUG Cert] rpost      = " + rpost,0);
			RdLog.Log("","","[DEBUG Cert] rpostType  = " + rpostType,0);
			RdLog.Log("","","[DEBUG Cert] docNo      = " + docNo,0);
			RdLog.Log("","","[DEBUG Cert] WCWidth    = " + WCWidth,0);
			RdLog.Log("","","[DEBUG Cert] WCHeight   = " + WCHeight,0);
			RdLog.Log("","","[DEBUG Cert] rmultipage = " + rmultipage,0);
			RdLog.Log("","","[DEBUG Cert] pageMatrix = " + pageMatrix,0);
			RdLog.Log("","","[DEBUG Cert] xsldata    = " + xsldata,0);
			RdLog.Log("","","[DEBUG Cert] base64data = " + base64data,0);
		}

		// With no mrdurl, mrdName stays null, width and height stay 0, and every flag below stays
		// false.
		if(mrdUrl == null || mrdUrl.equals(""))	return;

		mrdUrl = RDUtil.replace(mrdUrl,"\\","/");
		// Backslashes become slashes first, so c:\rd\a.mrd and a URL ending in /a.mrd both give
		// mrdName a.mrd.
		mrdName = mrdUrl.substring(mrdUrl.lastIndexOf('/') + 1);

		if(saveUrl != null && saveUrl.equals("1"))
			isSaveUrl = true;


		// A value that is not a number throws NumberFormatException, which process reports as
		// error 00228.
		if(WCWidth != null && !WCWidth.equals(""))
			width = Integer.parseInt(WCWidth);
		else
			width = 16;

		if(WCHeight != null && !WCHeight.equals(""))
			height = Integer.parseInt(WCHeight);
		else
			height = 1;

		// rfaiscript25 is tested first because a string containing /rfaiscript25 also contains
		// /rfaiscript.
		if(param != null && param.toLowerCase().indexOf("/rfaiscript25") >= 0) {
			isAiscript25 = true;
		} else if(param != null && param.toLowerCase().indexOf("/rfaiscript") >= 0) {
			isAiscript = true;
		}

		if(rmultipage != null && rmultipage.equals("1"))
			isMultipage = true;

		if(pageMatrix != null && !pageMatrix.equals(""))
			isPageMatrix = true;
	}

	private void downloadMrd() throws Exception{
		if(debug) RdLog.Log("","","[DEBUG Cert] Download MRD..." + mrdUrl,0);

		if(mrdUrl == null || mrdUrl.equals(""))	return;

		// A value with no http: or https: scheme is treated as a path on this server.
		if(mrdUrl.toLowerCase().indexOf("http:") == -1 && mrdUrl.toLowerCase().indexOf("https:") == -1) {
			String localPath = rp.getProperty("cert.localpath","");		//로컬 절대 패스
			String webPath = rp.getProperty("cert.webpath","");

			String tempMrdPath = "";
			String baseDir = "";

			// When both cert paths are set and the value starts with localPath, it is read as a
			// local absolute path. Otherwise it is taken as relative to the RD server directory.
			// In both cases mrdUrl is rewritten to its web form.
			if(!localPath.equals("") && !webPath.equals("")) {
				if(mrdUrl.startsWith(localPath)) {
					tempMrdPath = mrdUrl;
					baseDir = localPath;
					mrdUrl = RDUtil.replace(mrdUrl, localPath, webPath);
				} else {
					baseDir = RDUtil.getRDSERVER_DIR();
					tempMrdPath = baseDir + mrdUrl;
					mrdUrl = rp.getProperty("server.cabpath") + mrdUrl;
				}
			} else {
				baseDir = RDUtil.getRDSERVER_DIR();
				tempMrdPath = baseDir + mrdUrl;
				mrdUrl = rp.getProperty("server.cabpath") + mrdUrl;
			}

			// Canonical paths resolve .. and links. An MRD path that escapes baseDir leaves
			// mrdBytes null, so process answers with error 00208.
			if(!isInsideDir(baseDir, tempMrdPath)) {
				mrdBytes = null;
				return;
			}

			if(debug){
				RdLog.Log("","","[DEBUG Cert] mrdPath= " + tempMrdPath,0);
				RdLog.Log("","","[DEBUG Cert] mrdUrl= " + mrdUrl,0);
			}

			FileInputStream fis = null;

			try{
				File mrdFile = new File(tempMrdPath);
				// The buffer is sized from the file length cast to int. A missing file has length
				// 0, and the FileInputStream constructor below then throws.
				mrdBytes = new byte[(int)mrdFile.length()];

				fis = new FileInputStream(tempMrdPath);

				// Reads at most 10 bytes per call and shrinks the request near the end. For 25
				// bytes the reads are 10, 10, then 5, after which size is 0 and read returns 0,
				// ending the loop. An empty file never enters the loop.
				int pos = 0, size = Math.min(10, mrdBytes.length);

				while((size=fis.read(mrdBytes, pos, size)) > 0){
					pos += size;
					int temp = mrdBytes.length - pos;

					if(temp < 10){
						size=temp;
					}
				}
			}
			catch(Exception e){
				throw e;
			}
			finally{
				if (fis != null) fis.close();
			}

			fis = null;
		} else {
			String tmpUrl = new String(mrdUrl);

			String changeUrl = rp.getProperty("cert.changeurl");

			if(changeUrl != null && !changeUrl.equals("")) {
				if(mrdUrl.toLowerCase().indexOf("http:") != -1) {
					int p = mrdUrl.indexOf("/",7);
					tmpUrl = "http://" + changeUrl + mrdUrl.substring(p);
				} else if(mrdUrl.toLowerCase().indexOf("https:") != -1) {
					int p = mrdUrl.indexOf("/",8);
					tmpUrl = "https://" + changeUrl + mrdUrl.substring(p);
				}

				if(debug) {
					RdLog.Log("","","[DEBUG Cert] Change MRD Url...",0);
					RdLog.Log("","","[DEBUG Cert] MRD Url = " + tmpUrl,0);
				}
			}

			mrdBytes = getUrlData(tmpUrl, false);
		}
	}

	/**
	 * Adding the separator to the prefix stops a sibling such as /base2 from matching /base. A
	 * target equal to the base itself counts as inside.
	 */
	public static boolean isInsideDir(String baseDir, String path) throws IOException{
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		if(target.equals(base)) return true;
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	private void downloadData() throws Exception{
		String changeDataUrl = rp.getProperty("cert.changedataurl","");
		String tmpUrl = "";

		// Host replacement works as in downloadMrd. If dataUrl has neither scheme, tmpUrl stays
		// empty, so dataUrl becomes empty and the data is an empty array.
		if(!changeDataUrl.equals("") && dataUrl != null) {
			if(dataUrl.toLowerCase().indexOf("http:") != -1) {
				int p = dataUrl.indexOf("/",7);
				tmpUrl = "http://" + changeDataUrl + dataUrl.substring(p);
			} else if(dataUrl.toLowerCase().indexOf("https:") != -1) {
				int p = dataUrl.indexOf("/",8);
				tmpUrl = "https://" + changeDataUrl + dataUrl.substring(p);
			}

			dataUrl = tmpUrl;

			if(debug) {
				RdLog.Log("","","[DEBUG Cert] Change dataUrl...",0);
				RdLog.Log("","","[DEBUG Cert] dataUrl= " + dataUrl,0);
			}
		} else {
			if(debug) {
				RdLog.Log("","","[DEBUG Cert] Download DATA...",0);
				RdLog.Log("","","[DEBUG Cert] dataUrl= " + dataUrl,0);
			}
		}

		if(dataUrl == null || dataUrl.equals("")) {
			dataBytes = new byte[0];
		} else {
			dataBytes = getUrlData(dataUrl, true);
		}
	}

	private void saveRdata() throws Exception{
		// rdata is encoded with the server.userdefinecharset property, or euc-kr when that is
		// unset.
		String charset = rp.getProperty("server.userdefinecharset","euc-kr");
		dataBytes = rdata.getBytes(charset);
	}

	/**
	 * 바코드 size를 설정하는 메소드.
	 * 기본 구현은 아무것도 하지 않으며, 상속받은 클래스에서 재정의한다.
	 */
	protected void setBarcodeSize() {}

	/**
	 * 데이터를 읽어서 전송한다.
	 */
	private void writeAllData() throws Exception{
		// Reply layout: SUCCESS, then the length and bytes of each non-null block, in the order
		// MRD, data, matrix, watermark. Absent blocks leave no marker.
		dout.print(SUCCESS);

		if(debug) {
			RdLog.Log("","","[DEBUG Cert] Write All DATA...",0);
		}

		if(mrdBytes != null){
			if(debug) {
				RdLog.Log("","","[DEBUG Cert] Write mrd File !! filesize= " + mrdBytes.length,0);
			}
			dout.print(mrdBytes.length);
			dout.print(mrdBytes);
		}

		if(dataBytes != null){
			if(debug) {
				RdLog.Log("","","[DEBUG Cert] Write data File !! filesize= " + dataBytes.length,0);
			}
			dout.print(dataBytes.length);
			dout.print(dataBytes);
		}

		if(matrixBytes != null){
			if(debug) {
				RdLog.Log("","","[DEBUG Cert] Write matrix File !! filesize= " + matrixBytes.length,0);
			}
			dout.print(matrixBytes.length);
			dout.print(matrixBytes);
		}

		if(waterMarkBytes != null){
			if(debug) {
				RdLog.Log("","","[DEBUG Cert] Write image File !! filesize= " + waterMarkBytes.length,0);
			}
			dout.print(waterMarkBytes.length);
			dout.print(waterMarkBytes);
		}
	}

	/**
	 * mtx데이터를 전송한다.
	 */
	private void writeMatrix() throws Exception{
		dout.print(SUCCESS);

		if(debug) {
			RdLog.Log("","","[DEBUG Cert] Write Only Matrix...",0);
		}

		if(matrixBytes != null){
			if(debug) {
				RdLog.Log("","","[DEBUG Cert] Write matrix File !! filesize= " + matrixBytes.length,0);
			}
			dout.print(matrixBytes.length);
			dout.print(matrixBytes);
		}
	}

	void writeError(String msg){
		try{
			dout.print(FAIL);
			// The message is written in the platform default charset with no length prefix, and
			// write failures are dropped.
			dout.print(msg.getBytes());
		}
		catch(IOException ingnore){}
	}

	/**
	 * Issues a hand-built HTTP/1.0 GET, or a POST of rpost when isAllowedPost is true and rpost is
	 * non-empty, and returns the body after the headers.
	 */
	private byte[] getUrlData(String dataUrl, boolean isAllowedPost) throws Exception{

		RDHttpSession session = req.getSession(false);
		String sessionID = rp.getProperty("server.sessionid");

		String SESSION_KEY[];
		// A configured server.sessionid is the only name looked for. Cookie names are upper-cased
		// before the exact match, so that name matches only if it is written in upper case.
		if (sessionID==null){
			SESSION_KEY = new String[2];
			SESSION_KEY[0] = "JSESSIONID";
			SESSION_KEY[1] = "SESSIONID";
		}else{
			SESSION_KEY = new String[1];
			SESSION_KEY[0] = sessionID;
		}

		String sid = null;
		String sidKey = null;

		if(session != null)	{
			sid = session.getId();

			if(debug) RdLog.Log("","","[DEBUG Cert] Session Id = ****",0);

			Cookie[] cookies = req.getCookies();

			if(cookies != null) {
				for(int i = 0; i < SESSION_KEY.length; i++) {
					if(SESSION_KEY[i] != null) {
						for(int j = 0; j < cookies.length; j++) {
							if(cookies[j].getName().toUpperCase().equals(SESSION_KEY[i])) {
								sidKey = cookies[j].getName();
								if(debug) RdLog.Log("","","[DEBUG Cert] Session key=" + sidKey, 2);
								break;
							}
						}
					}

					if(sidKey != null) break;

				}

				// When no exact match is found, the first cookie whose name contains SESSIONID is
				// used.
				if(sidKey == null) {
					for(int i = 0; i < cookies.length; i++) {
						if(cookies[i].getName().toUpperCase().indexOf("SESSIONID") != -1) {
							sidKey = cookies[i].getName();
							if(debug) RdLog.Log("","","[DEBUG Cert] Session key=" + sidKey, 2);
							break;
						}
					}
				}
			}
		}

		// Only spaces are escaped; every other character in the URL goes out as given.
		dataUrl = RDUtil.replace(dataUrl, " ", "%20");

		URL url = new URL(dataUrl);

		String host = url.getHost();
		int port = url.getPort();
		boolean isHttps = "https".equalsIgnoreCase(url.getProtocol());
		// With no explicit port, HTTPS uses 443 and HTTP uses 80.
		if(port == -1) port = isHttps ? 443 : 80;

		String path = url.getPath();
		String query = url.getQuery();

		Socket soc = null;

		try{

			if(isHttps) {
				SSLSocket sslSoc = (SSLSocket)SSLSocketFactory.getDefault().createSocket(host, port);
				SSLParameters sp = sslSoc.getSSLParameters();
				// Setting the identification algorithm to HTTPS makes the TLS handshake check the
				// server certificate against the host name.
				sp.setEndpointIdentificationAlgorithm("HTTPS");
				sslSoc.setSSLParameters(sp);
				soc = sslSoc;
			} else {
				soc = new Socket(host, port);
			}
			soc.setSoTimeout(TRANSFER_TIMEOUT);

			OutputStream out = soc.getOutputStream();

			String path_q = path;

			if(query != null && !query.equals("")) path_q += "?" + query;

			String s = null;
			if(isAllowedPost && rpost != null && !rpost.equals("")) {
				s = "POST " + path_q + " HTTP/1.0\r\n";
			} else {
				s = "GET " + path_q + " HTTP/1.0\r\n";
			}
			out.write(s.getBytes());

			s = "Host: " + host;
			// The port is appended whenever it is not 80, so HTTPS requests carry :443.
			if(port != 80)	s += ":" + port;
			s += "\r\n";
			out.write(s.getBytes());

			s = "Connection: close\r\n";
			out.write(s.getBytes());

			// the session id goes only to this server itself: the address the client called, or the
			// one set in cert.changeurl or cert.changedataurl
			String authority = url.getAuthority();
			// getAuthority includes the port when the URL has one, so it must match the Host
			// header or property text exactly, apart from case.
			boolean ownServer = authority.equalsIgnoreCase(req.getHeader("Host"))
					|| authority.equalsIgnoreCase(rp.getProperty("cert.changeurl", ""))
					|| authority.equalsIgnoreCase(rp.getProperty("cert.changedataurl", ""));
			if((sidKey != null) && (sid != null) && ownServer)	{
				s = "Cookie: " + sidKey + "=" + sid + "\r\n";
				out.write(s.getBytes());

				if(debug)
				{	 RdLog.Log("","","[DEBUG Cert] Cookie: " + sidKey + "=****",0); }
			}

			if(isAllowedPost && rpost != null && !rpost.equals("")) {
				// The length and the body at the send below both use rpost.getBytes() in the
				// default charset, so the two agree.
				s = "Content-Length:" + rpost.getBytes().length + "\r\n";
				out.write(s.getBytes());

				s = "Content-Type: application/x-www-form-urlencoded\r\n";

				out.write(s.getBytes());
			}

			s = "User-Agent: Mozilla/4.0 (compatible; MSIE 5.0; Windows 98; DigExt)\r\n";
			out.write(s.getBytes());

			s = "\r\n";
			out.write(s.getBytes());

			if(isAllowedPost && rpost != null && !rpost.equals("")) {
				out.write(rpost.getBytes());
			}
			out.flush();

			if(debug) {
				RdLog.Log("","","[DEBUG Cert] Request ok!",0);
			}

			// Skips headers up to the first blank line, ignoring CR, so either CRLF or LF line
			// ends work. The status code is never checked, so an error page is returned as data.
			InputStream in = soc.getInputStream();
			int i = -1;
			int last = -1;
			boolean header = true;

			// skip the response header up to the first empty line
			while((i=in.read()) != -1)
			{
				if(header) {
					if(i == '\n' && last == '\n') {
						header = false;
						break;
					} else if (i == '\r') {
						continue;
					}
					last = i;
				}
			}

			// With HTTP/1.0 and Connection: close, the server closing the socket marks the end of
			// the body.
			byte b[] = getBytesFromInput(in);

			if(debug) RdLog.Log("","","[DEBUG Cert] Response ok!",0);

			out.close();
			in.close();

			return b;

		} catch (IOException e) {
			throw e;
		} finally {
			if(soc != null) try{soc.close();}catch(Exception ignore){}
		}
	}

	/**
	 * Reads in 1024-byte chunks until end of stream, so the whole body is held in memory.
	 */
	private byte[] getBytesFromInput(InputStream in) throws IOException{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		BufferedInputStream bis = new BufferedInputStream(in);
		byte[] buf = new byte[1024];
		int read = -1;

		while((read = bis.read(buf, 0, 1024)) != -1){
			bos.write(buf, 0, read);
		}
		bos.flush();
		bos.close();

		return bos.toByteArray();
	}

	/**
	 * Subclass hooks called by process. getMatrix sets the matrix or errMsg, saveAsFile returning
	 * false stops the request, and deleteFiles runs at the end of every request unless debug is
	 * on.
	 */
	abstract void getMatrix() throws Exception;
	abstract void saveFile(byte[] data, String fileName) throws Exception;
	abstract boolean saveAsFile(String fileName) throws Exception;
	abstract void backUpMrd(byte[] mrdData, String fileName) throws Exception;
	abstract void deleteFiles();
	abstract void saveFilesByDocNo(byte[] mrdData, byte[] data) throws Exception;
}
