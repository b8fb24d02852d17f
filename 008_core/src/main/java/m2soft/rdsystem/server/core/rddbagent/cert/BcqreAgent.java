/*
 * Handles the file side of BCQRE requests for CertAgent. Each request's mrd, data and matrix files
 * live in a folder named by rdID, and saveFile and saveAsFile set the inherited mrdPath, dataPath
 * and matrixPath to it. saveAsFile also converts a source into mrd and data files and loads their
 * bytes. deleteFiles removes that folder afterwards. getMatrix here only sets errMsg, pointing to
 * the daemon setting.
 */
package m2soft.rdsystem.server.core.rddbagent.cert;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RdFileGenarator;
import m2soft.rdsystem.server.core.rddbagent.rdfile.RdFileGenaratorSap;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;
import m2soft.rdsystem.server.logger.RdLogManager;

/**
 * Cert agent for BCQRE 2D barcodes (opcodes 170/171). It keeps the mrd, data and matrix files of
 * one request under &lt;server.webpath&gt;/&lt;server.mrdpath&gt;/bcqre/&lt;rdID&gt;. The matrix
 * itself is made by the EPS server (ExtendBcqreAgent, bcqre.isDaemon=true); an in-process BCQRE
 * engine is not part of this server, so without the daemon getMatrix reports that.
 */
public class BcqreAgent extends CertAgent {

	public BcqreAgent(RDOutputStream out, RDHttpResponse response, RDHttpRequest request, boolean iencoding, boolean oencoding) {
		super(out, response, request, iencoding, oencoding);
	}

	/**
	 * Joins server.webpath, server.mrdpath, "bcqre" and the name with slashes; webpath /web,
	 * mrdpath mrd and name R1 give /web/mrd/bcqre/R1.
	 */
	String workPath(String name) {
		return rp.getProperty("server.webpath") + "/" + rp.getProperty("server.mrdpath") + "/bcqre/" + name;
	}

	void getMatrix() throws Exception {
		errMsg = "[BCQRE] No BCQRE engine in this server: set bcqre.isDaemon=true to use the EPS server";
	}

	void saveFile(byte[] data, String fileName) throws Exception {
		String dir = workPath(rdID);
		RDUtil.checkingMakeDirectory(dir);
		// A name ending in .mrd is kept as the form and any other as the data; the matrix path
		// comes from mrdName, not fileName, so mrdName a.mrd gives a.mtx.
		if (fileName.endsWith(".mrd")) mrdPath = dir + "/" + fileName;
		else dataPath = dir + "/" + fileName;
		matrixPath = dir + "/" + RDUtil.replace(mrdName, ".mrd", ".mtx");
		write(dir + "/" + fileName, data);
	}

	boolean saveAsFile(String path) throws Exception {
		String dir = workPath(rdID);
		RDUtil.checkingMakeDirectory(dir);
		mrdPath = dir + "/" + conversionMrdName;
		dataPath = dir + "/" + dataName;
		matrixPath = dir + "/" + RDUtil.replace(mrdName, ".mrd", ".mtx");
		RdFileGenarator mrd = null;
		try {
			// Service type 16 uses the SAP generator; every other type uses the general one.
			if (realServiceType == 16)
				mrd = new RdFileGenaratorSap(path, dir, "", RdLogManager.getInstance().getCertLog(), param, false);
			else
				mrd = new RdFileGenarator(null, path, dir, "", RdLogManager.getInstance().getCertLog(), param);
			if (!mrd._GenDataFile(conversionMrdName, dataName)) {
				writeError("파일접속문서로의 변환에 실패 하였습니다.");
				return false;
			}
		} finally {
			// The generator is closed even when conversion fails or throws, before its files are
			// read back.
			if (mrd != null) mrd.closeFile();
		}
		// Reads back the files written under conversionMrdName and dataName, the same paths set
		// above.
		mrdBytes = Files.readAllBytes(new File(mrdPath).toPath());
		dataBytes = Files.readAllBytes(new File(dataPath).toPath());
		return true;
	}

	void backUpMrd(byte[] data, String fileName) throws Exception {
		// Drops the four-character extension, so form.mrd gives the folder form; a name shorter
		// than four characters throws.
		String name = fileName.substring(0, fileName.length() - 4);
		String dir = workPath(name);
		RDUtil.checkingMakeDirectory(dir);
		// The URL mirrors the folder layout under server.mrdpath, with server.serverip as host.
		mrdUrl = "http://" + rp.getProperty("server.serverip") + "/" + rp.getProperty("server.mrdpath") + "/bcqre/" + name + "/" + fileName;
		write(dir + "/" + fileName, data);
	}

	/** Keeps the mrd and data under bcqre.docpath as &lt;docno&gt;.mrd and &lt;docno&gt;.txt. */
	void saveFilesByDocNo(byte[] mrdData, byte[] data) throws Exception {
		String docPath = rp.getProperty("bcqre.docpath", "");
		// An unset bcqre.docpath turns this off without error.
		if (docPath.equals("")) return;
		File mrd = new File(docPath, docNo + ".mrd");
		// Writes nothing unless isInsideDir accepts the resolved mrd path against docPath; the txt
		// file uses the same folder and docNo.
		if (!isInsideDir(docPath, mrd.getPath())) return;
		write(mrd.getPath(), mrdData);
		// The data is optional; null data writes only the mrd.
		if (data != null) write(new File(docPath, docNo + ".txt").getPath(), data);
	}

	void deleteFiles() {
		try {
			File dir = new File(workPath(rdID));
			String[] files = dir.list();
			// list() gives null for a missing or unreadable folder, which the guard allows; only
			// entries directly inside are deleted before the folder.
			for (int i = 0; files != null && i < files.length; i++) new File(dir, files[i]).delete();
			dir.delete();
		} catch (Exception e) {
			// Failures are logged and not passed to the caller.
			RdLog.Log(getClass().getName(), "deleteFiles", e, 2);
		}
	}

	private static void write(String path, byte[] data) throws Exception {
		// Creates the file or overwrites an existing one.
		FileOutputStream fos = new FileOutputStream(path);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}
}
