/*
 * Holds one manager user's five strings exactly as passed to the constructor; each getter,
 * getPassword included, returns its field unchanged, and nothing in the class alters them later.
 */
package m2soft.rdsystem.server.master.properties;

import java.io.Serializable;

/**
 * A user of the server's manager user table (id, name, e-mail, password, group).
 */
public class UserTableRecord implements Serializable {

	static final long serialVersionUID = 1L;

	String id;
	String name;
	String email;
	String password;
	String group;

	/**
	 * The parameters are positional and all String, so the order id, name, email, password, group
	 * must be kept.
	 */
	public UserTableRecord(String id, String name, String email, String password, String group) {
		this.id = id;
		this.name = name;
		this.email = email;
		this.password = password;
		this.group = group;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public String getGroup() {
		return group;
	}
}
