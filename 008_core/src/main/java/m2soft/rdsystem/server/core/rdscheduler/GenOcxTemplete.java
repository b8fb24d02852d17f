/*
 * Writes an HTML page to scParam.abstmpocxhtmname whose onLoad script opens the report in the
 * Rdviewer control, passing the report file and an optional data file (as download.jsp links when
 * possible) plus extra viewer options. execute() first rewrites the report and data paths under
 * the web directories, then writeOcxTemplete() reads those rewritten fields to build the FileOpen
 * call. If setUploadFilePaths() was called before execute(), the given files are then packed into
 * a DMItem and uploaded through the schedule server. Any failure is logged and not passed on to
 * the caller.
 */
package m2soft.rdsystem.server.core.rdscheduler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import m2soft.rdsystem.server.core.install.Message;
import m2soft.rdsystem.server.core.rddbagent.AgentProcess;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;
import m2soft.rdsystem.server.core.rddbagent.util.RdPropertyManager;
import m2soft.rdsystem.server.dm.client.DMImageStorage;
import m2soft.rdsystem.server.dm.client.DMItem;
import m2soft.rdsystem.server.log.l.RdLog;

/**
 * 템플릿을 이용한 바이너리 미리보기파일을 생성한다.
 */
class GenOcxTemplete {

	private String mrdfilePath; // Mrd 파일명
	private String datafilePath; // Data 파일명
	private StringBuffer paramString;
	private ScheduleParam scParam;
	/**
	 * These upload fields are only set by setUploadFilePaths(), and execute() reads them only when
	 * isDmserverPush is true.
	 */
	private String mrdpath, txtpath, htmpath, id, subdir, pureFilename;
	private boolean isDmserverPush = false;
	
	private DMImageStorage dmimages = null;

	public GenOcxTemplete(ScheduleParam scParam,
			StringBuffer paramString) {
		this.scParam = scParam;
		this.paramString = paramString;
	}

	public void execute() {
		mrdfilePath = scParam.reportfilename;
		datafilePath = scParam.tmpdatapath1;

		String ocxdirpath = "";
		try {
			// The parent directory of the page is created first, so the FileOutputStream in
			// writeOcxTemplete() can open the file.
			int ocxdirinx = scParam.abstmpocxhtmname.lastIndexOf('/');
			if (ocxdirinx != -1) {
				ocxdirpath = scParam.abstmpocxhtmname.substring(0, ocxdirinx);
				RDUtil.checkingMakeDirectory(ocxdirpath);
			}
			if (mrdfilePath != null) {
				// Only the part from the last '/' on is kept and placed under webmrdPath; a bare
				// name such as "a.mrd" becomes webmrdPath + "/a.mrd".
				int index = mrdfilePath.lastIndexOf('/');
				if (index < 0) {
					mrdfilePath = scParam.webmrdPath + "/" + mrdfilePath;
				} else {
					mrdfilePath = scParam.webmrdPath + "/"
							+ mrdfilePath.substring(index);
				}
			}

			if (datafilePath != null) {
				int index = datafilePath.lastIndexOf('/');
				// For docservicetype 4, the data file sits beside the report under webmrdPath
				// instead of webmrdDataPath.
				if (scParam.docservicetype != 4) {
					if (index < 0) {
						datafilePath = scParam.webmrdDataPath + "/"
								+ datafilePath;
					} else {
						datafilePath = scParam.webmrdDataPath + "/"
								+ datafilePath.substring(index);
					}
				} else {
					if (index < 0) {
						datafilePath = scParam.webmrdPath + "/" + datafilePath;
					} else {
						datafilePath = scParam.webmrdPath + "/"
								+ datafilePath.substring(index);
					}
				}
			}

			// This must run after the path rewriting above, since it writes mrdfilePath and
			// datafilePath into the page.
			writeOcxTemplete();
			
			// DM 서버로 전송
			if (isDmserverPush) {
				File mrd = new File(mrdpath);
				File txt = new File(txtpath);
				File html = new File(htmpath);

				DMItem item = new DMItem(id, subdir, pureFilename, mrd, txt,
						html);

				if (dmimages != null) { // 이미지 저장소가 있을 때만 set한다.
					item.setDMImageStorage(dmimages);
				}

				AgentProcess.getScheduleServer().uploadDMItem(item);
			}

		} catch (Exception e) {
			// Exceptions from writing the page or uploading end here, so execute() returns
			// normally either way.
			RdLog.Log(this.getClass().getName(), "GenOcxTemplete", e, 0);
		}
	}

	/**
	 * Writes the page line by line; any error is rethrown to execute() after the writer is closed.
	 */
	private void writeOcxTemplete() throws Exception {

		BufferedWriter fos = null;
		try {
			File ocxhtmfile = new File(scParam.abstmpocxhtmname);
			if (!ocxhtmfile.exists()) {
				ocxhtmfile.createNewFile();
			}
			// no charset chosen (server.userdefinecharset): the server's own, as RdMail does
			String charset = Message.getUserCharset();
			if (charset == null || charset.equals(""))
				charset = Message.get("RDUtil_CharSet");
			fos = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ocxhtmfile), charset));

			// A null content type falls back to a message text; it goes into the meta tag
			// unchanged.
			String contentType = Message.getcontentType();
			if (contentType == null)
				contentType = Message.get("RDCacheAgent_tableList_01");
			// UTF-8일 때 BOM을 쓴다.
			if(charset.toLowerCase().equals("utf-8")) fos.write(0xFEFF);
			fos.write("<html>");
			fos.newLine();
			fos.write("<head><meta http-equiv=\"Content-type\" content=\""
					+ contentType + "\"><title>" + scParam.scname
					+ "</title>");
			fos.newLine();
			fos.write("</head>");
			fos.newLine();
			fos
					.write("<body leftmargin=1px rightMargin=1px topmargin=1 marginwidth=1 marginheight=1 onLoad=\"javascript:rdOpen()\" style=\"overflow-x:hidden;overflow-y:hidden\">");
			fos.newLine();
			

			RdProperties rp = RdPropertyManager.getInstance();
			String xpos = rp.getProperty("file.xpos",null);
			String ypos = rp.getProperty("file.ypos",null);
			String cabpath = rp.getProperty("server.cabpath","");
			String datapath = rp.getProperty("server.datapath","");
			fos.write("<script src=\"" + cabpath + "/rdviewer.js\"></script>");
			fos.newLine();
			fos
					.write("<SCRIPT LANGUAGE = JavaScript>");
			fos.newLine();
			fos.write("function rdOpen() {");
			fos.newLine();
			fos.write("Rdviewer.SetBackgroundColor(255,255,255);");
			fos.newLine();
			fos.write("Rdviewer.AutoAdjust=0;");
			fos.newLine();
			// Each comma-separated entry becomes its own DisableToolbar call, written as is; "1,3"
			// gives DisableToolbar(1); and DisableToolbar(3);.
			if (scParam.schedule_disabletoolbar != null && !scParam.schedule_disabletoolbar.equals("")) {
				StringTokenizer tokens = new StringTokenizer(
						scParam.schedule_disabletoolbar, ",");
				while (tokens.hasMoreElements()) {
					fos.write("Rdviewer.DisableToolbar("
							+ (String) tokens.nextElement() + ");");
					fos.newLine();
				}
			}
			// The license call is emitted only when the message language is "japanese".
			if (Message.getLanguage().equals("japanese")) {
				fos.write("Rdviewer.ApplyLicense (\""+ cabpath +"/rdagent.jsp\");");
				fos.newLine();
			}
			fos.write("Rdviewer.FileOpen(\"");
			int i = -1;
			String mrd_download_url = "";
			// With the default empty server.datapath, lastIndexOf("") returns the string's length,
			// not -1, so this branch is still taken.
			if (( i = scParam.webmrdDataPath.lastIndexOf(datapath)) != -1) {

				if (scParam.docservicetype == 4) {
					mrd_download_url = scParam.reportfilename;
				} else {
					mrd_download_url = scParam.webabspath + "/"
							+ scParam.webmrdDataPath.substring(i) + "/"
							+ scParam.reportfilename;
				}

				// The URL is cut to start at the datapath segment, so download.jsp receives a path
				// relative to it.
				int inx = mrd_download_url.lastIndexOf(datapath);
				if (inx != -1)
					mrd_download_url = mrd_download_url.substring(inx);

				if(scParam.wasencoding)
					mrd_download_url = cabpath
					+ "/download.jsp?sh=1&filename="
					+ URLEncoder.encode(mrd_download_url);
				else
					mrd_download_url = cabpath
					+ "/download.jsp?sh=1&filename="+ mrd_download_url;

			}

			// When no download URL was built, the rewritten local report path is used as the first
			// FileOpen argument.
			if (mrd_download_url.equals(""))
				fos.write(mrdfilePath);
			else
				fos.write(mrd_download_url);

			fos.write("\"");

			fos.write(",");

			// The data file becomes the viewer's /rfn option; position options are added only when
			// both file.xpos and file.ypos are set, and paramString is appended as given.
			if (datafilePath != null) {
				fos.write("\"");
				int inx = datafilePath.indexOf(datapath);
				if (inx != -1) {
					datafilePath = datafilePath.substring(inx);
					if(scParam.wasencoding)
						fos.write("/rfn ["
							+ cabpath
							+ "/download.jsp?sh=1&filename="
							+ URLEncoder.encode(datafilePath) + "] ");
					else 
						fos.write("/rfn ["
								+ cabpath
								+ "/download.jsp?sh=1&filename="
								+ datafilePath + "] ");
					
				} else
					fos.write("/rfn [" + datafilePath + "] ");

				if (xpos != null && ypos != null) {

					fos.write("/rpxpos [" + xpos + "] /rpypos [" + ypos + "] ");
				}
				if(paramString.length()>0)
					fos.write(paramString.toString());
				fos.write("\"");

			} else {
				// Without a data file, FileOpen gets an empty string as its second argument.
				fos.write("\"\"");
			}
			fos.write(");");
			fos.newLine();

			fos.write("}");
			fos.newLine();
			fos.write("</SCRIPT>");
			fos.newLine();
			fos.write("</body>");
			fos.newLine();
			fos.write("</html>");
			fos.newLine();

			fos.flush();
			fos.close();
		} catch (Exception e) {
			throw e;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception d) {
				}
			}
		}
	}

	/**
	 * This must be called before execute() so that the upload happens; it only stores the values
	 * and turns on isDmserverPush.
	 */
	public void setUploadFilePaths(String id, String subdir, String pureFilename, String mrdpath,
			String txtpath, String htmpath, DMImageStorage dmimages) {
		this.id = id;
		this.subdir = subdir;
		this.pureFilename = pureFilename;
		
		this.mrdpath = mrdpath;
		this.txtpath = txtpath;
		this.htmpath = htmpath;
		this.dmimages = dmimages;
		
		isDmserverPush = true;
	}

}
