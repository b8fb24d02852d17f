/*
 * String-valued request map, serializable through HashMap. put stores null as "", so get returns
 * null only for absent keys.
 */
package m2soft.rdsystem.server.rdon;

import java.util.HashMap;

public class RemoteInfo extends HashMap {

	private static final long serialVersionUID = 1L;

	public void put(String key, String value) {
		if (value == null) {
			value = "";
		}
        super.put(key, value);
	}
        
    public String get(String key) {
        return (String)super.get(key);
    }
}
