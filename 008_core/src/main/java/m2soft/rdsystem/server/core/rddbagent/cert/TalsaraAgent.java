/*
 * Wraps report layout (mrd) and report data into a binary record file, has the Talsara MaMakeCode
 * library turn it into 2D barcode matrix data, and loads the result into matrixBytes. Request
 * parameters are read first and set the mode flags, sizes and rdID. saveFile or saveAsFile then
 * fills mrdPath, dataPath, mrdBytes and dataBytes. getMatrix consumes all of that state, so it
 * must run after them. Every step shares one working directory,
 * server.webpath/server.mrdpath/talsara/<rdID>, which deleteFiles clears afterwards.
 */
package m2soft.rdsystem.server.core.rddbagent.cert;

import com.talsara.EPageSafer.MaMakeCode;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.core.rddbagent.jdbc.L;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RdFileGenarator;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RdFileGenaratorSap;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.logger.RdFileLogger;
import m2soft.rdsystem.server.logger.RdLogManager;

/**
 * Cert agent that builds Talsara 2D barcode matrix data
 */
public class TalsaraAgent extends CertAgent
{
	
	/**
	 * Set only by saveFilesByDocNo; when true, getMatrix also writes every record it builds to
	 * talsara.docpath/<docNo>.txt.
	 */
	boolean isDocNo			= false;
	
	/**
	 * Constructor
	 * @param out cert agent's output stream
	 * @param response cert agent's response
	 * @param request cert agent's request
	 * @param iencoding input encoding flag
	 * @param oencoding output encoding flag
	 */
	public TalsaraAgent(
		RDOutputStream out,
		RDHttpResponse response,
		RDHttpRequest request, 
		boolean iencoding, 
		boolean oencoding) 
	{
		super(out, response, request, iencoding, oencoding);
	}
	
	/**
	 * Copies the request parameters into the inherited fields and turns them into the flags and
	 * sizes that getMatrix reads, so it has to run before getMatrix.
	 */
	void getParameters() throws Exception
	{
		mrdUrl		= req.getParameter("mrdurl");
		dataUrl		= req.getParameter("dataurl");		
		saveUrl		= req.getParameter("saveurl");
		param		= req.getParameter("param");
		rdata		= req.getParameter("rdata");
		serviceType	= req.getParameter("ServiceType");
		WCWidth		= req.getParameter("WCWidth");
		WCHeight	= req.getParameter("WCHeight");		
		rpost		= req.getParameter("rpost");
		rpostType	= req.getParameter("rposttype");
		docNo		= req.getParameter("docno");
		rmultipage	= req.getParameter("rmultipage");
		pageMatrix	= req.getParameter("pageMatrix"); 			
		xsldata		= req.getParameter("xsldata");
		base64data	= req.getParameter("base64data");
		// The millisecond timestamp names the per-request working directory that saveFile,
		// saveAsFile, getMatrix and deleteFiles all rebuild from it.
		rdID		= new Long(System.currentTimeMillis()).toString();
		
		if (debug) {
			RdLog.Log("","", "[DEBUG TalsaraAgent] mrdUrl     = "+mrdUrl, 0) ;
			RdLog.Log("","", "[DEBUG TalsaraAgent] dataUrl    = "+dataUrl, 0) ;
			RdLog.Log("","", "[DEBUG TalsaraAgent] RDID       = "+rdID, 0) ;
			RdLog.Log("","", "[DEBUG TalsaraAgent] saveUrl    = "+saveUrl, 0) ;
			RdLog.Log("","", "[DEBUG TalsaraAgent] param      = "+param, 0) ;
			RdLog.Log("","", "[DEBUG TalsaraAgent] rdata      = "+rdata, 0) ;
			RdLog.Log("","", "[DEBUG TalsaraAgent] servicetype= "+serviceType, 0) ;
			RdLog.Log("","", "[DEBUG TalsaraAgent] WCWidth    = "+WCWidth, 0) ;
			RdLog.Log("","", "[DEBUG TalsaraAgent] WCHeight   = "+WCHeight, 0) ;
			RdLog.Log("","", "[DEBUG TalsaraAgent] rpost      = "+rpost, 0) ;
			RdLog.Log("","", "[DEBUG TalsaraAgent] rpostType  = "+rpostType, 0) ;
			RdLog.Log("","", "[DEBUG TalsaraAgent] docNo  \t\t= "+docNo, 0) ;
			RdLog.Log("","", "[DEBUG TalsaraAgent] rmultipage\t= "+rmultipage, 0) ;
			RdLog.Log("","", "[DEBUG TalsaraAgent] pageMatrix = "+pageMatrix, 0) ;
			RdLog.Log("","", "[DEBUG TalsaraAgent] xsldata = "+xsldata, 0) ;
			RdLog.Log("","", "[DEBUG TalsaraAgent] base64data = "+base64data, 0) ;
		}
		
		// Backslashes are turned into slashes first so that the last '/' also separates the file
		// name in Windows-style paths, e.g. "a\b\r.mrd" gives mrdName "r.mrd".
		if (mrdUrl != null && !mrdUrl.equals("")) {
			mrdUrl	= RDUtil.replace(mrdUrl, "\\", "/");
			mrdName = mrdUrl.substring(mrdUrl.lastIndexOf('/') + 1);
		}
		
		if (saveUrl != null && saveUrl.equals("1"))
			isSaveUrl = true;

		// A non-numeric WCWidth or WCHeight makes Integer.parseInt throw a NumberFormatException.
		// A missing or empty value falls back to 16 x 1.
		if (WCWidth != null && !WCWidth.equals(""))
			width	= Integer.parseInt(WCWidth);
		else 
			width = 16;	
		
		if (WCHeight != null && !WCHeight.equals(""))
			height	= Integer.parseInt(WCHeight);
		else
			height = 1;
		
		// "/rfaiscript25" is tested first because "/rfaiscript" is a prefix of it and would match
		// it too. The match ignores case, and at most one of the two flags is set.
		if (param != null && param.toLowerCase().indexOf("/rfaiscript25") >= 0)
			isAiscript25 = true;
		
		else if (param != null && param.toLowerCase().indexOf("/rfaiscript") >= 0)
			isAiscript = true;
		
		if (rmultipage != null && rmultipage.equals("1")) isMultipage = true;
		if (pageMatrix != null && !pageMatrix.equals("")) isPageMatrix = true;
	}

	/**
	 * Reads the barcode size from the mrd bytes themselves, overriding the request's WCWidth and
	 * WCHeight. The default is 16 x 1 when the marker is absent.
	 */
	protected void setBarcodeSize()
	{
		String strMrd	= new String(mrdBytes);
		int index		= strMrd.indexOf("(el:){(PO:){");
		
		if (index == -1) {
			width	= 16;
			height	= 1;
		}
		else {
			// The marker is 12 characters long, so index + 11 points at its last '{'. The size
			// text runs from the next character to the following '}': "(el:){(PO:){20,3}" gives
			// width 20 and height 3.
			index += 11;
			int index2		= strMrd.indexOf("}", index);
			String sizeStr	= strMrd.substring(index + 1, index2);
			StringTokenizer st = new StringTokenizer(sizeStr, ",");
			
			// barcode size is stored in the mrd as "width,height"
			width	= Integer.parseInt(st.nextToken()); 
			height	= Integer.parseInt(st.nextToken());
		}
	}
	
	/**
	 * Builds original.mtx as records of one kind byte, a 4-byte big-endian length and the mrd
	 * bytes (or mrd URL), then a length and the data bytes. It passes the file to MaMakeCode and
	 * reads result.mtx into matrixBytes. On failure it sets errMsg and returns without throwing.
	 */
	void getMatrix() throws Exception 
	{
		String reportAbsPath		= rp.getProperty("server.webpath") + "/" + rp.getProperty("server.mrdpath");
		String tempMrdPath		= reportAbsPath + "/talsara/" + rdID;
		RDUtil.checkingMakeDirectory(tempMrdPath);
		String configPath		= rp.getProperty("talsara.confpath");
		// By this point the working directory already exists, so deleteFiles is still needed after
		// this early return.
		if (configPath == null || configPath.equals("")) {
			errMsg		= "[Talsara] Check rd.properties : talsara.confpath key";
			return;
		}
		
		// doc no mode
		FileOutputStream doc_fos	= null;					
		DataOutputStream doc_dos	= null;
		String docPath				= null;
		
		if (isDocNo) {
			docPath = rp.getProperty("talsara.docpath");
			if (docPath != null && !docPath.equals("")) {
				// Canonical paths resolve ".." and links, so a docno such as "../x" that lands
				// outside docPath is rejected before any file is opened.
				if (!isInsideFolder(new File(docPath), new File(docPath, docNo + ".txt"))) {
					errMsg		= "[Talsara] Check request : docno parameter";
					return;
				}
				doc_fos = new FileOutputStream( docPath + "/" + docNo + ".txt");
				doc_dos = new DataOutputStream(doc_fos);
				if (debug)
					RdLog.Log("","", "[DEBUG TalsaraAgent] docpath= "+docPath + "/" + docNo + ".txt", 0);
			}
		}
				
		// The library reads this file, so the stream must be closed (done below) before the
		// MaMakeCode call.
		FileOutputStream fos			= new FileOutputStream(tempMrdPath + "/original.mtx"); 	
		DataOutputStream dos			= new DataOutputStream(fos);
		
		if (debug && isSaveUrl) {
			RdLog.Log("","", "[DEBUG TalsaraAgent] mrdUrl= "+mrdUrl, 0);
			RdLog.Log("","", "[DEBUG TalsaraAgent] width= "+width, 0);
			RdLog.Log("","", "[DEBUG TalsaraAgent] height= "+height, 0);
		}		
		
		byte[] tempDataBytes	= null;
		boolean isExistParam	= false;

		// For non-aiscript requests the param string is appended to the data file with a
		// "//PARAM//" prefix. The whole file is then read back, so tempDataBytes carries the param
		// after the data. This requires dataPath to have been set by saveFile or saveAsFile.
		if (param != null && !param.trim().equals("") && !isAiscript && !isAiscript25) {
			isExistParam		= true;
			FileWriter fw		= new FileWriter(dataPath, true);	
			BufferedWriter bw	= new BufferedWriter(fw);
			PrintWriter fout	= new PrintWriter(bw);
			String paramInfo	= "//PARAM//" + param;
			if (L.isUnicodeVersion()) paramInfo = new String(paramInfo.getBytes("UnicodeLittleUnmarked")); 
			fout.print(paramInfo);			
			fout.close();
			FileInputStream fis	= null;
			 
			try	{
				File dataFile		= new File(dataPath);
				tempDataBytes	= new byte[(int)dataFile.length()];
				if (dataFile.length() > 0) {
					fis = new FileInputStream(dataPath);
					int pos		= 0;
					int size	= 1;
					// Reads one byte per call. When pos reaches the end, size becomes 0, the next
					// read returns 0 and the loop ends.
					while ((size = fis.read(tempDataBytes, pos, size)) > 0) {
						pos			+= size;
						int temp	= tempDataBytes.length - pos;
						if (temp < 1) size = temp;
					}
				}
			}
			catch (Exception e)	{
				throw e;
			}
			finally	{
				if (fis != null) fis.close();
			}
		}
		else tempDataBytes = dataBytes;
		
		if (isPageMatrix) {
			int mrdKind;
			
			// The kind byte that starts each record: 3 for aiscript, 4 for aiscript25, 1 when the
			// record carries the mrd URL instead of the mrd bytes, and 0 otherwise.
			if (isAiscript)
				mrdKind = 3;			
			else if (isAiscript25)
				mrdKind = 4;			
			else if (isSaveUrl)
				mrdKind = 1;
			else
				mrdKind = 0;
		
			// In the Unicode build the delimiter, like the param marker below, is re-encoded as
			// UTF-16LE before being matched and written, so it lines up with data stored in that
			// form.
			String pageDelim = "//EOP//\n";
			if (L.isUnicodeVersion()) pageDelim = new String(pageDelim.getBytes("UnicodeLittleUnmarked")); 
			// Splits dataBytes rather than tempDataBytes, so each page gets the param appended
			// here once, not from the data file. Every page becomes its own full record that
			// repeats the mrd or its URL.
			BytesToken bt		= new BytesToken(dataBytes, pageDelim);
			byte[][] splitDataBytes = bt.getTokens();			
			String paramInfo = "";
			if (isExistParam)
				paramInfo = "//PARAM//" + param;			
			else 
				paramInfo = "";
			
			if (L.isUnicodeVersion()) paramInfo = new String(paramInfo.getBytes("UnicodeLittleUnmarked"));
			
			if (isSaveUrl) {
				byte[] mrdUrlBytes;
				if (L.isUnicodeVersion())
					mrdUrlBytes		= mrdUrl.getBytes("UnicodeLittleUnmarked");
				else
					mrdUrlBytes		= mrdUrl.getBytes();
				for (int i = 0; i < bt.countToken(); i++) {
					dos.writeByte(mrdKind);
					dos.writeInt(mrdUrlBytes.length);
					dos.write(mrdUrlBytes);
					// The length covers the three writes that follow: page bytes, param bytes and
					// delimiter bytes. For example, a 100-byte page with a 15-byte param and an
					// 8-byte delimiter is written as 123.
					dos.writeInt(splitDataBytes[i].length + paramInfo.getBytes().length + pageDelim.getBytes().length);
					dos.write(splitDataBytes[i]);
					dos.write(paramInfo.getBytes());
					dos.write(pageDelim.getBytes());
				}
				
				// The doc file gets a byte-for-byte copy of the same records, but only when
				// talsara.docpath was configured and the stream was opened.
				if (isDocNo && doc_dos != null) {
					for (int i = 0; i < bt.countToken(); i++) {
						doc_dos.writeByte(mrdKind);
						doc_dos.writeInt(mrdUrlBytes.length);
						doc_dos.write(mrdUrlBytes);
						doc_dos.writeInt(splitDataBytes[i].length + paramInfo.getBytes().length + pageDelim.getBytes().length);
						doc_dos.write(splitDataBytes[i]);
						doc_dos.write(paramInfo.getBytes());
						doc_dos.write(pageDelim.getBytes());
					}					
				}
			}
			else {
				for (int i = 0; i < bt.countToken(); i++) {
					dos.writeByte(mrdKind);
					dos.writeInt(mrdBytes.length);
					dos.write(mrdBytes);
					dos.writeInt(splitDataBytes[i].length + paramInfo.getBytes().length + pageDelim.getBytes().length);
					dos.write(splitDataBytes[i]);
					dos.write(paramInfo.getBytes());
					dos.write(pageDelim.getBytes());
				}
				
				if (isDocNo && doc_dos != null) {
					for (int i = 0; i < bt.countToken(); i++) {
						doc_dos.writeByte(mrdKind);
						doc_dos.writeInt(mrdBytes.length);
						doc_dos.write(mrdBytes);
						doc_dos.writeInt(splitDataBytes[i].length + paramInfo.getBytes().length + pageDelim.getBytes().length);
						doc_dos.write(splitDataBytes[i]);
						doc_dos.write(paramInfo.getBytes());
						doc_dos.write(pageDelim.getBytes());
					}					
				}
			}		
		}		
		else if (isSaveUrl) {
			byte[] mrdUrlBytes;
			if (L.isUnicodeVersion())
				mrdUrlBytes		= mrdUrl.getBytes("UnicodeLittleUnmarked");
			else
				mrdUrlBytes		= mrdUrl.getBytes();
			// Same kind codes as in page-matrix mode. One record holds the whole data, with the
			// param (if any) already inside tempDataBytes.
			if (isAiscript) 
				dos.writeByte(3);
			else if (isAiscript25)
				dos.writeByte(4);
			else
				dos.writeByte(1);
			dos.writeInt(mrdUrlBytes.length);
			dos.write(mrdUrlBytes);
			dos.writeInt(tempDataBytes.length);
			dos.write(tempDataBytes);

			if (isDocNo && doc_dos != null) {
				if (isAiscript) 
					doc_dos.writeByte(3);
				else if	(isAiscript25)
					doc_dos.writeByte(4);
				else
					doc_dos.writeByte(1);
				doc_dos.writeInt(mrdUrl.getBytes().length);
				doc_dos.write(mrdUrl.getBytes());
				doc_dos.writeInt(tempDataBytes.length);
				doc_dos.write(tempDataBytes);
			}
		}
		else {
			if (isAiscript)
				dos.writeByte(3);
			else if (isAiscript25)
				dos.writeByte(4);
			else
				dos.writeByte(0);
			dos.writeInt(mrdBytes.length);
			dos.write(mrdBytes);
			dos.writeInt(tempDataBytes.length);
			dos.write(tempDataBytes);
			
			if (isDocNo && doc_dos != null) {
				if (isAiscript) 
					doc_dos.writeByte(3);
				else if	(isAiscript25)
					doc_dos.writeByte(4);
				else
					doc_dos.writeByte(0);
				doc_dos.writeInt(mrdBytes.length);
				doc_dos.write(mrdBytes);
				doc_dos.writeInt(tempDataBytes.length);
				doc_dos.write(tempDataBytes);
			}
		}
				
		// Both streams are closed before the library opens the files. Only the DataOutputStream is
		// closed, which also closes the FileOutputStream beneath it.
		dos.close();
		if (isDocNo && doc_dos != null) {
			doc_dos.close();
		}
		
		MaMakeCode clMaMakeCode = new MaMakeCode();

		int iRet;
		// Page-matrix mode and multipage mode both use the multi-record call, with 2 and 1
		// respectively as the third argument. Otherwise the single-record call runs. All three
		// pass the same width, height and config path.
		if (isPageMatrix) {
			iRet = clMaMakeCode.insert2DCodeDataFileMulti(tempMrdPath + "/original.mtx",
											tempMrdPath + "/result.mtx",
											2,
											configPath,
											width,
											height);
			if (debug)	System.out.println("[DEBUG TalsaraAgent] insert2DCodeDataFileMulti() - iRet=" + iRet);
		}
		else if (isMultipage) {
			iRet = clMaMakeCode.insert2DCodeDataFileMulti(tempMrdPath + "/original.mtx",
											tempMrdPath + "/result.mtx",
											1,
											configPath,
											width,
											height);
			if (debug)	System.out.println("[DEBUG TalsaraAgent] insert2DCodeDataFileMulti() - iRet=" + iRet);
		}
		else {
			iRet = clMaMakeCode.insert2DCodeDataFile(tempMrdPath + "/original.mtx",
											tempMrdPath + "/result.mtx",
											1,
											configPath,
											width,
											height);	
			if (debug)	System.out.println("[DEBUG TalsaraAgent] insert2DCodeDataFile() - iRet=" + iRet);
		}
		
		
		// Any nonzero return code aborts. Each listed code gets its own message, and any other
		// code gets the generic failure message. The code number is always included in the text.
		if (iRet != 0) {
			if (iRet == 1331)
				errMsg	= "[Talsara] 라이센스 파일이 없습니다. 에러코드:[" + iRet + "]";
			else if (iRet == 1332)
				errMsg	= "[Talsara] 파일 열기 실패(read). 에러코드:[" + iRet + "]";
			else if (iRet == 1340)
				errMsg	= "[Talsara] 파일 열기 실패(write). 에러코드:[" + iRet + "]";
			else if (iRet == 1341)
				errMsg	= "[Talsara] 파일 저장 실패(write). 에러코드:[" + iRet + "]";
			else if (iRet == 4524)
				errMsg	= "[Talsara] 잘못된 라이센스 파일입니다. 에러코드:[" + iRet + "]";
			else if (iRet == 4531)
				errMsg	= "[Talsara] 소스 데이터 체크 실패. 에러코드:[" + iRet + "]";
			else if (iRet == 4602)
				errMsg	= "[Talsara] HTML 소스에 스크립트 포지션 마크가 없음. 에러코드:[" + iRet + "]";
			else if (iRet == 4603)
				errMsg	= "[Talsara] HTML 소스에 헤더 포지션 마크가 없음. 에러코드:[" + iRet + "]";
			else if (iRet == 4616)
				errMsg	= "[Talsara] HTML 소스에 HTML 종료 태그가 없음. 에러코드:[" + iRet + "]";
			else if (iRet == 4632)
				errMsg	= "[Talsara] 전자서명 실패. 에러코드:[" + iRet + "]";
			else if (iRet == 4637)
				errMsg	= "[Talsara] 바코드에 들어갈 수 없는 크기의 대량 데이터. 에러코드:[" + iRet + "]";
			else if (iRet == 4642)
				errMsg	= "[Talsara] 소스 데이터 체크 실패. 에러코드:[" + iRet + "]";
			else if (iRet == -451)
				errMsg	= "[Talsara] 증명발급 고객이 많은 관계로 잠시 후 재발급 받으시기 바랍니다. :[" + iRet + "]";			
			else
				errMsg	= "[Talsara] 바코드 데이터 생성에 실패하였습니다. 에러코드:[" + iRet + "]";

			return;
		}		

		File matrixFile	= new File(tempMrdPath + "/result.mtx");
		matrixBytes		= new byte[(int)matrixFile.length()];
		
		FileInputStream fis		= new FileInputStream(tempMrdPath + "/result.mtx");
		int pos					= 0;
		int size				= 10;

		// Reads up to 10 bytes per call and shrinks the request to what remains near the end. A
		// 25-byte file is read as 10, 10 and 5, then a 0-length read returns 0 and ends the loop.
		while ((size = fis.read(matrixBytes, pos, size)) > 0) {
			pos			+= size;
			int temp	= matrixBytes.length - pos;
			if (temp < 10) size = temp;			
		}
		fis.close();
	}
	
	/**
	 * The file goes into the rdID working directory. A name ending in ".mrd" sets mrdPath, and any
	 * other name sets dataPath, which getMatrix later appends the param to.
	 */
	void saveFile(byte[] data, String fileName) throws Exception
	{
		String reportAbsPath		= rp.getProperty("server.webpath") + "/" + rp.getProperty("server.mrdpath");
		String tempMrdPath		= reportAbsPath + "/talsara/" + rdID;
		RDUtil.checkingMakeDirectory(tempMrdPath);

		if (fileName.endsWith(".mrd")) mrdPath = tempMrdPath + "/" + fileName;
		else dataPath = tempMrdPath + "/" + fileName;

		FileOutputStream fos 			= new FileOutputStream(tempMrdPath + "/" + fileName);
		fos.write(data);
		fos.close();
	}

	/**
	 * Converts the source at path into an mrd plus a data file in the working directory. The
	 * generator is RdFileGenarator for service type 12 and the SAP variant for 16. Both files are
	 * then loaded into mrdBytes and dataBytes for getMatrix. It returns false after writeError
	 * when the conversion reports failure.
	 */
	boolean saveAsFile(String path) throws Exception
	{
		String reportAbsPath	= rp.getProperty("server.webpath") + "/" + rp.getProperty("server.mrdpath");
		String tempMrdPath		= reportAbsPath + "/talsara/" + rdID;	
		RDUtil.checkingMakeDirectory(tempMrdPath);
		mrdPath		= tempMrdPath + File.separator + conversionMrdName;
		dataPath	= tempMrdPath + File.separator + dataName;
		RdFileGenarator mrd = null;
		try {
			boolean ret = false;
			RdFileLogger logger = RdLogManager.getInstance().getCertLog();
			if (realServiceType == 12) {	// others
				mrd = new RdFileGenarator(null, path, tempMrdPath, "", logger, param);
			} else if (realServiceType ==16) { //sap
				mrd = new RdFileGenaratorSap(path, tempMrdPath, "", logger, param, false);
			}
			// In page-matrix mode the generator is also given the pageMatrix parameter.
			if (isPageMatrix) ret = mrd._GenDataFileForMatrix(conversionMrdName, dataName, pageMatrix);
			else ret = mrd._GenDataFile(conversionMrdName, dataName);
			if (!ret){
				writeError("파일접속문서로의 변환에 실패 하였습니다.");
				return false;
			}
			mrd.closeFile();
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if (mrd != null)
				mrd.closeFile();
		}
		
		FileInputStream fis = null;
		try	{
			File mrdFile	= new File(mrdPath);
			mrdBytes			= new byte[(int)mrdFile.length()];
			fis = new FileInputStream(mrdPath);
			int pos		= 0;
			// Starting at min(10, length) means an empty or short mrd never asks for more bytes
			// than the array holds. A 0-byte file ends the loop at once.
			int size	= Math.min(10, mrdBytes.length);
			while ((size = fis.read(mrdBytes, pos, size)) > 0) {
				pos			+= size;
				int temp	= mrdBytes.length - pos;
				if (temp < 10) size = temp;
			}
		}
		catch (Exception e)	{
			throw e;
		}
		finally	{
			if (fis != null) fis.close();
		}
		
		fis = null;
		try	{
			File dataFile	= new File(dataPath);
			dataBytes		= new byte[(int)dataFile.length()];
			// Only a non-empty data file is opened. An empty one leaves dataBytes as a zero-length
			// array.
			if (dataFile.length() > 0) {
			  fis = new FileInputStream (dataPath);
			  int pos			= 0;
			  int size		= 1;
			  while ((size = fis.read(dataBytes, pos, size)) > 0) {
			    pos += size;
			    int temp = dataBytes.length - pos;
			    if (temp < 1) size = temp;
			  }
			}
		}
		catch (Exception e)	{
			throw e;
		}
		finally	{
			if (fis != null) fis.close();
		}
		
		return true;
	}
	
	/**
	 * Returns true only when target's canonical path lies under base's.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException
	{
		String basePath		= base.getCanonicalPath();
		String targetPath	= target.getCanonicalPath();
		// The trailing separator keeps a sibling with the same prefix from matching: base "/docs"
		// becomes "/docs/", so "/docs2/a.txt" is rejected while "/docs/a.txt" is accepted.
		if (!basePath.endsWith(File.separator)) basePath += File.separator;
		return targetPath.startsWith(basePath);
	}
	
	// doc no mode: files are written later in getMatrix
	void saveFilesByDocNo(byte[] mrd, byte[] data) throws Exception 
	{
		isDocNo = true;
	}
	
	// backup mrd file
	void backUpMrd(byte[] data, String mrdName) throws Exception 
	{ 
		String reportAbsPath		= rp.getProperty("server.webpath") + "/" + rp.getProperty("server.mrdpath");
		// The directory is named after mrdName with its last four characters dropped, so
		// "report.mrd" is stored under talsara/report/. A name shorter than four characters makes
		// substring throw.
		String tempMrdPath		= reportAbsPath + "/talsara/" + mrdName.substring(0, mrdName.length() - 4);
		RDUtil.checkingMakeDirectory(tempMrdPath);
		// mrdUrl is replaced with an http URL built from server.serverip that points at the copy
		// written below. This lets later requests refer to the mrd by URL.
		String tempMrdUrl		= "http://" + rp.getProperty("server.serverip") + "/" + rp.getProperty("server.mrdpath") + "/talsara/" + mrdName.substring(0, mrdName.length() - 4);

		mrdUrl		= tempMrdUrl + "/" + mrdName;

		FileOutputStream fos 			= new FileOutputStream(tempMrdPath + "/" + mrdName);
		fos.write(data);
		fos.close();
	}

	/**
	 * Removes the files directly inside the rdID directory and then the directory itself. Any
	 * exception, including the one raised when the directory does not exist and list() returns
	 * null, is logged at level 2 and not rethrown.
	 */
	void deleteFiles()
	{
		try {
			String reportAbsPath		= rp.getProperty("server.webpath") + "/" + rp.getProperty("server.mrdpath");
			String tempMrdPath		= reportAbsPath + "/talsara/" + rdID;
			File	tempDir		= new File(tempMrdPath);
			String[] files		= tempDir.list();
			
			// Deletion is one level deep. A subdirectory that still holds files is not removed,
			// and then neither is the working directory.
			for (int i = 0; i < files.length; i++) {
				File tempFile		= new File(tempMrdPath + "/" + files[i]);
				tempFile.delete();
			}
			tempDir.delete();

		}
		catch (Exception e) { RdLog.Log(getClass ().getName(), "deleteFiles", e, 2) ; }
	}
}
