/*
 * Builds modal Swing dialogs in two forms: a centred text message, and an upgrade progress window
 * with a percentage scale, a progress bar and a file-name label. The message constructors store
 * the title, text, size and position choices and then lay out the dialog at once. The
 * four-argument form also starts a timer thread that hides the dialog after a delay. Upgrade
 * windows are made with the one-argument constructor, followed by setUpgradeModalDialog or
 * setOnlyManagerUpgradeModalDialog; the matching setText and setValue methods then update them.
 * Because the dialogs are modal, showing one blocks the calling thread until something hides it.
 */
package m2soft.rdsystem.manager4.menu.submenu.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

public class ModalDialog extends JDialog{

	private static final long serialVersionUID = 1143069327948852473L;

	/**
	 * Owner whose size enters the default-position calculation; it must be non-null before any
	 * init method runs, since each of them calls getSize on it.
	 */
	private JFrame parentFrame;			//	어디 의해서 뜬건신가.
	private JPanel topPanel;				// 상위 패널
	private Label messageLab;
	
	// Upgrade Dialog Components
	private JProgressBar updateProgressBar=null;		// 진행 바
	
	/**
	 * Bar and label for the manager-only upgrade window; they stay null until
	 * setOnlyManagerUpgradeModalDialog runs.
	 */
	private JProgressBar updateOnlyManagerProgressBar=null;		// 매니저만 업데이트일때.
	private JLabel onlyManagerlabel=null;
	
	/**
	 * Created only by initUpgradeDialog, so setTextDownloadFileName needs setUpgradeModalDialog to
	 * have run first.
	 */
	private JLabel label=null;							// 다운받는 파일 이름
		
	private String title;								// 다이얼 로그 제목
	private String message;								// 메시지
	
	/**
	 * The default of 300 by 150 is kept by the constructors that take no size.
	 */
	private int width=300;				// 다이얼 로그의 폭
	private int height=150;				// 다이얼 로그의 높이
	private int xpos;					// 다이얼 로그의 x좌표
	private int ypos;					// 다이얼 로그의 y좌표

	/**
	 * Delay in milliseconds, passed straight to Thread.sleep by the timer thread.
	 */
	private int showTime; 	        	//화면 표시 시간
		
	/**
	 * True when no size was given; together with defaultPosition it picks how initModalDialog
	 * places the dialog.
	 */
	private boolean defaultSize;		// 디폴트 사이즈 지정
	private boolean defaultPosition;	// 디폴트 위치 지정
	
	/*
	 * 모 다이얼 로그의 자식창인 경우 부모를 명시할 장우 사용한다.
	 */
	public ModalDialog(JFrame parentFrame){
		// Leaves every field at its default and builds no content; parentFrame is set later by one
		// of the upgrade setup methods.
		super(parentFrame);
	}
	
	public ModalDialog(JFrame parentFrame, String title, String message){
		super(parentFrame);
		this.parentFrame= parentFrame;
		this.title=title;
		this.message=message;
		
		defaultSize= true;
		defaultPosition= true;
		
		initModalDialog();
	}
	
	public ModalDialog(JFrame parentFrame, String title, String message, int showTime){
		super(parentFrame);
		this.parentFrame= parentFrame;
		this.title=title;
		this.message=message;
		
		defaultSize= true;
		defaultPosition= true;
		this.showTime = showTime;
		initModalDialog();
		// The countdown starts here at construction, not when the caller shows the dialog.
		this.timeOutStart();
	}
	
	public ModalDialog(JFrame parentFrame, String title, String message, int width, int height) {
		super(parentFrame);
		this.parentFrame= parentFrame;
		this.title=title;
		this.message=message;
		this.width= width;
		this.height= height;
		
		defaultSize= false;
		defaultPosition= true;
		
		initModalDialog();		
	}
	
	public ModalDialog(JFrame parentFrame, String title, String message, int width, int height, int xpos, int ypos) {
		super(parentFrame);
		this.parentFrame= parentFrame;
		this.title=title;
		this.message=message;
		this.width= width;
		this.height= height;
		
		defaultSize= false;
		defaultPosition= false;		
		this.xpos= xpos;
		this.ypos= ypos;
		
		initModalDialog();		
	}
	
	/**
	 * Turns an already-built dialog into the manager-only upgrade window; the message is stored,
	 * but this layout does not display it.
	 */
	public void setOnlyManagerUpgradeModalDialog(JFrame parentFrame, String title, String message, int width, int height){
		this.parentFrame= parentFrame;
		this.title=title;
		this.message=message;
		this.width= width;
		this.height= height;
		
		defaultSize= false;
		defaultPosition= false;	
		this.initOnlyMangerUpgradeDialog();
	}

	private void initOnlyMangerUpgradeDialog() {
		setTitle(title);
	    setSize(width, height);			
	    // A null layout lets the setBounds calls below decide every position, so the fixed
	    // 400-pixel-wide components placed from x 11 do not follow the width given.
	    getContentPane().setLayout(null); 		
	    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	    setModal(true);
		
	    // This later call replaces DISPOSE_ON_CLOSE, so the close button does nothing and the
	    // dialog must be hidden by code.
	    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	    
	 // 보여질 다이얼 로그의 위치를 계산한다.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();	
		Dimension frameSize= parentFrame.getSize();
		
		if(frameSize.height > screenSize.height ) {
			frameSize.height= screenSize.height;
		}
		if(frameSize.width > screenSize.width ) {
			frameSize.width= screenSize.width;
		}
	
		// The dialog is placed at one third of the screen whatever the parent's size; on a 1920 by
		// 1080 screen its top-left corner lands at 640, 360.
		setLocation(screenSize.width/3,screenSize.height/3);		
		topPanel = new JPanel(null);
		
		JLabel labelp = new JLabel("", JLabel.CENTER);
		updateOnlyManagerProgressBar= new JProgressBar();
		onlyManagerlabel= new JLabel("", JLabel.CENTER);
		
		// The spaces push the 90% and 100% marks across the scale label that sits above the bar.
		labelp.setText("0%" +"                                                        "+ "90%" +"                                                    "+"100%" );
			
		labelp.setBounds(11,15,400,25);
		updateOnlyManagerProgressBar.setBounds(11,40,400,25);
		onlyManagerlabel.setBounds(11,70,400,25);
		topPanel.setBounds(0,0,width,height);
	
		topPanel.add(labelp);
		topPanel.add(updateOnlyManagerProgressBar);
		topPanel.add(onlyManagerlabel);
		
		getContentPane().add(topPanel);
	    // Built hidden so the caller decides when to show it; showing a modal dialog blocks that
	    // thread.
	    setVisible(false);		
	}
	
	public void setTextOnlyManagerDownloadFileName(String text){
		this.onlyManagerlabel.setText(text);
	}
	
	/**
	 * Turning on string painting draws the percentage text inside the bar.
	 */
	public void setValueOnlyManagerUpdateProgressBar(int percent){
		this.updateOnlyManagerProgressBar.setValue(percent);
		this.updateOnlyManagerProgressBar.setStringPainted(true);
	}
	
	/**
	 * Same setup as the manager-only variant, but with a scale marked at 50% and using the
	 * updateProgressBar and label fields.
	 */
	public void setUpgradeModalDialog(JFrame parentFrame, String title, String message, int width, int height){
		this.parentFrame= parentFrame;
		this.title=title;
		this.message=message;
		this.width= width;
		this.height= height;
		
		defaultSize= false;
		defaultPosition= false;	
		this.initUpgradeDialog();
	}
	
	private void initUpgradeDialog() {
		setTitle(title);
	    setSize(width, height);	    
	    getContentPane().setLayout(null); 
	    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	    setModal(true);
		
	    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);	    
	 // 보여질 다이얼 로그의 위치를 계산한다.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();	
		Dimension frameSize= parentFrame.getSize();
		
		if(frameSize.height > screenSize.height ) {
			frameSize.height= screenSize.height;
		}
		if(frameSize.width > screenSize.width ) {
			frameSize.width= screenSize.width;
		}
	
		setLocation(screenSize.width/3,screenSize.height/3);
		
		topPanel = new JPanel();
		topPanel.setLayout(null);
		Label labelp = new Label("", Label.LEFT);
		updateProgressBar= new JProgressBar();
		label= new JLabel("",JLabel.LEFT);
		
		labelp.setBounds(11,15,400,25);
		updateProgressBar.setBounds(11,40,400,25);
		label.setBounds(11,70,400,25);
		
		labelp.setText("0%" +"                                                        "+ "50%" +"                                                    "+"100%" );
		topPanel.add(labelp);
		topPanel.add(updateProgressBar);
		topPanel.add(label);
		getContentPane().add(topPanel);
		 
		topPanel.setBounds(0,0,width,height);
		
	    setVisible(false);
	}
	
	public void setTextDownloadFileName(String text){
		this.label.setText(text);
	}
	
	/**
	 * Valid only after setUpgradeModalDialog has created the bar.
	 */
	public void setValueUpdateProgressBar(int percent){
		this.updateProgressBar.setValue(percent);
		this.updateProgressBar.setStringPainted(true);
	}
	
	private void initModalDialog() {
		
		setTitle(title);
	    setSize(width, height);
		
	    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	    setModal(true);
		
	    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	    
		// 보여질 다이얼 로그의 위치를 계산한다.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();	
		Dimension frameSize= parentFrame.getSize();
		
		if(frameSize.height > screenSize.height ) {
			frameSize.height= screenSize.height;
		}
		if(frameSize.width > screenSize.width ) {
			frameSize.width= screenSize.width;
		}
	
		// The default position puts the dialog near the bottom-right, offset by the parent's size
		// clamped to the screen. A custom size instead centres it: a 400 by 200 dialog on a 1920
		// by 1080 screen goes to 760, 440.
		if(defaultPosition) {	// 위치가 default 일 경우
			setLocation(screenSize.width-frameSize.width+110,screenSize.height-frameSize.height+80);
			if(!defaultSize) {
				setLocation((screenSize.width-width)/2,(screenSize.height-height)/2);
			}
		} else {				// 위치를 강제 지정한 경우
			setLocation(xpos,ypos);
		}
		
		topPanel= new JPanel();
		topPanel.setLayout(new BorderLayout());
		// BorderLayout with no constraint places this single label in the centre, where it fills
		// the panel.
		messageLab= new Label(message,Label.CENTER);		
		topPanel.add(messageLab);
		topPanel.setBorder(BorderFactory.createTitledBorder("" ));
		
		getContentPane().add(topPanel);
	}
	
	/**
	 * Hides the dialog from a separate thread after showTime milliseconds; an interruption or any
	 * other exception is swallowed and leaves the dialog shown.
	 */
	private void timeOutStart() {
		Thread tobj = new Thread() {
			 public void run()
			 {
				 try {
				 
				 	Thread.sleep(showTime);
					setVisible(false);
					
				 } catch(Exception e) {
					
				 }
			 }
		};
		
	    tobj.start();
	}

	/**
	 * Hides the dialog once the thread that shows it has shown it, or has ended. A modal dialog
	 * shown from its own thread could otherwise be hidden before it shows and then stay open.
	 */
	public void hideOnceShown(Thread shower) {
		// Yields while the showing thread is still running and the dialog is not yet on screen; if
		// that thread has already ended, the loop stops at once.
		while (shower.isAlive() && !isShowing()) {
			Thread.yield();
		}
		setVisible(false);
	}
}
