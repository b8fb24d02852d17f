/*
 * Reuses the directory dialog's layout without a description row and stores the entered text as a
 * group name. Because the parent constructor registers this object as the listener, these
 * overrides replace its OK, Cancel and key handling. The name is capped at 30 characters, and
 * Enter and Escape get no special handling.
 */
package m2soft.rdsystem.manager4.menu.submenu.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JTextField;

public class NewGroupDlg extends NewDirectoryDlg {

	private static final long serialVersionUID = 3499531857459167792L;
	
	String groupName;
	
	public NewGroupDlg(JFrame parent, String title, String msg) {
		super(parent, title, msg);		
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==okbtn) {
			groupName = input_directory.getText();
			setVisible(false);
		} else if(e.getSource()==canclebtn) {
			groupName = null;
			setVisible(false);
		}
	}

	public void keyTyped(KeyEvent e) {
		if(e.getSource() == input_directory) {
			char c = e.getKeyChar();
			
			int len=0;
			if (e.getSource() instanceof JTextField) {
				len = ((JTextField) e.getSource()).getText().length();
			}
			if (len < 30) {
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

	/**
	 * Null before OK is pressed and after Cancel.
	 */
	public String getGroupName() {
		return groupName;
	}
	
}
