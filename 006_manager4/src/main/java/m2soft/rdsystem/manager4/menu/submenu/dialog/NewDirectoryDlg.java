/*
 * Asks the user for a directory name and, optionally, a description, then hides itself; the caller
 * reads the result with getDirName and getDescription. OK copies the field text, Cancel clears
 * both values to null, Enter presses OK, and Escape hides the dialog without changing the stored
 * values. The dialog registers itself as the action and key listener for its own components, so
 * subclasses that override those methods change its behaviour. The constructors leave it
 * non-modal, so waiting for an answer is up to the caller.
 */
package m2soft.rdsystem.manager4.menu.submenu.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import m2soft.rdsystem.manager4.resources.ResourceMessages;

public class NewDirectoryDlg extends JDialog implements ActionListener, 
														KeyListener {

	private static final long serialVersionUID = -6366969924650172913L;
	ResourceMessages resource = ResourceMessages.getInstance();
	Font f = resource.getFont();
	
	JLabel linfo;
	JTextField input_directory;
	JLabel linfo_desc;
	JTextField input_desc;
	JButton okbtn;
	JButton canclebtn;

	private String dirName=null;
	private String description=null;
	
	/**
	 * Character cap for each text field, enforced in keyTyped.
	 */
	private final int MAXLENGTH= 200;
	private boolean show_input_description= false;
	
	public NewDirectoryDlg(JFrame parent, String title,String msg, boolean showDescription) {
		super(parent);		
		setTitle(title);
		show_input_description= showDescription;
		initComponent(msg);
	}	

	/**
	 * Without the flag the description row is never built, so input_desc stays null and
	 * getDescription keeps returning null.
	 */
	public NewDirectoryDlg(JFrame parent, String title,String msg) {
		super(parent);		
		setTitle(title);
		initComponent(msg);
	}

	private void initComponent(String msg) {
		Container content = getContentPane();

		linfo = new JLabel(msg);

		input_directory = new JTextField("",24);
		
		okbtn = new JButton(resource.getString("mschedule.tree.renamedirectory.ok"));
		canclebtn = new JButton(resource.getString("mschedule.tree.renamedirectory.cancle"));
		
		okbtn.setIcon(resource.getIcon("common/ok.gif"));
		canclebtn.setIcon(resource.getIcon("common/cancel.gif"));	
		
		if(show_input_description) {
			linfo_desc = new JLabel("Description");
			
			input_desc = new JTextField("",24);
			linfo_desc.setFont(f);
			linfo_desc.addKeyListener(this);
		}
		
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.CENTER));

		linfo.setFont(f);
		okbtn.setFont(f);
		canclebtn.setFont(f);
		
		okbtn.addActionListener(this);
		canclebtn.addActionListener(this);
		
		input_directory.addKeyListener(this);
		
		if(show_input_description) {
			input_desc.addKeyListener(this);
		}
		
		p1.add(linfo);
		
		p2.add(input_directory);
		
		if(show_input_description) {
			p2.add(linfo_desc);
			p2.add(input_desc);
		}
		p3.add(okbtn);
		p3.add(canclebtn);

		content.add(p1, BorderLayout.NORTH);
		content.add(p2, BorderLayout.CENTER);
		content.add(p3, BorderLayout.SOUTH);

 		// 보여질 다이얼 로그의 위치를 계산한다.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();	
		// No size has been set yet at this point, so this size is zero and the dialog lands at one
		// third of the screen, for example 640, 360 on a 1920 by 1080 screen.
		Dimension frameSize= getSize();
		
		if(frameSize.height > screenSize.height ) {
			frameSize.height= screenSize.height;
		}
		if(frameSize.width > screenSize.width ) {
			frameSize.width= screenSize.width;
		}
		
		setLocation( (screenSize.width-frameSize.width)/3 ,(screenSize.height-frameSize.height)/3);
		
		int width= 290;
		int height = 120;

		// The extra 60 pixels of height leave room for the description row.
		if(show_input_description) {
			height = 180;			
		}
		setSize(width, height);		
		setResizable(false);
	}	

	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==okbtn) {
			dirName = input_directory.getText();
			if(input_desc!=null) {
				description = input_desc.getText();
			}
			setVisible(false);
		} else if(e.getSource()==canclebtn) {
			dirName = null;
			description = null;
			setVisible(false);
		}
	}

	public void keyTyped(KeyEvent e) {
		if(e.getSource() == input_directory || e.getSource() == input_desc) {
			char c = e.getKeyChar();
			// Escape hides the dialog without resetting dirName, so dirName keeps whatever OK
			// stored earlier, or null if OK was never pressed.
			if (c == KeyEvent.VK_ESCAPE) {
				setVisible(false);
				return;
			}
			if (c == KeyEvent.VK_ENTER) {
				okbtn.doClick();
				return;
			}
			
			int len=0;
			if (e.getSource() instanceof JTextField) {
				len = ((JTextField) e.getSource()).getText().length();
			}
			// Keys pass freely below the cap: a field holding 199 characters accepts one more and
			// reaches 200. From then on printable keys are consumed, while editing and navigation
			// keys still pass.
			if (len < MAXLENGTH) {
				return;
			}
			if (c == KeyEvent.VK_BACK_SPACE || c == KeyEvent.VK_DELETE
					|| c == KeyEvent.VK_ENTER || c == KeyEvent.VK_TAB
					|| e.isActionKey()) {
				return;
			}
			e.consume();
		}
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public String getDirName() {
		return dirName;
	}

	public String getDescription() {
		return description;
	}


}
