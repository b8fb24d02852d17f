/*
 * Builds a top-level menu with one item that ends the JVM with status 0 when chosen. The item is
 * kept in a static field so showMenuItemList can re-enable it.
 */
package m2soft.rdsystem.manager4.menu;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import m2soft.rdsystem.manager4.RDMainFrame;
import m2soft.rdsystem.manager4.resources.ResourceMessages;

/**
 * 終了メニューを扱うクラス
 */
public final class Exit extends JMenu implements ActionListener
{
	static final long serialVersionUID = -701332532630604068L;

	static JMenuItem	 	exit;

	/**
	 * コンストラクター
	 */
	public Exit(RDMainFrame rootframe)
	{
		super();

		// リソースー　プロパティファイルの国際化対応
		ResourceMessages resource = ResourceMessages.getInstance();

		// The menu and its item share the same label and mnemonic resource keys.
		this.setText(resource.getString("exit.label"));
		this.setMnemonic(resource.getString("exit.mnemonic").charAt(0));
		this.setMargin(new Insets(2,2,2,40));
		this.setFont(resource.getFont());

		// 終了
		exit = new JMenuItem(resource.getString("exit.label"));
		exit.setFont(resource.getFont());
		exit.setMnemonic(resource.getString("exit.mnemonic").charAt(0));
		exit.setToolTipText(resource.getString("exit.tooltip"));
		// The accelerator string comes from the resources; an unparsable value leaves the item
		// without a shortcut.
		exit.setAccelerator(KeyStroke.getKeyStroke(resource.getString("exit.accelerator")));
		exit.addActionListener(this);
		exit.setEnabled(true);
		exit.setIcon(resource.getIcon("exit.gif"));
		this.add(exit);

	}

	/**
	 * メニューの表示を行う
	 */
	public static void showMenuItemList(String user){
		// The user argument is ignored; the item is always enabled.
		exit.setEnabled(true);
	}

	/**
	 * アプリケーション実行中にEXITを選択した場合
	 * @param e
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Stops the whole JVM at once; this class asks for no confirmation and does no cleanup
		// first.
		System.exit(0);
	}
}
