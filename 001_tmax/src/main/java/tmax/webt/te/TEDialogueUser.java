/*
 * Holds the user id, password and end point strings for a dialogue user; the no-argument
 * constructor leaves all three null, and the getters return the stored strings as given.
 */
package tmax.webt.te;

public class TEDialogueUser {

    private String userId;
    private String password;
    private String endPoint;

    public TEDialogueUser() {}
    public TEDialogueUser(String userId, String password, String endPoint) {
        this.userId = userId;
        this.password = password;
        this.endPoint = endPoint;
    }
    
    public String getUserId(){ return userId; }
    public String getPassword(){ return password; }
    public String getEndPoint(){ return endPoint; }
    
    public void setUserId(String userId){ this.userId = userId; }
    public void setPassword(String password){ this.password = password; }
    public void setEndPoint(String endPoint){ this.endPoint = endPoint; }
}
