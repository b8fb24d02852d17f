package bea.jolt;

import java.util.HashMap;

/**
 * The settings of a session, by key: APPADDRESS ("//host:port") and RECVTIMEOUT (seconds).
 */
public class JoltSessionAttributes {
    public static final String APPADDRESS = "APPADDRESS";
    public static final String RECVTIMEOUT = "RECVTIMEOUT";

    private HashMap attributes = new HashMap();

    public JoltSessionAttributes() {
    }

    public void setString(String key, String value) {
        attributes.put(key, value);
    }

    public void setInt(String key, int value) {
        attributes.put(key, new Integer(value));
    }

    public String getStringDef(String key, String def) {
        Object value = attributes.get(key);
        return value == null ? def : value.toString();
    }

    public int getIntDef(String key, int def) {
        Object value = attributes.get(key);
        if (value == null)
            return def;
        if (value instanceof Integer)
            return ((Integer) value).intValue();
        return Integer.parseInt(value.toString().trim());
    }
}
