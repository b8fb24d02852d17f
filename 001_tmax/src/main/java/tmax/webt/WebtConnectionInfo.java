package tmax.webt;

import java.util.Hashtable;

import tmax.webt.util.WebtProperties;

/**
 * Attribute bag for group configuration, keyed by the constant strings below. Lookups match the
 * string values, not the field names.
 */
public class WebtConnectionInfo {
       /* File Properties */
       public static final String TMAX_ADDRESS           ="TMAX_ADDRRESS";
       public static final String TMAX_PORT              ="TMAX_PORT";
       public static final String BACKUP_TMAX_ADDRESS    ="BACKUP_TMAX_ADDRRESS";
       public static final String BACKUP_TMAX_PORT       ="BACKUP_TMAX_PORT";
       public static final String USER_NAME              ="USER_NAME";
       public static final String USER_PASSWORD          ="USER_PASSWORD";
       public static final String DOMAIN_NAME            ="DOMAIN_NAME";
       public static final String DOMAIN_PASSWORD        ="DOMAIN_PASSWORD";			// tdomain passwd
       public static final String TPTIMEOUT              ="TPTIMEOUT";
       public static final String TXTIMEOUT              ="TXTIMEOUT";
       public static final String CONNECT_TIMEOUT        ="CONNECT_TIMEOUT";

       static {
          // Constructed only for its side effects; the instance is discarded.
          new WebtProperties();
       }

        private Hashtable attrs = new Hashtable();

       /**
        * Constructs a WebtConnectionInfo object used to configure the connection group.
        */
        public WebtConnectionInfo(){}

        /**
         * Puts a WebtConnectionInfo entry.
         * @param name The attribute name. (IP, Port, Password, TimeOut, etc)
         * @param value The attribute value.
         */
        public void setAttribute(String name, String value){
          attrs.put(name, value);
        }

        /**
         * Puts a WebtConnectionInfo entry.
         * @param name The attribute name. (IP, Port, Password, TimeOut, etc)
         * @param value The attribute value.
         */
        public void setAttribute(String name, int value){
          // Stored as a decimal string, so a later getAttribute returns e.g. "8080" for 8080.
          attrs.put(name, String.valueOf(value));
        }

        /**
         * Gets the value from a WebtConnectionInfo entry.
         * @param name The attribute name. (IP, Port, Password, TimeOut, etc)
         * @return The attribute value.
         */
        public String getAttribute(String name){
          // Returns null for a name that was never set.
          return (String) attrs.get(name);
        }

}
