/*
 * Process-wide static settings: logger setup through WebtLogger, a default charset, a shared
 * default FDL key table, and version reporting. All members are static. The static block publishes
 * VERSION_NUMBER as the system property webt.version and ignores any Throwable, such as a
 * SecurityException.
 */
package tmax.webt;

import java.io.IOException;

import tmax.webt.io.WebtLogger;

public final class WebtSystem
{
    public static final int LOG_NONE =              0;
    public static final int LOG_INFO =              1;
    public static final int LOG_DEBUG =             2;

    public static final int TYPE_SHARED =           11;
    public static final int TYPE_NONSHARED =        12;
    public static final int TYPE_NONSHARED2 =       13;

    public static boolean USE_JTMAX = false;
    private static final String webtVersion = "3.5.9.12";
    public static final int VERSION_NUMBER = 50661650;

    static {
        try {
            System.setProperty("webt.version", Integer.toString(WebtSystem.VERSION_NUMBER));
        } catch (Throwable th) {
            //ignore
        }
    }

    /**
     * Null until setDefaultCharset is called.
     */
    private static String webtDefaultCharset = null;
    /**
     * Created empty when the class loads and shared. createDefaultFieldKeyTable loads keys into
     * this same instance instead of replacing it, so references obtained earlier from
     * getDefaultFieldKeyTable also see the loaded keys.
     */
    private static WebtFDLKeyTable defaultFieldKeyTable = new WebtFDLKeyTable();


    /**
     * Passes the file size on, with a null process name and -1 as the last argument.
     */
    public synchronized static void initLogger(int mode, String logdir, int filesize) {
        WebtLogger.createLogger(mode, logdir, null, filesize, -1);
    }


    /**
     * Always returns true, and passes 0 as the file size.
     */
    public synchronized static boolean initLog(int mode, String logdir, String decProcName) {
        WebtLogger.createLogger(mode, logdir, decProcName, 0, -1);
        return true;
    }


    public static void createDefaultFieldKeyTable(String path) throws IOException {
        defaultFieldKeyTable.loadFDLKeys(path);
    }


    public static void setDefaultCharset(String charsetName) {
        webtDefaultCharset = charsetName;
    }


    public static String getDefaultCharset() {
        return webtDefaultCharset;
    }

    
    public static WebtFDLKeyTable getDefaultFieldKeyTable() {
        return defaultFieldKeyTable;
    }


    public static void userLog(String msg) {
        WebtLogger.userLog(msg);
    }


    /**
     * version
     *
     * @return version
     */
    public static String Version() {
        return webtVersion;
    }

    /**
     * version
     *
     * @return version
     */
    public static String version() {
        return webtVersion;
    }

    public static void main(String[] args)
    {
        // Prints the version with a "WebT-" prefix.
        System.out.println("WebT-" + WebtSystem.version());
    }
}
