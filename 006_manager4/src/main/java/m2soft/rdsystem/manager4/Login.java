/*
 * Shows a modal login dialog for one Host and, when the user submits, connects to that host's
 * server by building a MasterProxy, then configures the main frame's menus, toolbar and panels for
 * the resulting user group. The work after submission is split across background threads that
 * share the fields proxy, errorMessage and timeOut: one builds the proxy, one sets timeOut after a
 * minute, and one polls the other two and then applies the outcome. The user group string held in
 * userInfo drives showMenuButton and the panel setup. After a successful login the instance
 * registers itself as a ServerShutdownListener, and a shutdown notice routes back through
 * disableMenu.
 */
package m2soft.rdsystem.manager4;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import m2soft.rdsystem.manager4.menu.AboutMenu;
import m2soft.rdsystem.manager4.menu.BatchJobMenu;
import m2soft.rdsystem.manager4.menu.EnvSetupMenu;
import m2soft.rdsystem.manager4.menu.Exit;
import m2soft.rdsystem.manager4.menu.LogMenu;
import m2soft.rdsystem.manager4.menu.MonitoringMenu;
import m2soft.rdsystem.manager4.menu.ScheduleMenu;
import m2soft.rdsystem.manager4.menu.SystemMenu;
import m2soft.rdsystem.manager4.menu.action.EnvSetupReportJDBCActionListener;
import m2soft.rdsystem.manager4.menu.submenu.AboutClassPath;
import m2soft.rdsystem.manager4.menu.submenu.dialog.ModalDialog;
import m2soft.rdsystem.manager4.resources.ResourceMessages;
import m2soft.rdsystem.server.master.event.ServerShutdownEvent;
import m2soft.rdsystem.server.master.event.ServerShutdownListener;
import m2soft.rdsystem.server.master.manager.ReportLogWriter;
import m2soft.rdsystem.server.master.properties.AuthException;
import m2soft.rdsystem.server.master.properties.DBPropertiesException;
import m2soft.rdsystem.server.master.properties.KeyNotFoundException;
import m2soft.rdsystem.server.master.properties.LicenceProperties;
import m2soft.rdsystem.server.master.properties.LicenseException;
import m2soft.rdsystem.server.master.properties.PropertiesException;
import m2soft.rdsystem.server.master.properties.PropertiesFileNotFoundException;
import m2soft.rdsystem.server.master.properties.RDPropertiesException;
import m2soft.rdsystem.server.master.properties.ServerInformation;
import m2soft.rdsystem.server.master.proxy.LoginException;
import m2soft.rdsystem.server.master.proxy.MasterProxy;

/*
 * Manager PC의 Login.
 */

public class Login implements ActionListener, ServerShutdownListener, KeyListener {

    /**
     * Set from host.getId() in the constructor; its length is used to place the caret in the id
     * field once the dialog closes.
     */
    String defaultLonginUser;

    /**
     * Cleared at the start of every submit and set to the id text only when the login outcome is
     * neither a properties failure nor an auth failure.
     */
    String currentLoginUser;
    /**
     * Modal dialog owned by rootframe; while it is visible the constructor stays blocked inside
     * setLoginJDialog.
     */
    JDialog logind = null;

    ResourceMessages resource = null;

    /**
     * Static, so it is shared by every Login; when true, stack traces and proxy close messages go
     * to standard output.
     */
    public static boolean debug = false;

    Font f = null;

    JButton login = null;

    JButton exit = null;

    /**
     * AWT text fields of 12 columns; their typed length is capped at MAXLENGTH by keyTyped.
     */
    TextField id = new TextField(12);

    TextField password = new TextField(12);

    JCheckBox autoLogin = null;

    ImageIcon icon = null;

    /**
     * User group decided by the result thread: "" (no usable login), "Administrator", "Users",
     * "PropertiesException" or "AuthFail"; any non-empty value except "AuthFail", which is reset
     * to "", leads to menus being shown.
     */
    String userInfo = "";

    /**
     * Starts true and is only ever set to true, so the timeout message in the result thread is
     * shown whenever a timeout ends the wait.
     */
    boolean timeOutCheck = true;

    /**
     * Set to null at the start of each submit and assigned by the login thread on success;
     * isLoginOk and getMasterProxy report this value.
     */
    MasterProxy proxy = null;

    RDMainFrame rootframe;

    /**
     * Created anew on each submit and hidden by several threads as the attempt progresses or
     * fails.
     */
    ModalDialog waitingModalDialog ;

    // 로그인시, 서버와 접속되었는가를 체크하기 위한 변수
    boolean timeOut;

    // 로그인시 접속 에러, 비밀번호 에러등이 発생되었는가를 체크하기 위한 변수
    boolean errorMessage;

    /**
     * Holds this instance so the anonymous Thread subclasses, where this refers to the thread, can
     * register the Login as a shutdown listener.
     */
    Login mylogin = null;

    /**
     * Set true both when the constructor finishes and when the login thread builds a proxy; the
     * result thread processes the proxy only while it is true.
     */
    boolean createProxySuccess = false;

    /**
     * Once set by a DB properties failure, the result thread opens the report JDBC setup after
     * showing the menus; nothing shown here sets it back to false.
     */
    boolean dbProperteisException = false;

    // Host의 선택이 취소(삭제)되었다면
    boolean isDisableMenu = false;

    /**
     * Supplies the connection data (name, ip, manager port, agent URL) and stores the auto-login
     * credentials written back after a login.
     */
    Host host;

    /**
     * Length limit for the id and password fields: with 20 characters already present, further
     * printable keys are swallowed in keyTyped.
     */
    private final int MAXLENGTH = 20;

    /*
     * Constructor이다.
     */
    public Login(RDMainFrame rootframe, Host host) {

        // The frame must be stored before setLoginJDialog, which uses it as the dialog owner and
        // blocks until the dialog closes.
        this.rootframe = rootframe;
        // Key listeners enforce the length limit on the text fields and turn Enter on the buttons
        // into clicks, all through keyTyped.
        id.addKeyListener(this);
        password.addKeyListener(this);
        RDMainFrame.status.setText("");

        // With auto-login the previously saved id and password are filled in; otherwise only the
        // host's id is prefilled and the password stays empty.
        if (host.isAutoLogin()) {
            id.setText(host.getRecentID());
            password.setText(host.getRecentPW());

        } else {
            id.setText(host.getId());

        }

        // 대화상자가 띄워질때 기본적으로 능동화되어있는 User
        defaultLonginUser = host.getId();

        this.host = host;

        resource = ResourceMessages.getInstance();

        logind = new JDialog(rootframe, resource.getString("Login.loginf"), true);
        logind.setResizable(false);

        // 처음 포커스를 받으면 다음 컴포넌트로 넘긴다
        id.addFocusListener(new FocusListener() {

            // On the first focus the id field passes focus on to the next component, so typing
            // starts in the password field.
            public void focusGained(FocusEvent e) {
                id.transferFocus();
            }

            public void focusLost(FocusEvent e) {
                // The listener removes itself when focus leaves, so the hand-off happens only once
                // per dialog.
                id.removeFocusListener(this);
            }

        });

        // 리소스들을 읽어들임
        icon = resource.getIcon("login.jpg");
        f = resource.getFont();
        login = new JButton(resource.getString("Login.Login.login"));
        exit = new JButton(resource.getString("Login.Login.exit"));
        autoLogin = new JCheckBox(resource.getString("Login.isAutoLogin"));

        // 리소스들을 화면에 설정한다
        id.setFont(f);
        password.setFont(f);
        // Masks the typed password; the real text is still read with getText when the proxy is
        // built.
        password.setEchoChar('*');
        autoLogin.setFont(f);
        autoLogin.setSelected(host.isAutoLogin());
        // The password field also gets this listener in setLoginJDialog, so Enter in it submits
        // just as the login button does.
        login.addActionListener(this);
        login.addKeyListener(this);
        exit.addActionListener(this);
        exit.addKeyListener(this);

        // clicked once the modal dialog shows: setLoginJDialog returns only when the dialog is closed
        if (host.isAutoLogin()) {
            SwingUtilities.invokeLater(login::doClick);
        }

        // UI화면을 설정한다
        setLoginJDialog();

        // Runs only after the modal dialog has been hidden, because setLoginJDialog blocks inside
        // setVisible(true).
        id.setCaretPosition(defaultLonginUser.length());
        mylogin = this;
        // Marks construction complete so the result thread of a later submit will process a proxy.
        createProxySuccess = true;

    }

    /*
     * 기본적으로 能動화되어있는 User를 반환한다.
     */
    public String getDefaultLoginUser() {
        return defaultLonginUser;
    }

    /*
     * 이 Login Class가 Create한 MasterProxy Class를 呼出한다.
     */
    public MasterProxy getMasterProxy() {
        // Null until a submit succeeds, and reset to null at the start of each new submit.
        return proxy;
    }

    /*
     * MasterProxy를 Close한다.
     */
    public void closeMasterProxy() {
        // Does nothing when no proxy has been created; the proxy field itself stays set after
        // closing.
        if (proxy != null) {
            proxy.close();
            if (debug)
                System.out.println("close proxy : ( " + host.getName() + " )  " + proxy);
        }
    }

    /*
     * Login화면을 生成한다.
     */
    @SuppressWarnings("deprecation")
    private void setLoginJDialog() {

        // Null layout: every component is placed with explicit setBounds calls below.
        logind.getContentPane().setLayout(null);

        ImagePanel imagepanel = null;
        imagepanel = new ImagePanel(icon.getImage());
        // The image fills the top of the 400x340 dialog; the offset of -1 hides the outer pixel of
        // the bevel border.
        imagepanel.setBounds(-1, -1, 400, 249);
        imagepanel.setBorder(BorderFactory.createLoweredBevelBorder());

        // Anchor point for the id field; the other controls are placed relative to it, e.g. the
        // password field at y 184 and the bottom row at y 269.
        int x = 230;
        int y = 154;
        int width = 100;
        int height = 25;

        id.setBounds(x, y, width, height);
        password.setBounds(x, y + 30, width, height);
        password.addActionListener(this);
        // The checkbox sits at x 10, the login button at x 230 (80 wide) and the exit button at x
        // 310 (82 wide), all on the same row.
        autoLogin.setBounds(x - 220, y + 115, width + 40, height);
        login.setBounds(x, y + 115, width - 20, height);
        exit.setBounds(x + width - 20, y + 115, width - 18, height);

        logind.getContentPane().add(imagepanel);
        logind.getContentPane().add(id);
        logind.getContentPane().add(password);
        logind.getContentPane().add(autoLogin);
        logind.getContentPane().add(login);
        logind.getContentPane().add(exit);

        // 화면 크기를 기준으로 위치를 정한다
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The size is read before setSize(400, 340) below, so placement uses the dialog's size at
        // this point; with a 1920x1080 screen and a 0x0 size, the dialog lands at (640, 360).
        Dimension frameSize = logind.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        // Divides by 3 rather than 2, placing the dialog nearer the top-left than the exact
        // centre.
        logind.setLocation((screenSize.width - frameSize.width) / 3,
                (screenSize.height - frameSize.height) / 3);
        logind.setSize(400, 340);
        // Because the dialog is modal, this call does not return until the dialog is hidden by the
        // exit button, a submit, or the window being closed.
        logind.setVisible(true);

    }

    /*
     * Login성공 또는 실패를 확인한다
     */
    public boolean isLoginOk() {
        // True exactly when a proxy exists; since each submit clears proxy first, a failed retry
        // makes this false again.
        if (proxy == null) {
            return false;
        } else {
            return true;
        }
    }

    /*
     * 가장 마지막 Login성공한 ID를 반환한다.
     */
    public String getCurrentLoginUser() {
        // Empty after any failed or pending attempt, because each submit clears it first.
        return currentLoginUser;
    }

    /*
     * Login한 Host 이름을 반환한다.
     */
    public String getLoginHostName() {
        return host.getName();
    }

    /*
     * ActionListener를 구현한다.
     */
    public void actionPerformed(final ActionEvent e) {

        Object src = e.getSource();

        // The password field fires this event on Enter, so pressing Enter there submits the same
        // way as clicking login.
        if (src == login || src == password) {
            currentLoginUser = "";
            // Empty id or password shows an information message and leaves the dialog open; no
            // connection is attempted.
            if (id.getText().equals("")) {
                JOptionPane.showMessageDialog(logind,
                        resource.getString("Login.setButtonAction.alert1"),
                        resource.getString("Login.Login.login"),
                        JOptionPane.INFORMATION_MESSAGE);
            } else if (password.getText().equals("")) {
                JOptionPane.showMessageDialog(logind,
                        resource.getString("Login.setButtonAction.alert2"),
                        resource.getString("Login.Login.login"),
                        JOptionPane.INFORMATION_MESSAGE);
            } else {
                // Resets every piece of state the threads below share, so values from an earlier
                // attempt cannot end the new wait early.
                userInfo = "";
                proxy = null;
                errorMessage = false;
                timeOut = false;
                // Hiding the modal dialog releases the constructor, which was blocked in
                // setLoginJDialog.
                logind.setVisible(false);

                waitingModalDialog = new ModalDialog(rootframe, resource.getString("Login_01"),
                        resource.getString("Login_02"));
                // This thread only hides the waiting dialog; the login and result threads hide it
                // again on each of their paths.
                Thread waitingThread = new Thread() {
                    public void run() {
                        waitingModalDialog.setVisible(false);
                    }
                };
                // Sends a POST with an empty body to the host's agent URL and reads the whole
                // response into a buffer; every exception is ignored, so the login continues
                // whether or not this request succeeds.
                HttpURLConnection huc = null;
                InputStream is = null;
                try {
                    String url = host.getAgentUrl() + "?opcode=150&pwkey=PWKEY_PLACEHOLDER";
                    int tmp = 0;
                    URL noCompress = new URL(url);
                    huc = (HttpURLConnection) noCompress.openConnection();
                    huc.setRequestMethod("POST");
                    huc.setRequestProperty("User-Agent", "ReportDesigner");
                    huc.setRequestProperty("content-length", "0");
                    huc.connect();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    is = huc.getInputStream();
                    // Reads one byte at a time until the stream reports end of data.
                    while ((tmp = is.read()) != -1) {
                        baos.write(tmp);
                    }
                    is.close();
                } catch (Exception ex) {
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ex) {
                        }
                    }
                    // The finally block closes the stream and disconnects even if the read failed
                    // partway.
                    if (huc != null) {
                        huc.disconnect();
                    }
                }

                // Sleeps 60000 ms (one minute) and then sets timeOut, which is what stops the
                // result thread's polling when the login thread neither succeeds nor reports an
                // error.
                Thread threadTimeOut = new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(60000);
                        } catch (Exception e) {
                        }
                        // Runs even if the sleep is interrupted, because the exception is
                        // swallowed and the assignment follows the try.
                        timeOut = true;
                    }
                };

                // Builds the proxy from the host's name, ip and manager port plus the typed
                // credentials; a port that is not a number fails parseInt and lands in the generic
                // catch below.
                Thread threadLogin = new Thread() {
                    public void run() {
                        try {
                            waitingModalDialog.setVisible(false);
                            // On success the result thread notices the non-null proxy at its next
                            // 500 ms check.
                            proxy = new MasterProxy(host.getName(), host.getIp(), Integer
                                    .parseInt(host.getManagerPort()), id.getText(), password.getText());
                            createProxySuccess = true;
                        } catch (UnknownHostException uhe) {
                            if (debug)
                                uhe.printStackTrace();

                            // Every failure path records the exception in the frame's status and
                            // sets errorMessage, which ends the result thread's loop without
                            // processing a proxy.
                            rootframe.addStatus(uhe);
                            errorMessage = true;
                            waitingModalDialog.setVisible(false);

                            rootframe.showDlgMessage("[" + host.getName() + "] "
                                    + resource.getString("Login_13") + "(" + uhe.toString()
                                    + ")" + "\n"
                                    + resource.getString("Login_14"));
                            rootframe.setEnableToolBarButton(false);

                        } catch (SocketException soce) {
                            if (debug)
                                soce.printStackTrace();
                            rootframe.addStatus(soce);
                            errorMessage = true;
                            waitingModalDialog.setVisible(false);

                            // A refused connection shows host and port, e.g. "[name:port]", while
                            // other socket errors show only the host name plus an extra hint
                            // message.
                            if (soce instanceof ConnectException) {
                                rootframe.showDlgMessage("[" + host.getName() + ":"
                                        + Integer.parseInt(host.getManagerPort()) + "] "
                                        + resource.getString("Login_03") + "\n" + "(" + soce.toString() + ")");
                            } else {
                                rootframe.showDlgMessage("[" + host.getName() + "] "
                                        + resource.getString("Login_03") + "(" + soce.toString() + ")"
                                        + "\n"
                                        + resource.getString("Login_11"));
                            }

                            rootframe.setEnableToolBarButton(false);
                        } catch (EOFException eof) {
                            if (debug)
                                eof.printStackTrace();
                            rootframe.addStatus(eof);
                            errorMessage = true;
                            waitingModalDialog.setVisible(false);
                        } catch (Exception ee) {
                            if (debug)
                                ee.printStackTrace();
                            rootframe.addStatus(ee);
                            errorMessage = true;
                            waitingModalDialog.setVisible(false);

                            // When the exception's text is empty, a fixed resource message
                            // replaces it.
                            if (ee.toString().equals("")) {
                                rootframe.showDlgMessage(resource.getString("Login_04"));
                            } else {
                                rootframe.showDlgMessage(ee.toString());
                            }
                            rootframe.setEnableToolBarButton(false);

                        }
                    }
                };

                // Applies the login outcome once the proxy exists, an error is reported, or the
                // minute-long timeout fires.
                Thread threadCheckResult = new Thread() {
                    public void run() {
                        try {
                            // Checks proxy before sleeping, then errorMessage and timeOut after
                            // each 500 ms sleep, so a failure is noticed within about half a
                            // second and a hang ends after about 60 seconds.
                            while (true) {
                                if (proxy != null) {
                                    break;
                                } else {
                                    try {
                                        Thread.sleep(500);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (errorMessage) {
                                        break;
                                    }
                                    // A timeout counts only when no error was reported; it shows
                                    // the timeout message, disables the toolbar and ends the loop
                                    // with proxy still null.
                                    if (timeOut) {
                                        if (!errorMessage) {
                                            if (timeOutCheck) {
                                                waitingModalDialog.setVisible(false);
                                                rootframe.showDlgMessage("[Timeout (60ms)] "
                                                        + resource.getString("Login_09")
                                                        + "\n"
                                                        + resource.getString("Login_11"));
                                            }
                                            timeOutCheck = true;
                                            rootframe.setEnableToolBarButton(false);
                                            break;
                                        }
                                    }
                                }
                            }
                            // Hidden once more after the loop, whichever condition ended it.
                            waitingModalDialog.setVisible(false);

                            // The proxy can carry a LoginException even though it was built; the
                            // checks below turn that into a user group before any menus change.
                            if (proxy != null && createProxySuccess) {

                                if (proxy.hasLoginException()) {
                                    LoginException loge = proxy.getLoginException();
                                    if (loge.hasPropertiesException()) {
                                        PropertiesException pe = loge.getPropertiesException();
                                        // An RD properties failure is passed over here, so
                                        // userInfo stays empty and the code below treats the login
                                        // as a normal success with a role.
                                        if (pe instanceof RDPropertiesException) {
                                            // RDPropertiesException은 여기서 처리하지 않는다
                                        } else if (pe instanceof DBPropertiesException) {
                                            // The message is chosen in order: any message naming
                                            // rd.properties, then the first fault key containing
                                            // IncorrectDBURL, waspools or NotFoundJDBC, else the
                                            // generic DB hint.
                                            String[] faultKeyList = pe.getErrorKeyList();
                                            if (faultKeyList != null) {
                                                String errMsg = pe.getMessage();
                                                if (errMsg != null) {
                                                    if (errMsg.indexOf("rd.properties") != -1) {
                                                        rootframe.showDlgMessage(errMsg
                                                                + "\n"
                                                                + resource.getString("Login_05"));
                                                    } else {
                                                        // Only the first fault key is inspected; a key such
                                                        // as "xIncorrectDBURLx" matches because indexOf
                                                        // searches for a substring.
                                                        if (faultKeyList[0].indexOf("IncorrectDBURL") != -1) {
                                                            rootframe.showDlgMessage(errMsg
                                                                    + "\n"
                                                                    + resource.getString("Login_06"));
                                                        } else if (faultKeyList[0].indexOf("waspools") != -1) {
                                                            rootframe.showDlgMessage(errMsg
                                                                    + "\n"
                                                                    + resource.getString("Login_17"));
                                                        } else if (faultKeyList[0].indexOf("NotFoundJDBC") != -1) {
                                                            rootframe.showDlgMessage(errMsg
                                                                    + resource.getString("Login_20")
                                                                    + resource.getString("Login_21"));
                                                        } else {
                                                            rootframe.showDlgMessage(errMsg
                                                                    + "\n"
                                                                    + resource.getString("Login_06"));
                                                        }
                                                    }
                                                }
                                            }

                                            // Even when no message could be built, a DB properties
                                            // failure marks the login as a properties failure and
                                            // queues the JDBC setup screen.
                                            userInfo = "PropertiesException";
                                            dbProperteisException = true;
                                        } else if (pe instanceof AuthException
                                                || pe instanceof LicenseException) {
                                            // An authentication or licence failure shows the
                                            // server's message and marks the login so that no user
                                            // group is assigned below.
                                            userInfo = "AuthFail";
                                            rootframe.showDlgMessage(pe.getMessage());
                                        }
                                    }

                                }

                                // Assigns the role only when neither failure was flagged; for
                                // example, an admin master proxy with no LoginException gives
                                // "Administrator", and an "AuthFail" value ends up as "".
                                if (!userInfo.equals("PropertiesException")) {
                                    if (userInfo.equals("AuthFail")) {
                                        userInfo = "";
                                    } else {
                                        currentLoginUser = id.getText();
                                        if (proxy.isAdminMaster()) {
                                            userInfo = "Administrator";
                                        } else {
                                            userInfo = "Users";
                                        }
                                    }
                                }

                                // Only a login that kept a non-empty user group registers for
                                // shutdown events and logs an OK line to the status area.
                                if (!userInfo.equals("")) {
                                    proxy.addServerShutdownListener(mylogin);
                                    RDMainFrame.status.append(host.getName() + " >> RDServer  "
                                            + currentLoginUser + "  Login OK" + "\n");
                                }
                                // Saved or cleared whatever the outcome above, as long as a proxy
                                // was built; addHost is called with the updated host in both
                                // branches.
                                if (autoLogin.isSelected()) {
                                    host.setRecentID(id.getText());
                                    host.setRecentPW(password.getText());
                                    host.setAutoLogin(true);
                                    rootframe.addHost(host.getName(), host);

                                } else {                                    
                                    // Clearing the saved credentials and the flag means the next
                                    // dialog for this host will not fill in or auto-click login.
                                    host.setRecentID("");
                                    host.setRecentPW("");
                                    host.setAutoLogin(false);
                                    rootframe.addHost(host.getName(), host);

                                }

                            }

                            // A "PropertiesException" group also reaches this point, so menus are
                            // built with that group name before the JDBC setup opens.
                            if (!userInfo.equals("")) {
                                showMenuButton();

                                // The lite mode set by showMenuButton decides whether an
                                // information panel is shown or the monitoring and report-inquiry
                                // setup runs.
                                if (rootframe.getIsLiteVersion()) {
                                    setInformationAtMainPanel(userInfo);
                                } else {
                                    showAllMonitoring(userInfo);
                                    setReportInquiryEnabled(userInfo);
                                }
                            }
                            if (dbProperteisException) {
                                // A synthetic action event with the command "loginjdbc" opens the
                                // report JDBC setup so the faulty database properties can be
                                // edited.
                                EnvSetupReportJDBCActionListener jdbcEnvListen = new EnvSetupReportJDBCActionListener(rootframe);
                                jdbcEnvListen.actionPerformed(new ActionEvent(rootframe, 0, "loginjdbc"));

                            }
                        } catch (PropertiesFileNotFoundException fe) {
                            // A missing properties file is reported only when it is
                            // updatebackup.properties; any other missing file is ignored.
                            if (fe.getPropertiesFileName().equals(
                                    "updatebackup.properties")) {
                                rootframe.showDlgMessage(fe.getMessage());
                            }
                        } catch (KeyNotFoundException ke) {
                            rootframe.showDlgMessage(resource.getString("Login_10") + ke.toString());
                            rootframe.setEnableToolBarButton(false);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                            rootframe.showDlgMessage(resource.getString("Login_10") + ee.toString());
                            rootframe.setEnableToolBarButton(false);

                        }
                    }
                };
                // All four threads start together; waitingThread runs while the HTTP request above
                // has already finished on the event thread.
                waitingThread.start();
                threadTimeOut.start();
                threadLogin.start();
                threadCheckResult.start();
            }
        } else if (src == exit) {
            // Hiding the dialog lets the constructor return with no proxy, so isLoginOk reports
            // false.
            logind.setVisible(false);
        }
    }

    /*
     * KeyListener를 구현한다.
     */
    public void keyTyped(KeyEvent e) {
        // For the text fields this enforces MAXLENGTH; the length is read before the typed key is
        // applied, so the 21st character is the first one blocked.
        if (e.getSource() == id || e.getSource() == password) {
            char c = e.getKeyChar();

            int len = 0;
            if (e.getSource() instanceof TextField) {
                len = ((TextField) e.getSource()).getText().length();
            }

            // 최대글자수를 넘지 않았다면 아래를 실행하지 않는다.
            if (len < MAXLENGTH) {
                return;
            }

            // At the limit, editing and navigation keys still pass so the user can delete text or
            // move on; every other key is consumed and never reaches the field.
            if (c == KeyEvent.VK_BACK_SPACE || c == KeyEvent.VK_DELETE || c == KeyEvent.VK_ENTER
                    || c == KeyEvent.VK_TAB) {
                return;
            } else if (e.isActionKey()) {
                return;
            } else {
                e.consume();
            }
        } else if (e.getSource() == login) {
            // Enter on a focused button clicks it, so the dialog can be driven from the keyboard.
            if (e.getKeyChar() == '\n') {
                login.doClick();
            }
        } else if (e.getSource() == exit) {
            if (e.getKeyChar() == '\n') {
                exit.doClick();

            }
        }
    }

    /**
     * Empty because the length limit and button handling only need keyTyped.
     */
    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    /*
     * Login시 성공시, ID정보를 이용하여 메뉴버튼을 제어한다.
     */
    public void showMenuButton() throws KeyNotFoundException, PropertiesFileNotFoundException,
            Exception {

        // Both stay false unless a proxy with licence properties is available, which leads to the
        // full menu set and no schedule menu.
        boolean islite = false;
        boolean isuseschedule = false;

        if (debug) {
            System.out.println("Login user group : " + id + ":" + userInfo);
        }

        // Licence and schedule data come from the frame's current login, which is not necessarily
        // this instance.
        Login login = rootframe.getCurrentLogin();
        MasterProxy masterProxy = null;

        if (login != null) {
            masterProxy = rootframe.getCurrentLogin().getMasterProxy();
        }

        // Both the proxy and its licence properties must exist before the lite and schedule flags
        // are read.
        if (masterProxy != null
                && masterProxy.getLicenceManager().getLicenceProperties() != null) {
            islite = masterProxy.getLicenceManager().getLicenceProperties().getIsLite();
            isuseschedule = masterProxy.getUsescheduleInformation().getIsUseschedule();
        }

        // Set only while disableMenu runs: every menu is given an empty user group and the toolbar
        // is turned off.
        if (isDisableMenu) {
            ScheduleMenu.showMenuItemList("", rootframe);
            BatchJobMenu.showMenuItemList("", rootframe);
            AboutMenu.showMenuItemList("");
            EnvSetupMenu.showMenuItemList("", rootframe);
            LogMenu.showMenuItemList("", rootframe);
            MonitoringMenu.showMenuItemList("", rootframe);
            SystemMenu.showMenuItemList("", rootframe);
            Exit.showMenuItemList("");

            rootframe.setEnableToolBarButton(false);
        } else {

            // Reset first so a lite flag from an earlier login does not carry over when no proxy
            // is available.
            rootframe.setIsLiteVersion(false);

            // Lite mode rebuilds the menu bar and toolbar but fills only the about, environment,
            // log, system and exit menus.
            if (masterProxy != null && islite) {
                rootframe.setIsLiteVersion(true);
                rootframe.setJMenuBar();
                rootframe.setRDToolBar();

                // Only the "Administrator" group gets an enabled toolbar; "Users" and the other
                // group strings get it disabled.
                if (userInfo.equals("Administrator")) {
                    rootframe.setEnableToolBarButton(true);
                } else {
                    rootframe.setEnableToolBarButton(false);
                }

                AboutMenu.showMenuItemList(userInfo);
                EnvSetupMenu.showMenuItemList(userInfo, rootframe);
                LogMenu.showMenuItemList(userInfo, rootframe);
                SystemMenu.showMenuItemList(userInfo, rootframe);
                Exit.showMenuItemList(userInfo);
                rootframe.setEnableDisconnectToolBar();

            } else if (masterProxy != null) {
                rootframe.setIsLiteVersion(false);
                rootframe.setJMenuBar();
                rootframe.setRDToolBar();

                if (userInfo.equals("Administrator")) {
                    rootframe.setEnableToolBarButton(true);
                } else {
                    rootframe.setEnableToolBarButton(false);
                }

                /*
                 * Schedule Manager의 사용권을 설정함.
                 */
                if (isuseschedule) {
                    // The schedule menu is filled only when the server reports that scheduling is
                    // in use.
                    ScheduleMenu.showMenuItemList(userInfo, rootframe);
                }

                BatchJobMenu.showMenuItemList(userInfo, rootframe);
                AboutMenu.showMenuItemList(userInfo);
                EnvSetupMenu.showMenuItemList(userInfo, rootframe);
                LogMenu.showMenuItemList(userInfo, rootframe);
                MonitoringMenu.showMenuItemList(userInfo, rootframe);
                SystemMenu.showMenuItemList(userInfo, rootframe);

                // Cluster menu items are enabled only for server type 0 when this Login's own
                // proxy is an admin master.
                if (masterProxy.getServerInformation().getServerType() == 0
                        && proxy.isAdminMaster()) {
                    SystemMenu.setEnableClusterMenu(true);
                } else {
                    SystemMenu.setEnableClusterMenu(false);
                }

                Exit.showMenuItemList(userInfo);
                rootframe.setEnableDisconnectToolBar();
            }
        }
    }

    /*
     * 이전에 로그인된 Host를 삭재하든가, 연결을 끊을 때.
     */
    public void disableMenu() {

        // The flag turns the next showMenuButton call into a full disable; it is reset at the end
        // so later logins are configured normally.
        isDisableMenu = true;

        /*
         * 메뉴제어를 위해 로그인 권한 체크와 동일한 방법을 사용.
         */

        userInfo = "";

        // Reuses the same menu logic as a login, with an empty user group.
        try {
            showMenuButton();
        } catch (FileNotFoundException fe) {
            rootframe.showDlgMessage(resource.getString("Login_18"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on every path, since all exceptions from showMenuButton are caught above.
        isDisableMenu = false;

    }

    /*
     * Login성공시, About개념 的인 정보를 MainPanel에 表示한다.
     */
    public void setInformationAtMainPanel(String userInfo) {
        // Only the two role groups get the panel; other group strings leave the main panel
        // unchanged.
        if (userInfo.equals("Administrator") || userInfo.equals("Users")) {
            try {

                // Data comes from the frame's current login, so this relies on that login already
                // holding a proxy; any failure is silent unless debug is set.
                ServerInformation serverInformation = rootframe.getCurrentLogin().getMasterProxy()
                        .getServerInformation();
                LicenceProperties licenInfo = rootframe.getCurrentLogin().getMasterProxy()
                        .getLicenceProperties();
                AboutClassPath acp = new AboutClassPath(serverInformation, licenInfo, rootframe);

                rootframe.setJobCard("AboutClassPath", acp);
                rootframe.showJobCard("AboutClassPath");

            } catch (Exception e) {
                if (debug) {
                    e.printStackTrace();
                }
            }

        }
    }

    /*
     * Login성공시, 이미지를 MainPanel에 表示한다.
     */
    public void setImageAtMainPanel(String userInfo) {
        // Shows a fixed image card named "loginSuccess" for the two role groups only.
        if (userInfo.equals("Administrator") || userInfo.equals("Users")) {
            JPanel panel = new JPanel(new BorderLayout());

            ImageIcon icon = resource.getIcon("rdserver40.jpg");
            JLabel l = new JLabel(icon);
            panel.add(l, BorderLayout.CENTER);
            panel.setBackground(new Color(225, 243, 253));
            rootframe.setJobCard("loginSuccess", panel);
            rootframe.showJobCard("loginSuccess");
        }

    }

    /*
     * Login성공시, 모니터링 화면을 呼出한다.
     */
    public void showAllMonitoring(String userInfo) {
        // Monitoring opens for both role groups; a "PropertiesException" group does not open it.
        if (userInfo.equals("Administrator") || userInfo.equals("Users")) {
            rootframe.showAllMonitoring();
        }
    }

    /*
     * 관리자권한으로 LOGIN해서 LOG파일이 존재할 경우, 조회버튼을 능동화시킨다.
     */
    public void setReportInquiryEnabled(String userInfo) {
        // Report inquiry is enabled only for administrators, and only when reading the logged
        // dates succeeds.
        try {
            if (userInfo.equals("Administrator")) {
                // The proxy is used through its ReportLogWriter type; the returned dates are not
                // kept, since the call only serves as a check that logs can be read.
                ReportLogWriter logWriter = proxy;
                logWriter.getLoggedDates();
                rootframe.setReportInquiryEnabled(true);
            } else {
                rootframe.setReportInquiryEnabled(false);
            }
        } catch (Exception ioe) {
            // Any failure, including a missing proxy, leaves the inquiry button disabled.
            rootframe.setReportInquiryEnabled(false);
        }
    }

    /*
     * 서버 종료시, 이벤트를 실행한다.
     */
    public void serverShutdown(ServerShutdownEvent event) {
        // Called through the listener registered after a successful login; the host name
        // identifies which server stopped.
        String shutdownmsg = "RDServer(" + host.getName() + ") is shutting down";
        rootframe.showDlgMessage(shutdownmsg);
        rootframe.addStatus(shutdownmsg);
        // Clears the menus and disables the toolbar as if the host had been disconnected.
        disableMenu();
    }
}
