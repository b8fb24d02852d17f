/*
 * Holds one registered server's connection settings (name, address, login, ports, agent URL) plus
 * the last working login and an auto-login flag. It is Serializable because HostManager writes
 * whole Host objects to its "hosts" file, and it builds an HTML summary of itself for display.
 */
package m2soft.rdsystem.manager4;

import java.io.Serializable;

/**
 * RDServer Host Information Class.
 */
public final class Host implements Serializable {
    
    private String name;
    private String ip;
    private String id;
    private String pass;
    private String manager_port;
    private String service_port;
    
    private String agent_url;
    
    /**
     * The recent ID and password are not set by the constructor and stay null until setRecentID
     * and setRecentPW are called.
     */
    private String recentID;
    private String recentPW;
    private boolean isAutoLogin;
    
    /**
     * The fixed serialVersionUID lets Host objects already written to the "hosts" file be read
     * back after this class is recompiled.
     */
    static final long serialVersionUID = 1985577877896552883L;
    
    /** Creates a new host entry */
    public Host(String name, String ip, String id, String pass,
        String manager_port, String service_port, String url) {
        this.name = name;
        this.ip   = ip;
        this.id   = id;
        this.pass = pass;
        this.manager_port = manager_port;
        this.service_port = service_port;
        this.agent_url = url;
    }
    
    public String getName() {
        return name;
    }
    
    public String getIp() {
        return ip;
    }
    
    public String getId() {
        return id;
    }
    
    public String getPass() {
        return pass;
    }
    
    public String getManagerPort() {
        return manager_port;
    }
    
    public String getServicePort() {
        return service_port;
    }
    
    /**
     * Returns only the name, so any list or tree that shows a Host by its toString displays the
     * server name.
     */
    public String toString() {
        return name;
    }
    
    /**
     * 최근에 접속 성공한 ID를 추가한다.
     *
     * @param id String
     */
    public void setRecentID(String id) {
        recentID = id;
    }
    
    /**
     * 최근에 접속 성공한 비밀번호를 추가한다.
     *
     * @param pw String
     */
    public void setRecentPW(String pw) {
        recentPW = pw;
    }
    
    /**
     * 최근에 접속 성공한 ID를 리턴한다.
     *
     * @return String
     */
    public String getRecentID() {
        return recentID;
    }
    
    /**
     * 최근에 접속 성공한 비밀번호를 리턴한다.
     *
     * @return String
     */        
    public String getRecentPW() {
        return recentPW;
    }

    /**
     * 해당 Host 고유의 RD Agent를 받아올 URL을 리턴한다.
     *
     * @return String
     */        
    public String getAgentUrl() {
        return agent_url;
    }
    
    public void setAutoLogin( boolean b ) {
    	isAutoLogin = b;
    }
    
    public boolean isAutoLogin() {
    	return isAutoLogin;
    }
    
    public String getInfoString() {
    	// Swing renders text starting with "<html>" as HTML, so this string can be placed in a
    	// label or tooltip and shows each value in blue.
    	StringBuffer sBuff = new StringBuffer("<html><body><font face=\"Thoma\" size=\"2\">");
		sBuff.append("Server Name : <font color=#0000FF>").append(name).append(" </font><br>");
		sBuff.append("IP Address  : <font color=#0000FF>").append(ip).append(" </font><br>");
		sBuff.append("Manager Port: <font color=#0000FF>").append(manager_port).append(" </font><br>");
		sBuff.append("Service Port: <font color=#0000FF>").append(service_port).append(" </font><br>");
		// Only the default login ID is shown here. The password and the recent login are left out,
		// and no line break follows this last entry.
		sBuff.append("Default Login  : <font color=#0000FF>").append(id);
		sBuff.append("</font></body></html>");
		return sBuff.toString();
    }
    
}
