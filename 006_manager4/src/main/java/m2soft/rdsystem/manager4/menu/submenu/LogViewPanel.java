/*
 * A Swing panel that shows one server log as green text on black, chosen by a menu command.
 * setCurrentCommand first calls connectToProxy to take the master proxy from the frame's current
 * login. It then asks the proxy's log manager for the matching log, sets the header label, and
 * loads the log text into the area. The proxy field is shared with mouseClicked, which builds the
 * address of the schedule-log page from it. Fetch failures are shown as dialogs, and the area is
 * still cleared.
 */
package m2soft.rdsystem.manager4.menu.submenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.net.SocketException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

import m2soft.rdsystem.manager4.Login;
import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.RDMenuBar;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.manager.LogManager;
import m2soft.rdsystem.server.master.properties.LogFileProperties;
import m2soft.rdsystem.server.master.properties.ServerInformation;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

public class LogViewPanel extends JPanel implements MouseListener{
	private static final long serialVersionUID = -8781432085272778920L;
	ResourceMessages resource=ResourceMessages.getInstance();
	RDMainFrame rootframe;
	MasterProxy proxy;
	String currentCommand="";
	JLabel currentKindOfLog=new JLabel("",resource.getIcon("blank.gif"),SwingConstants.LEFT);
	/**
	 * Clickable label rather than a button. It stays hidden except for the schedule log on
	 * Windows, and clicks on it reach mouseClicked through this panel's MouseListener.
	 */
	JLabel viewieBtn=new JLabel("..",resource.getIcon("common/e.gif"),SwingConstants.LEFT);
	JTextArea content=new JTextArea(50,60);
	JScrollPane scrollp=null;
	JButton btnsave=new JButton("Save");

	public static boolean debug=false;
	public LogViewPanel(RDMainFrame rootframe){

		this.rootframe=rootframe;
		setLayout(new BorderLayout());
		JPanel iconPanel=new JPanel(new FlowLayout());

		viewieBtn.setVisible(false);

		iconPanel.add(currentKindOfLog);
		viewieBtn.addMouseListener(this);
		iconPanel.add(viewieBtn);

		JPanel tmpP=new JPanel(new BorderLayout());
		tmpP.setSize(100,20);
		tmpP.add(iconPanel,BorderLayout.WEST);
		add(tmpP,BorderLayout.PAGE_START);

		content.setFont(resource.getFont());
		content.setEditable(true);
		content.setBackground(new Color(0));
		content.setForeground(new Color(0,232,58));

		scrollp=new JScrollPane(content);
		scrollp.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		add(scrollp);
	}


	public void setCurrentCommand(String command){
		// The link label is hidden for every command, so only the schedule-log branch below can
		// show it again.
		viewieBtn.setVisible(false);
		if(command==null){
			if(debug)RDMainFrame.status.append("LogViewPanel >> setCurrentCommand is null \n");
			return;
		}

		connectToProxy();
		// connectToProxy leaves the field unchanged when there is no successful login, so this
		// stops only if no proxy was ever obtained.
		if(proxy==null){
			if(debug)RDMainFrame.status.append("LogViewPanel >> current proxy is null \n");
			return;
		}

		command=command.trim();
		currentCommand=command;
		LogManager logManger= proxy.getLogManager();

		LogFileProperties f=null;

		if(debug)RDMainFrame.status.append("LogViewPanel >> setCurrentCommand is "+command+"\n");

		// Each branch sets the header and fetches its log. The mobile log fetches nothing, so the
		// area ends up empty and the icon keeps its previous image. An unmatched command changes
		// neither the label nor the icon.
		if(command.equals(RDMenuBar.VIEW_DBPOOL_LOG)){
			currentKindOfLog.setText("Database connection log");
			currentKindOfLog.setIcon(resource.getIcon("log/connection.gif"));
			try{
				f=logManger.getDBPoolLogFile();
			}catch (FileNotFoundException fe) {
				rootframe.showDlgMessage(fe.toString());
			} catch (SocketException se) {
				rootframe.showDlgMessage("Cannot connect to server "+se.toString());
			}catch(Exception e){
				// Exceptions other than these two are also shown to the user, and the text
				// area is still cleared below.
				rootframe.showDlgMessage(e.toString());
				if(debug)RDMainFrame.status.append("LogViewPanel >> setCurrentCommand "+e.toString()+"\n");
			}
		}else if(command.equals(RDMenuBar.VIEW_ERROR_LOG)){
			currentKindOfLog.setText("Reporting error log");
			currentKindOfLog.setIcon(resource.getIcon("log/error.gif"));
			try{
				f=logManger.getErrorLogFile();
			}catch (FileNotFoundException fe) {
				rootframe.showDlgMessage(fe.toString());
			} catch (SocketException se) {
				rootframe.showDlgMessage("Cannot connect to server "+se.toString());
			}catch(Exception e){
				rootframe.showDlgMessage(e.toString());
				if(debug)RDMainFrame.status.append("LogViewPanel >> setCurrentCommand "+e.toString()+"\n");
			}
		}else if(command.equals(RDMenuBar.VIEW_MOBILE_LOG)){
			currentKindOfLog.setText("Mobile error log");
		}else if(command.equals(RDMenuBar.VIEW_REPORT_LOG)){
			currentKindOfLog.setText("Reports log");
			currentKindOfLog.setIcon(resource.getIcon("log/report.gif"));
			try{
				f=logManger.getReportLogFile();
			}catch (FileNotFoundException fe) {
				rootframe.showDlgMessage(fe.toString());
	        } catch (SocketException se) {
	            rootframe.showDlgMessage("Cannot connect to server "+se.toString());
	        }catch(Exception e){
				rootframe.showDlgMessage(e.toString());
				if(debug)RDMainFrame.status.append("LogViewPanel >> setCurrentCommand "+e.toString()+"\n");
			}
		}else if(command.equals(RDMenuBar.VIEW_SCHEDULE_LOG)){
			currentKindOfLog.setText("Report scheduler log  ");
			currentKindOfLog.setIcon(resource.getIcon("log/scheduling.gif"));
			// the browser view of the schedule log is only offered on Windows
			if(System.getProperty("os.name").toLowerCase().indexOf("window")!=-1){
				viewieBtn.setVisible(true);
			}

			try{
				f=logManger.getScheduleLogFile();
			}catch (FileNotFoundException fe) {
				rootframe.showDlgMessage(fe.toString());
	        } catch (SocketException se) {
	            rootframe.showDlgMessage("Cannot connect to server "+se.toString());
	        }catch(Exception e){
				rootframe.showDlgMessage(e.toString());
				if(debug)RDMainFrame.status.append("LogViewPanel >> setCurrentCommand "+e.toString()+"\n");
			}
		}

		// Cleared before loading, so that kit.read at offset 0 fills an empty document. A failed
		// or missing fetch leaves the area blank.
		content.setText("");
		if(f!=null){
			EditorKit kit=new DefaultEditorKit();

			Document doc=content.getDocument();

			try{
				// Neither a null content nor the literal text "null" is loaded.
				if(f.getContents()!=null && !f.getContents().equals("null")){
					kit.read(new StringReader(f.getContents()),doc,0);
				}

	        }catch(Exception e){
	        	if(debug)RDMainFrame.status.append("LogViewPanel >> setCurrentCommand "+command+e.toString()+" \n");
	        }
		}else{
			if(debug)RDMainFrame.status.append("LogViewPanel >> setCurrentCommand "+command+" return file is null \n");
		}
		// Moves the caret to the end, so the scroll pane shows the last lines of the log.
		content.setCaretPosition(content.getDocument().getLength());
	}

	/**
	 * Gives the panel a fixed 5-pixel margin on every side.
	 */
	public Insets getInsets() {
	    return new Insets(5,5,5,5);
	}
	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Assigns proxy only when a login exists and reports success. Any exception is printed and
	 * swallowed, leaving proxy as it was.
	 */
	public void connectToProxy() {
        try {
        	Login current = rootframe.getCurrentLogin();
            if (current != null && current.isLoginOk()) {
                proxy = current.getMasterProxy();
            }
        } catch(Exception ne) {
        	ne.printStackTrace();
        	if(debug)RDMainFrame.status.append("LogViewPanel >>  connectToProxy()..."+ne.toString());
        }
    }
	public void mouseClicked(MouseEvent e) {
		if(e.getSource()==viewieBtn){
			// Fallback address, used when there is no proxy or no server information.
			String requestURL="http://localhost/RDServer/m2soft/JLogScheduleview.jsp";
			if(proxy!=null){
				try{
					ServerInformation serverinfo=proxy.getServerInformation();
					if(serverinfo!=null){
						// The server's cab path plus the page suffix. For a cab path P, the result
						// is P followed by the same page path as the fallback.
						requestURL=serverinfo.getCabPath()+"/m2soft/JLogScheduleview.jsp";
					}
				}catch (Exception ex) {
					// The error goes to the frame's status, and the fallback address is still
					// opened below.
					rootframe.addStatus(ex);
				}
			}
			ScheduleComplete.invokeExplore(requestURL);
		}
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

}
