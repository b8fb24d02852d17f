/*
 * Downloads replacement program files from an HTTP update host into the process's working
 * directory while a progress dialog is shown. startDownload first reads the DOWNLOAD_URL response
 * and returns false if that request fails. It then fetches the total byte count and the
 * '|'-separated file list, opens the dialog on its own thread, and runs update() on the calling
 * thread. update() backs up each existing target as ".bak", downloads it through fileCopy, and
 * restores the backup if that copy fails. The url/con/in fields are shared by the two list
 * readers, and downFileSize accumulates across files so the progress percentage covers the whole
 * batch.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import m2soft.rdsystem.manager4.menu.submenu.dialog.ModalDialog;

public class RdManagerUpgrade extends JPanel implements ActionListener {
	private static final long serialVersionUID = 4961762724625639582L;
	/**
	 * When true, exceptions caught in startDownload and fileCopy are printed; most other handlers
	 * ignore this flag.
	 */
	public static boolean debug = false;

	private JFrame parentFrame;
	/** The update host: system property rdmanager.updateurl, else the maker's. */
	static final String UPDATE_URL = System.getProperty("rdmanager.updateurl", "http://updates.example/report/RDServerUpdate");
	/**
	 * These are built once from UPDATE_URL when the class loads, but they are public and not
	 * final, so other code may repoint any of them before startDownload runs.
	 */
	public static String DOWNLOAD_URL = UPDATE_URL + "/ClientCreateFileList.asp";
	public static String FILESIZE_URL = UPDATE_URL + "/ClientFileSize.txt";
	public static String FILELIST_URL = UPDATE_URL + "/ClientFileList.txt";
	/**
	 * Base onto which each list entry's path, from its last "/RDServer" onward, is appended to
	 * form the download address.
	 */
	public static String SMARTUPDATE_URL = UPDATE_URL + "/UpdateFiles";
	private ModalDialog modalDialog;
	private ModalDialog onlyManagerModalDialog;
	/**
	 * Holds every line of the file-list response joined with no separator, so the '|' tokens may
	 * span lines; it is reset at the start of each run.
	 */
	private String clientFileList = "";
	/**
	 * Target folder for downloads: the working directory written with forward slashes.
	 */
	private String absolutePath = "";
	private boolean updateComplete = false;
	private boolean isOnlyManagerUpdate = false; 
	/**
	 * totalFileSize is the server-reported byte total, and downFileSize is the sum of files
	 * finished in this run; progress is computed from both.
	 */
	private long totalFileSize = 0;
	private long downFileSize = 0;
	private long downProcessFileSize = 0;
	
	/**
	 * Shared by initTotalFileSize and initClientFileList; initPathAndFileSize closes `in` after
	 * each one.
	 */
	private URL url = null;
	private URLConnection con = null;
	private BufferedReader in = null;
	private BufferedInputStream bufin = null;
	
	/**
	 * 생성자
	 */
	public RdManagerUpgrade(JFrame parentFrame) {
		this.parentFrame = parentFrame;
	}

	/**
	 * 업그레이드를 수행(진행 다이얼로그 표시, 파일 다운로드 및 교체)
	 */
	public boolean startDownload(boolean isOnlyManagerUpgrade) {
		// Any failure to reach or read DOWNLOAD_URL ends the run with false before any dialog is
		// created or any file is touched.
		try {
			showUrl();
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
			return false;
		}

		// 초기화를 수행
		initPathAndFileSize();

		// 업그레이드 진행 창 표시
		try {
			// The mode must be stored before update(), because update() and fileCopy pick which
			// dialog to drive from this field.
			isOnlyManagerUpdate = isOnlyManagerUpgrade;
			if (isOnlyManagerUpgrade) {
				showOnlyManagerDownloadDialog();
			} else {
				showDownloadDialog();
			}
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
			return false;
		}

		// 다운로드 및 설치 실행
		update();

		// Closes whichever of the two dialogs this run created.
		if (isOnlyManagerUpdate) {
			onlyManagerModalDialog.hide();
		} else {
			modalDialog.hide();
		}

		return getUpdateComplete();
	}	
	
	/**
	 * Reads the whole DOWNLOAD_URL response line by line; the response is only used to confirm the
	 * host answers.
	 */
	private void showUrl() throws Exception{		
		String temp = "";
		StringBuffer retbuf = new StringBuffer();
		   
		URL dataUrl = new URL(DOWNLOAD_URL);
		URLConnection dataCon = dataUrl.openConnection();
		DataInputStream in = new DataInputStream(dataCon.getInputStream());
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));

		try {
			while((temp = reader.readLine()) != null){
				retbuf.append(temp.trim());
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * 다운로드 다이얼로그를 띄움
	 * 
	 * @throws Exception
	 */
	private void showOnlyManagerDownloadDialog() throws Exception {
		onlyManagerModalDialog = new ModalDialog(parentFrame); // 업그레이드 진행 다이얼로그를 생성
		onlyManagerModalDialog.setOnlyManagerUpgradeModalDialog(parentFrame, "RDServer manager upgrade", "RDServer manager upgrade", 430, 150); // 업그레이드 진행 다이얼로그를 설정
		
		// 생성한 모달다이얼로그를 스레드로 띄움
		Thread threadModalDialog = new Thread() {
			public void run() {
				onlyManagerModalDialog.setVisible(true);
			}
		};
		threadModalDialog.start();
	}

	private void showDownloadDialog() throws Exception {
		modalDialog = new ModalDialog(parentFrame); // 업그레이드 진행 다이얼로그를 생성
		modalDialog.setUpgradeModalDialog(parentFrame, "RDServer manager upgrade", "RDServer manager upgrade", 430, 150); // 업그레이드 진행 다이얼로그를 설정
		
		// 생성한 모달다이얼로그를 스레드로 띄움
		Thread threadModalDialog = new Thread() {
			public void run() {
				modalDialog.setVisible(true);
			}
		};
		threadModalDialog.start();
	}

	/**
	 * 초기화데이터를 설정함.
	 * 
	 */
	private void initPathAndFileSize() {
		// Resetting is required because setClientFileList appends; without it a second run would
		// repeat every entry.
		this.clientFileList = "";
		setDownFileSize(0);

		// An empty-path File resolves to the process working directory; backslashes become '/' so
		// later joins with "/" stay consistent.
		File file = new File("");
		setAbsolutePath(file.getAbsolutePath().replace('\\', '/'));

		// 웹에서 토탈 파일 사이즈를 가져옴.
		try {
			// If the size cannot be read, totalFileSize keeps its previous value (0 on a first
			// run), and fileCopy then reports 0% until the final 100.
			initTotalFileSize();
		} catch (Exception e) {
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			url = null;
			con = null;
		}

		try {
			initClientFileList();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			url = null;
		}
	}

	/**
	 * 웹으로 부터 전체 파일의 사이즈를 가져옴
	 * 
	 * @throws Exception
	 */
	private void initTotalFileSize() throws Exception {
		// Each line is parsed as a long and the last line wins; text that does not parse as a long
		// throws NumberFormatException, which the caller ignores.
		url = new URL(FILESIZE_URL);
		con = url.openConnection();
		in = new BufferedReader(new InputStreamReader(con.getInputStream()));

		String line = "";
		while ((line = in.readLine()) != null) {
			setTotalFileSize(Long.parseLong(line.substring(0, line.length())));
		}
	}

	/**
	 * 웹서버로 부터 파일 리스트를 가져옴.
	 * 
	 * @throws Exception
	 */
	private void initClientFileList() throws Exception {
		url = new URL(FILELIST_URL); // 파일리스트 받을 주소
		con = url.openConnection();
		in = new BufferedReader(new InputStreamReader(con.getInputStream()));

		String line = "";
		while ((line = in.readLine()) != null) {
			setClientFileList(line);
		}
	}

	private void update() {
		// Example: the entry "x/RDServer/lib/a.jar" gives sour = SMARTUPDATE_URL +
		// "/RDServer/lib/a.jar" and dest = absolutePath + "/a.jar". An entry without "/RDServer"
		// makes substring throw, and that exception leaves update().
		StringTokenizer files = new StringTokenizer(getClientFileList(), "|");
		boolean copied = true;

		// Stops at the first failed copy; files already replaced earlier in the loop stay
		// replaced.
		while (copied && files.hasMoreTokens()) {
			String temp = files.nextToken();
			temp = temp.substring(temp.lastIndexOf("/RDServer"), temp.length());
			String sour = SMARTUPDATE_URL + temp;
			// Only the last path segment is kept, so entries from different server folders all
			// land directly in the working directory.
			String dest = getAbsolutePath() + "/" + sour.substring(sour.lastIndexOf("/") + 1, sour.length());
			File file = new File(dest);
			// The current file is renamed to ".bak" before downloading so that a failed copy can
			// be rolled back.
			if (file.exists() == true) {
				File backupFile = new File(dest + ".bak");
				file.renameTo(backupFile);
			}

			if (isOnlyManagerUpdate()) {
				onlyManagerModalDialog.setTextOnlyManagerDownloadFileName(dest);
			} else {
				modalDialog.setTextDownloadFileName(dest);
			}
			
			copied = fileCopy(sour, dest);
			// On failure, the partially written file is deleted and the backup is renamed back
			// into place.
			if (!copied) {
				File backupFile = new File(dest + ".bak");
				if (backupFile.exists()) {
					file.delete();
					backupFile.renameTo(file);
				}
			}
		}

		// Success requires every copy to succeed; an empty list also counts as success.
		setUpdateComplete(copied);
		
		if (isOnlyManagerUpdate()) {
			onlyManagerModalDialog.setValueOnlyManagerUpdateProgressBar(100); 
		} else {		
			modalDialog.setValueUpdateProgressBar(100);
		}
		
		try {
			// The one-second pause keeps the 100% bar visible before startDownload hides the
			// dialog.
			Thread.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean fileCopy(String sour, String dest) {
		URL sourceUrl = null;
		InputStream in = null;
		FileOutputStream out = null;

		try {
			// The bar is reset to 1 at the start of each file, then climbs to the overall
			// percentage as chunks arrive.
			if (isOnlyManagerUpdate()) {
				onlyManagerModalDialog.setValueOnlyManagerUpdateProgressBar(1);
			} else {
				modalDialog.setValueUpdateProgressBar(1);
			}

			//sour은 업데이트 되어야할 파일이 저장된 경로
			//dest는 현재 수행되고 있는 RDServer 프로그램의 폴더 경로
			File destFile = new File(dest);
			sourceUrl = new URL(sour);
			in = sourceUrl.openStream();
			out = new FileOutputStream(dest);

			byte[] buff = new byte[1024];

			int bytesRead;
			int beforePer = 0;
			
			// After each chunk of up to 1024 bytes, the data is flushed so destFile.length()
			// reflects what has been written. The 10 ms sleep per chunk means a 1 MB file (1024
			// chunks) takes at least about ten seconds.
			while ((bytesRead = in.read(buff)) != -1) {
				out.write(buff, 0, bytesRead);
                out.flush();

				setDownProcessFileSize(destFile.length());
                try {
        			Thread.sleep(10);
        		} catch (Exception e) {
        			e.printStackTrace();
        		}

				// The percentage is the finished files' bytes plus the current file's length,
				// divided by the total. Example: total 2000, finished 500, current 500 gives 50. A
				// total of 0 yields 0, which avoids division by zero. The bar changes only when
				// the value changes and lies in 1..100.
				int percent = getTotalFileSize() > 0 ? (int) ((getDownFileSize() + destFile.length()) * 100 / getTotalFileSize()) : 0; //진행률 계산
				if (beforePer != percent) {
					if (((percent >= 1) && (percent <= 100))) {//진행률 적정성 판단						
						beforePer = percent;
						if (isOnlyManagerUpdate()) {
							onlyManagerModalDialog.setValueOnlyManagerUpdateProgressBar(percent);
						} else {
							modalDialog.setValueUpdateProgressBar(percent);
						}						
					}
				}
			}
			// Adds this file's final size so the next file's percentage starts from the running
			// total.
			setDownFileSize(getDownFileSize()+destFile.length());
		} catch (Exception e) {
			if (debug) e.printStackTrace();
			return false;
		} finally {
			// If a stream was never opened it is null; the resulting NullPointerException is
			// caught and ignored here.
			try {
				in.close();
				out.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	private boolean isOnlyManagerUpdate() {
		return isOnlyManagerUpdate;
	}

	private void setUpdateComplete(boolean updateComplete) {
		this.updateComplete = updateComplete;
	}

	public boolean getUpdateComplete() {
		return updateComplete;
	}

	public void setTotalFileSize(long totalFileSize) {
		this.totalFileSize = totalFileSize;
	}

	public long getTotalFileSize() {
		return totalFileSize;
	}

	public void setDownProcessFileSize(long downProcessFileSize) {
		this.downProcessFileSize = downProcessFileSize;
	}

	public long getDownProcessFileSize() {
		return downProcessFileSize;
	}

	public void setDownFileSize(long downFileSize) {
		this.downFileSize = downFileSize;
	}

	public long getDownFileSize() {
		return downFileSize;
	}

	/**
	 * Appends rather than replaces, so a multi-line list response is joined into one string.
	 */
	private void setClientFileList(String clientFileList) {
		this.clientFileList = this.clientFileList + clientFileList;
	}

	private String getClientFileList() {
		return clientFileList;
	}

	private void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	private String getAbsolutePath() {
		return absolutePath;
	}

	/**
	 * Standalone harness: shows a centred 900x700 frame with an "update" button that runs a
	 * manager-only upgrade.
	 */
	public static void main(String[] args) {
		mainFrame = new JFrame("RDServer Manager");
		mainFrame.setSize(900, 700);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = mainFrame.getSize();

		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;

		mainFrame.setLocation(((screenSize.width - frameSize.width) / 2), ((screenSize.height - frameSize.height) / 2));
		mainFrame.setVisible(true);

		managerDownload = new RdManagerUpgrade(mainFrame);
		managerDownload.setLayout(null);

		jb = new JButton("update");
		jb.addActionListener(managerDownload);
		jb.setBounds(100, 100, 50, 35);
		managerDownload.add(jb);

		mainFrame.getContentPane().add(managerDownload);
	}

	/**
	 * Static handles shared between main and actionPerformed.
	 */
	static JButton jb = null;
	static RdManagerUpgrade managerDownload = null;
	static JFrame mainFrame = null;
	
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		
		if (src == jb) {			
			// The upgrade runs on a new thread so the button's event thread is not blocked; it
			// always uses manager-only mode.
			new Thread() {
				public void run() {
					managerDownload.startDownload(true);
				}
			}.start();
		}
	}	
}
