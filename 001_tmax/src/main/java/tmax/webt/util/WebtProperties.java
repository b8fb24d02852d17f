/*
 * Reads webt.properties once, when the class is initialized, and publishes its settings as public
 * static fields that the rest of the library reads. initProperties looks for the file named by the
 * webt.properties system property and then for the classpath resource /webt.properties. It applies
 * the logging, buffer, header and monitoring keys, then calls initSystem to set up the logger,
 * field key table and charset. It then builds each pool group listed under connectionPool.groups
 * through initPool. The shared StringBuffer buf collects the summaries that printWebtEnvInfo and
 * printWebtPoolInfo append, and writeBuf logs it and starts a new one. reload later re-applies
 * only log.level, while createPool re-reads the file and builds a single named group through
 * restorePool.
 */
package tmax.webt.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;

import tmax.webt.WebtConnectionPool;
import tmax.webt.WebtEventHandler;
import tmax.webt.WebtException;
import tmax.webt.WebtIOException;
import tmax.webt.WebtSystem;
import tmax.webt.io.WebtHeader;
import tmax.webt.io.WebtLogger;

/**
 * Holds only static state and methods and cannot be subclassed; because of the static initializer,
 * the first reference to any member loads the file and builds the pools.
 */
public final class WebtProperties
{
    /**
     * Floor applied after a configured buffer size is rounded up to a multiple of 8, so an
     * inbuf.size or outbuf.size below 1024 still yields 1024.
     */
    private static final int MIN_BUF_SIZE = 1024;
    /**
     * Used when inbuf.size is absent, is not an integer, or is not positive; the same rules hold
     * for OUTBUF_SIZE with outbuf.size.
     */
    private static final int DEFAULT_INBUF_SIZE = 1024 * 4;
    private static final int DEFAULT_OUTBUF_SIZE = 1024 * 4;
    
    // 0 = none, 1 = info, 2 = debug
    public static int LOG_LEVEL = 0;
    /**
     * Stays null unless log.dir is present; the value is stored untrimmed and handed to
     * WebtLogger.createLogger together with LOG_FILE and LOG_BUFSIZE.
     */
    public static String LOG_DIR = null;
    public static String LOG_FILE = null;
    /**
     * Stays 0 when log.bufsize is missing or fails to parse, and the parse failure is ignored
     * without any message.
     */
    public static int LOG_BUFSIZE = 0;
    /**
     * When non-null, initSystem builds the default field key table from this path through
     * WebtSystem.
     */
    public static String FDL_FILE = null;
    /**
     * Can only be switched on: pipe set to true, trimmed and in any case, makes it true, and no
     * value of the key turns it back off.
     */
    public static boolean ENABLE_PIPE = false;
    

    /**
     * Comes from the webt.server system property, not from the file, and is only ever set to true;
     * a missing property or one that cannot be read leaves it false.
     */
    public static boolean SERVER_MODE=false;
    public static int INBUF_SIZE = DEFAULT_INBUF_SIZE;
    public static int OUTBUF_SIZE = DEFAULT_OUTBUF_SIZE;
    /**
     * Set only from a non-blank defaultCharset value, which initSystem then passes to
     * WebtSystem.setDefaultCharset.
     */
    public static String DEFAULT_CHARSET = null;
    /**
     * True only after extendedHeader=true, which also switches WebtHeader to the 112-byte header.
     */
    public static boolean EXTENDED_HEADER = false;
    public static boolean ENABLE_CHECKALIVE = false;
    /**
     * Set by monitoring.pool.checkIdle=true; like ENABLE_CHECKALIVE it is never reset once true.
     */
    public static boolean ENABLE_CHECKIDEL = false;
    /**
     * A present but unparseable monitoring.pool.interval resets this to 60; no range check is
     * made, so 0 or a negative number is stored as given.
     */
    public static int MONITOR_INTERVAL = 60;
    /**
     * -1 means unset; initSystem forwards it to createLogger only when positive and passes -1
     * otherwise, so 0 behaves like -1.
     */
    public static int VALID_DAY = -1;
    
    /**
     * Written by initPool and restorePool: true when enableConnectionPool is true, false for any
     * other present value, and untouched when the key is absent.
     */
    public static boolean ENABLE_CONNECTIONPOOL = false;
    /**
     * Connection settings for the group being built, shared by all groups: a group that omits one
     * of these keys reuses the value left by the group built before it, not a fresh default.
     */
    public static String HOSTADDR = null;
    public static int HOSTPORT = 0;
	public static String HOSTBACKUPADDR = null;
	public static int HOSTBACKUPPORT = 0;
    public static String USERNAME = null;
    public static String USERPASSWD = null;
    public static String DOMAINNAME = null;
    public static String DOMAINPASSWD = null;
    /**
     * Pool sizing defaults, overwritten by each group's initCapacity, maxCapacity, incrementRate
     * and maxIdleTime; an unparseable value keeps the current setting, and a new value stays in
     * place for later groups.
     */
    public static int POOL_INITSIZE = 10;
    public static int POOL_MAXSIZE = 20;
    public static int POOL_RATE = 5;
    public static int MAXIDLE_TIME = 60;
    
    /**
     * Holds the most recently loaded file; initProperties, reload and createPool each replace it
     * with a fresh Properties, and getType, initPool and restorePool read it.
     */
    private static Properties props = null;
    /**
     * Collects the printed summaries until writeBuf logs them and swaps in an empty buffer.
     */
    private static StringBuffer buf = new StringBuffer();
    
    /**
     * Set by enableModify=true; this class only stores it.
     */
    public static boolean MODIFY_LOG_LEVEL = false;
    /**
     * lastModified time of the file initProperties opened; stays 0 when no file was found, and
     * reload and createPool do not update it.
     */
    public static long	CREATE_TIME=0;
    /**
     * The File initProperties tried: null when the system property is unset and no resource
     * exists, and a missing path when webt.properties names an absent file and no resource exists.
     */
    private static File file = null;
    /**
     * Read from the autoClose system property before each group is built; once true it stays true
     * and sends every later group to createJeusGroup.
     */
    private static boolean ENABLE_AUTOCLOSE = false;
    
    /**
     * Runs once on class initialization, so file loading, logger setup and pool creation all
     * happen on the first use of any field or method.
     */
    static
    {
        initProperties();
    }
    
    /**
     * Finds and loads the file, applies the global keys, then sets up the system, flushes the
     * environment summary and builds every listed pool group; it returns early, leaving every
     * default in place, when no file is found.
     */
    private static void initProperties()
    {
        FileInputStream input = null;
        URL url = null;
        String filename = null;
        
        try
        {
            // Reading a system property can throw a SecurityException; any Throwable is swallowed
            // so filename stays null and the lookup falls back to the classpath.
            filename = System.getProperty("webt.properties");
        }
        catch(Throwable th)
        {
        }
        
        try
        {
            // Same guarded read for webt.server; the match ignores case but the value is not
            // trimmed, so " true" leaves SERVER_MODE false.
            String env = System.getProperty("webt.server");
            if (env !=null && env.equalsIgnoreCase("true"))
                SERVER_MODE=true;
        }
        catch(Throwable th)
        {
        }
               
        try
        {
            if (filename != null)
            {
				try {
					// The File is kept even when the path does not exist, so getFile can return a
					// missing path.
					file = new File(filename);
					if (file.exists()) {
						CREATE_TIME = file.lastModified();
						input = new FileInputStream(file);
					}  
				} catch (Exception e) {
					// Any failure opening the named file leaves input null so the classpath
					// resource is tried next.
					input = null;
				}

            }                

            if (input == null)
            {
            	// The leading slash starts the lookup at the classpath root rather than in this
            	// class's package.
            	url = WebtProperties.class.getResource("/webt.properties");
                
                if(url != null){
					// The resource URL is turned into a File path, so only a resource that exists
					// as a plain file on disk is opened; one packed inside an archive fails
					// file.exists and counts as not found.
					file = new File(url.getPath());
					if(file.exists()) {
						CREATE_TIME = file.lastModified();
						input = new FileInputStream(file);
					}                        	
                }
            }
            
            // Replaced before the not-found check so getType reads an empty set rather than
            // nothing.
            props = new Properties();
            if (input == null)
            {
                // Returning here skips initSystem and initPool: no logger is created, no pools are
                // built, and every field keeps its default.
                WebtLogger.userLog("webt.properties file is not found");                
                return;
            }
            else
            {
                props.load(input);
            }

            // Trimmed and matched ignoring case: info gives 1, debug gives 2, and any other
            // present value gives 0, which turns logging off.
            String logLevel = props.getProperty("log.level");
            if (logLevel != null)
            {
                logLevel = logLevel.trim();
                if (logLevel.equalsIgnoreCase("info"))
                    LOG_LEVEL = 1;
                else if (logLevel.equalsIgnoreCase("debug"))
                    LOG_LEVEL = 2;
                else
                    LOG_LEVEL = 0;
            }
            
            String logDir = props.getProperty("log.dir");
            if (logDir != null)
            {
                LOG_DIR = logDir;
            }
                        
            String logFile = props.getProperty("log.file");
            if (logFile != null)
            {
                LOG_FILE = logFile;
            }
            
            // Parsed without trimming, so a value with trailing spaces fails and LOG_BUFSIZE stays
            // 0.
            String logBufsize = props.getProperty("log.bufsize");
            if (logBufsize != null)
            {
                try
                {
                    LOG_BUFSIZE = Integer.parseInt(logBufsize);
                }
                catch(Exception e)
                {                    
                }
            } 
            
            String fdlFile = props.getProperty("fdl.file");
            if (fdlFile != null)
            {
                FDL_FILE = fdlFile;
            }
            
            String pipe = props.getProperty("pipe");
            if (pipe != null)
            {
                pipe = pipe.trim();
                if (pipe.equalsIgnoreCase("true"))
                    ENABLE_PIPE = true;
            }
            
            // Trimmed first, so a key that is present but blank leaves DEFAULT_CHARSET null.
            String defaultCharset = props.getProperty("defaultCharset");
            if (defaultCharset != null)
            {
                defaultCharset = defaultCharset.trim();
                if (!defaultCharset.equals(""))
                    DEFAULT_CHARSET = defaultCharset;
            }            
            
            String inBufSize = props.getProperty("inbuf.size");
            if (inBufSize != null)
            {
                try
                {
                    // Example: 1000 is already a multiple of 8, so it stays 1000 and is then
                    // raised to 1024; 4100 gives 4100/8 = 512 with remainder 4, adding 1, so 513*8
                    // = 4104. A value within 7 of Integer.MAX_VALUE overflows to a negative
                    // product and also ends at 1024.
                    int size = Integer.parseInt(inBufSize);
                    // Zero, negative and unparseable values are ignored, so the size stays 4096.
                    if (size > 0)
                    {
                        // round up to a multiple of 8
                        INBUF_SIZE = ((size / 8) + ((size % 8) == 0 ? 0 : 1)) * 8;
                        if (INBUF_SIZE < MIN_BUF_SIZE)
                            INBUF_SIZE = MIN_BUF_SIZE;
                    }
                }
                catch(Exception e)
                {
                }
            }
            
            String outBufSize = props.getProperty("outbuf.size");
            if (outBufSize != null)
            {
                try
                {
                    int size = Integer.parseInt(outBufSize);
                    if (size > 0)
                    {
                        // Same rounding for the output buffer: 5000 stays 5000, 5001 becomes 5008,
                        // and 100 becomes 104 and is then raised to the 1024 floor.
                        OUTBUF_SIZE = ((size / 8) + ((size % 8) == 0 ? 0 : 1)) * 8;
                        if (OUTBUF_SIZE < MIN_BUF_SIZE)
                            OUTBUF_SIZE = MIN_BUF_SIZE;
                    }
                }
                catch(Exception e)
                {
                }
            }
            
            // Changes the static header layout in WebtHeader for the whole process: true selects
            // the 112-byte form, any other present value selects the 96-byte form, and an absent
            // key leaves WebtHeader as it is.
            String ehead = props.getProperty("extendedHeader");
            if (ehead != null)
            {
                ehead = ehead.trim();
                if (ehead.equalsIgnoreCase("true"))
                {
		    WebtHeader.HEADER_SIZE = 112;
		    WebtHeader.MAGIC_NUMBER = 0x544D4158;  // "TMAX"
                    EXTENDED_HEADER = true;
		}
		else
		{
		    WebtHeader.HEADER_SIZE = 96;
		    WebtHeader.MAGIC_NUMBER = 9999;
		}
            }

            // Only a trimmed, case-insensitive true has an effect; these monitoring flags are
            // never set back to false.
            String pool_alive = props.getProperty("monitoring.pool.checkAlive");
            if(pool_alive !=null)
            {
            	pool_alive = pool_alive.trim();
            	if(pool_alive.equalsIgnoreCase("true"))
            	{
            		ENABLE_CHECKALIVE = true;
            	}
            }
            
            String pool_idel = props.getProperty("monitoring.pool.checkIdle");
            if(pool_idel !=null)
            {
            	pool_idel = pool_idel.trim();
            	if(pool_idel.equalsIgnoreCase("true"))
            	{
            		ENABLE_CHECKIDEL = true;
            	}
            }            
            
            String interval = props.getProperty("monitoring.pool.interval");
            if(interval != null)
            {
            	// temp starts at 60, so a present value that fails to parse resets the interval to
            	// 60, not to its previous value.
            	int temp = 60;
            	try{
            		temp = Integer.parseInt(interval);
            	}catch(Exception e){;}
            	MONITOR_INTERVAL = temp;
            }
            
            String validday = props.getProperty("monitoring.log.validDays");
            if(validday != null)
            {
            	// Same pattern: an unparseable monitoring.log.validDays resets VALID_DAY to -1.
            	int temp = -1;
            	try{
            		temp = Integer.parseInt(validday);
            	}catch(Exception e){;}
            	VALID_DAY = temp;
            }            

            String modify = props.getProperty("enableModify");
            if(modify !=null)
            {
            	modify = modify.trim();
            	if(modify.equalsIgnoreCase("true"))
            	{
            		MODIFY_LOG_LEVEL = true;
            	}
            } 
            // Order matters: initSystem creates the logger from LOG_LEVEL before the environment
            // summary goes to WebtLogger, and initPool runs last so its group summaries land in
            // the fresh buffer flushed by the second writeBuf.
            initSystem();
            printWebtEnvInfo(LOG_LEVEL);
            writeBuf();

            initPool();
            writeBuf();
        }
        catch(Exception e)
        {
            // Any exception from loading or from initPool, such as a non-numeric hostPort, is
            // printed here and stops the rest of the sequence, so later groups are not built and
            // the second flush is skipped.
            e.printStackTrace();
        }
    }
    
    /**
     * Logs whatever buf holds, which is empty when LOG_LEVEL is 0, then starts a new buffer so
     * each summary is written only once.
     */
    private static void writeBuf()
    {
    	WebtLogger.log(buf.toString());
    	buf = new StringBuffer();
    }
    
    /**
     * Applies the parsed settings to the logger and WebtSystem; the logger and FDL steps catch
     * their own failures, so a failed logger setup does not stop the field key table, and neither
     * stops the charset.
     */
    private static void initSystem()
    {
        if (LOG_LEVEL != 0)
        {
            try
            {                
            	// Non-positive VALID_DAY values, 0 included, are passed as -1.
            	if(VALID_DAY > 0)
            		WebtLogger.createLogger(LOG_LEVEL, LOG_DIR, LOG_FILE, LOG_BUFSIZE, VALID_DAY);
            	else
            		WebtLogger.createLogger(LOG_LEVEL, LOG_DIR, LOG_FILE, LOG_BUFSIZE, -1);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        if (FDL_FILE != null)
        {
            try
            {
                WebtSystem.createDefaultFieldKeyTable(FDL_FILE);
            }
            catch(Exception e)
            {                
                e.printStackTrace();
            }
        }
        
        if (DEFAULT_CHARSET != null)
        {
            WebtSystem.setDefaultCharset(DEFAULT_CHARSET);
        }
    }
    
    /**
     * Appends nothing when level is 0; otherwise it adds one line per global setting, showing the
     * values after rounding and defaults have been applied.
     */
    private static void printWebtEnvInfo(int level)
    {
        if (level != 0)
        {
            buf.append("\n  >>>>> WebtSystem Properties <<<<< ");
            buf.append("\n\tinput buffer size         : " + INBUF_SIZE);
            buf.append("\n\toutput buffer size        : " + OUTBUF_SIZE);
            buf.append("\n\tlog level                 : " + level);
            buf.append("\n\tlog file places           : " + LOG_DIR);
            buf.append("\n\tlog file name             : " + LOG_FILE);
            buf.append("\n\tlog buffer size           : " + LOG_BUFSIZE);
            buf.append("\n\tfdl file                  : " + FDL_FILE);
            buf.append("\n\tenable/disable pipe       : " + ENABLE_PIPE);
            buf.append("\n\tdefault character set     : " + DEFAULT_CHARSET);
            buf.append("\n\textended tmax header size : " + EXTENDED_HEADER);
            buf.append("\n\tpool alive check          : " + ENABLE_CHECKALIVE);
            buf.append("\n\tpool idle check           : " + ENABLE_CHECKIDEL);
            buf.append("\n\tmonitoring interval time  : " + MONITOR_INTERVAL + "\n");
        }
    }
    
    /**
     * Appends the settings of one just-created group; host, credential and pool size come from the
     * shared static fields, so it must run right after that group is built and before the next
     * group overwrites them.
     */
    private static void printWebtPoolInfo(int level, String groupName, int type, int connTimeout,
    		int tpTimeout, int txTimeout, int txBlockTimeout, boolean enableEvent,
    		int eventSvcType, WebtEventHandler eventHandler)
    {
    	
    	String typeValue = null;
    	if (level != 0)
        {
    		buf.append("\n --- connection group name [" + groupName + "] --- ");

    		if (enableEvent)
        	{
	    		// These lines appear only when events stayed enabled after the handler class was
	    		// loaded.
	    		buf.append("\n\tenable event               : " + enableEvent);
	    		buf.append("\n\tenable service type        : " + eventSvcType);
	    		buf.append("\n\tevent handler object       : " + eventHandler);
        	}
    		
    		// 11 = shared, 12 = non-shared, 13 = non-shared2
    		if(type == 11)
    			typeValue = "shared";
    		else if (type == 12)
    			typeValue = "non-shared";
        	else if (type == 13)
    			typeValue = "non-shared2";   		
    		else
    			typeValue = "shared";
    		
			// typeValue maps 11, 12 and 13 to their labels, and any other code is shown as shared.
			buf.append("\n\tconnection group type      : " + typeValue);
			buf.append("\n\tenable autoClose           : " + ENABLE_AUTOCLOSE);
			buf.append("\n\ttmax server address        : " + HOSTADDR);
			buf.append("\n\ttmax server port           : " + HOSTPORT);
			buf.append("\n\ttmax backup server address : " + HOSTBACKUPADDR);
			buf.append("\n\ttmax backup server port    : " + HOSTBACKUPPORT);
			buf.append("\n\tsecurity user name         : " + USERNAME);
			// A set password prints as asterisks and an unset one prints as null.
			buf.append("\n\tsecurity user passward     : " + (USERPASSWD == null ? null : "********"));
			buf.append("\n\tsecurity domain name       : " + DOMAINNAME);
			buf.append("\n\tsecurity domain passward   : " + (DOMAINPASSWD == null ? null : "********"));
			buf.append("\n\tinitial pool size          : " + POOL_INITSIZE);
			buf.append("\n\tmax pool size              : " + POOL_MAXSIZE);
			buf.append("\n\tincrement step             : " + POOL_RATE);
			buf.append("\n\tconnection idle time       : " + MAXIDLE_TIME);
			buf.append("\n\tconnection timeout         : " + connTimeout);
			buf.append("\n\tservice timeout            : " + tpTimeout);
			buf.append("\n\ttransaction timeout        : " + txTimeout);
			buf.append("\n\ttransaction block timeout  : " + txBlockTimeout + "\n");
         }
    }

    /**
     * Returns the File chosen during class initialization, which reload and createPool do not
     * change; it can be null or name a missing file.
     */
    public static File getFile(){
		return file;
	}
    
    /**
     * Looks up any key in the last loaded file and trims it; returns null when the key is absent
     * or no file was loaded.
     */
    public static String getType(String command)
    {
		String value = props.getProperty(command);
		if(value != null)
			value = value.trim();    	
		return value;
    }
    
    /**
     * Re-reads the file and re-applies only log.level, pushing it to WebtLogger; every other
     * static field and every existing pool keeps its current state.
     */
    public static void reload()
    {
        InputStream input = null;
        String filename = null;
              
        try
        {
            filename = System.getProperty("webt.properties");
        }
        catch(Throwable th)
        {
        }
        
        try
        {
            if (filename != null)
            {
                try
                {
                    // Unlike initProperties there is no existence check; a missing file throws
                    // here and the classpath is tried instead.
                    input = new FileInputStream(filename);
                }                
                catch (Exception e)
                {
                    input = null;
                }
            }                
            
            if (input == null)
            {
                // getResourceAsStream reads the resource directly, so a resource inside an archive
                // is found here even though class initialization misses it; file and CREATE_TIME
                // are not updated.
                input = WebtProperties.class.getResourceAsStream("/webt.properties");                
            }
            
            // Replaced even when nothing is found, so afterwards getType returns null for every
            // key.
            props = new Properties();
            if (input == null)
            {				
                // Returns before setLogLevel, so the current log level is left unchanged.
                return;
            }
            else 
            {
                props.load(input);
            }

            String logLevel = props.getProperty("log.level");
            if (logLevel != null)
            {
                logLevel = logLevel.trim();
                if (logLevel.equalsIgnoreCase("info"))
                    LOG_LEVEL = 1;
                else if (logLevel.equalsIgnoreCase("debug"))
                    LOG_LEVEL = 2;
                else
                    LOG_LEVEL = 0;
            }
            // Called even when log.level is absent, which re-sends the current LOG_LEVEL.
            WebtLogger.setLogLevel(LOG_LEVEL);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
	}
    
    
    /**
     * Re-reads the properties file and builds the single pool group named groupName. Returns false
     * when no file is found and throws WebtException when the group is not listed.
     */
    public static boolean createPool(String groupName)
    {
        // Finds the file the same way as reload: the named file first, then the classpath resource
        // as a stream.
        InputStream input = null;
        String filename = null;
              
        try
        {
            filename = System.getProperty("webt.properties");
        }
        catch(Throwable th)
        {
        }
        
        try
        {
            if (filename != null)
            {
                try
                {
                    input = new FileInputStream(filename);
                }                
                catch (Exception e)
                {
                    input = null;
                }
            }                
            
            if (input == null)
            {
                input = WebtProperties.class.getResourceAsStream("/webt.properties");                
            }
            
            props = new Properties();
            if (input == null)
            {				
                // No file found: returns false without building anything, and props is left empty.
                return false;
            }
            else 
            {
                props.load(input);
            }
        }
        catch(Exception e)
        {
            // A load failure is only printed; restorePool then runs on the partly or wholly empty
            // props, returns false, and the exception below is thrown.
            e.printStackTrace();
        }
        
        // restorePool returns false both when groupName is not in connectionPool.groups and when
        // enableConnectionPool is absent or not true, so both cases throw WebtException with
        // message 2103. Exceptions raised inside restorePool, such as a non-numeric hostPort,
        // reach the caller unchanged.
        boolean success = restorePool(groupName);
        if(!success)
        	throw new WebtException(MessageUtil.getText("2103", groupName));
        // Flushes the group summary that printWebtPoolInfo appended.
        writeBuf();
        
        // Always true here, because a false result has already thrown.
        return success;
	}    
    
    /**
     * Builds only the group whose name matches groupName, using the same keys and defaults as
     * initPool; the local settings start fresh on each call, but host, credential and pool size
     * fields still hold the values of earlier groups.
     */
    private static boolean restorePool(String groupName)
    {
    	boolean flag = false;
    	
        String enableConnPool = props.getProperty("enableConnectionPool");
        if(enableConnPool != null)
        {
        	if(enableConnPool.trim().equalsIgnoreCase("true"))
        	{
        		// Set before the group list is searched, so it is true even when groupName turns
        		// out not to be listed.
        		WebtProperties.ENABLE_CONNECTIONPOOL = true;
                String tmpValue = null;
                String cmd = null;
                String groups = props.getProperty("connectionPool.groups");
                
                int eventSvcType = 0;
                int type = 11;
                int connTimeout = 60;
                int tpTimeout = -1;
                int txTimeout = -1;
                int txBlockTimeout = 0;
                boolean enableEvent = false;
                WebtEventHandler eventHandler = null;
                
                if(groups != null)
                {
                	groups = groups.trim();
                	StringTokenizer stz = new StringTokenizer(groups, ",");
                	while(stz.hasMoreTokens())
                	{
                		// Tokens are trimmed, so "a, b" lists a and b; the match is exact and
                		// case-sensitive, and a name listed twice is built twice.
                		String name = stz.nextToken().trim();
                		if(name != null && name.equals(groupName))
                		{
                			// flag becomes true once groupName is found in connectionPool.groups;
                			// createPool throws when it stays false.
                			flag = true;
	                		// An absent type keeps 11; shared and non-shared map to 11 and 12, and
	                		// any other value maps to 13.
	                		cmd = "connectionPool." + name + ".type";
	                        tmpValue = props.getProperty(cmd);
	                        if(tmpValue != null){
	                        	tmpValue = tmpValue.trim();
	                        	if(tmpValue.equalsIgnoreCase("shared"))
	                        		type = 11;
	                        	else if(tmpValue.equalsIgnoreCase("non-shared"))
	                        		 type = 12;
	                        	else
	                        		type = 13;
	                        }
	
	                        cmd = "connectionPool." + name + ".hostAddr";
	                        tmpValue = props.getProperty(cmd);
	                        if(tmpValue != null)
	                        	HOSTADDR = tmpValue.trim();
	                        
	                        cmd = "connectionPool." + name + ".hostPort";
	                        tmpValue = props.getProperty(cmd);
	                        // This parse has no catch: a non-numeric hostPort, or hostBackupPort
	                        // below, throws NumberFormatException out of restorePool and
	                        // createPool.
	                        if(tmpValue != null)
	                        	HOSTPORT = Integer.parseInt(tmpValue.trim());
	
					    	cmd = "connectionPool." + name + ".hostBackupAddr";
					        tmpValue = props.getProperty(cmd);
					        if(tmpValue != null)
					        	HOSTBACKUPADDR = tmpValue.trim();
					        
					        cmd = "connectionPool." + name + ".hostBackupPort";
					        tmpValue = props.getProperty(cmd);
					        if(tmpValue != null)
					        	HOSTBACKUPPORT = Integer.parseInt(tmpValue.trim());

	                        cmd = "connectionPool." + name + ".userName";
	                        tmpValue = props.getProperty(cmd);
	                        if(tmpValue != null)
	                        	USERNAME = tmpValue.trim();
	
	                        cmd = "connectionPool." + name + ".userPasswd";
	                        tmpValue = props.getProperty(cmd);
	                        if(tmpValue != null)
	                        	USERPASSWD = tmpValue.trim();
	
	                        cmd = "connectionPool." + name + ".domainName";
	                        tmpValue = props.getProperty(cmd);
	                        if(tmpValue != null)
	                        	DOMAINNAME = tmpValue.trim();
	
	                        cmd = "connectionPool." + name + ".domainPasswd";
	                        tmpValue = props.getProperty(cmd);
	                        if(tmpValue != null)
	                        	DOMAINPASSWD = tmpValue.trim();
	
	                        cmd = "connectionPool." + name + ".initCapacity";
	                        tmpValue = props.getProperty(cmd);
	                        // temp starts at the current value, so a present but unparseable
	                        // initCapacity leaves POOL_INITSIZE unchanged; the same holds for
	                        // maxCapacity, incrementRate and maxIdleTime.
	                        int temp = WebtProperties.POOL_INITSIZE;
	                        if(tmpValue != null){
		                        try{
		                    		temp = Integer.parseInt(tmpValue);
		                    	}catch(Exception e){;}                    	
		                    	WebtProperties.POOL_INITSIZE = temp;
	                        }
	                        cmd = "connectionPool." + name + ".maxCapacity";
	                        tmpValue = props.getProperty(cmd);
	                        temp = WebtProperties.POOL_MAXSIZE;
	                        if(tmpValue != null){
		                        try{
		                    		temp = Integer.parseInt(tmpValue);
		                    	}catch(Exception e){;}                    	
		                    	WebtProperties.POOL_MAXSIZE = temp;
	                        }
	
	                        cmd = "connectionPool." + name + ".incrementRate";
	                        tmpValue = props.getProperty(cmd);
	                        temp = WebtProperties.POOL_RATE;
	                        if(tmpValue != null){
		                        try{
		                    		temp = Integer.parseInt(tmpValue);
		                    	}catch(Exception e){;}                    	
		                    	WebtProperties.POOL_RATE = temp;
	                        }
	                        cmd = "connectionPool." + name + ".maxIdleTime";
	                        tmpValue = props.getProperty(cmd);
	                        temp = WebtProperties.MAXIDLE_TIME;
	                        if(tmpValue != null){
		                        try{
		                    		temp = Integer.parseInt(tmpValue);
		                    	}catch(Exception e){;}                    	
		                    	WebtProperties.MAXIDLE_TIME = temp;
	                        }
	                        
					    	// The four timeouts are parsed without trimming; a value that fails
					    	// keeps the default set above: -1 for tpTimeout and txTimeout, 60 for
					    	// connectTimeout and 0 for txBlockTimeout.
					    	cmd = "connectionPool." + name + ".tpTimeout";
					        tmpValue = props.getProperty(cmd);
					        if(tmpValue != null){
						        try{
					        		tpTimeout = Integer.parseInt(tmpValue);
						        }catch(Exception e){;}
					        }
					        
					        cmd = "connectionPool." + name + ".txTimeout";
					        tmpValue = props.getProperty(cmd);
					        if(tmpValue != null){
						        try{
					        		txTimeout = Integer.parseInt(tmpValue);
						        }catch(Exception e){;}
					        }
					        
					    	cmd = "connectionPool." + name + ".connectTimeout";
					        tmpValue = props.getProperty(cmd);
					        if(tmpValue != null){
						        try{
					        		connTimeout = Integer.parseInt(tmpValue);
						        }catch(Exception e){;}
					        }
					        
					    	cmd = "connectionPool." + name + ".txBlockTimeout";
					        tmpValue = props.getProperty(cmd);
					        if(tmpValue != null){
						        try{
					        		txBlockTimeout = Integer.parseInt(tmpValue);
						        }catch(Exception e){;}
					        }
					        
					        cmd = "connectionPool." + name + ".enableEvent";
					        tmpValue = props.getProperty(cmd);
					        if(tmpValue != null){
					        	tmpValue = tmpValue.trim();
					        	// Events stay on only when enableEvent is true, eventSvcType is
					        	// present and eventHandler names a class that loads; a missing
					        	// eventSvcType or eventHandler turns them off, and an absent
					        	// enableEvent key leaves the flag as it was.
					        	if(tmpValue.equalsIgnoreCase("true")){
											enableEvent = true;
						        	cmd = "connectionPool." + name + ".eventSvcType";
						        	tmpValue = props.getProperty(cmd);
						        	if (tmpValue != null){
	        						StringTokenizer tokens = new StringTokenizer(tmpValue, ",");
	        						String token = null;
	        						// Example: "broadcast, notify" ORs 0x02 and 0x04 to give 0x06;
	        						// all ORs 0x1f, which covers every bit the other tokens set
	        						// plus 0x01. Unknown tokens add nothing, so a list with only
	        						// unknown names gives 0 with events still on.
	        						eventSvcType = 0x00;
	        						// event service type bit flags
	        						while(tokens.hasMoreTokens()){
	        							token = tokens.nextToken().trim();
												if (token != null){
													if (token.equalsIgnoreCase("all"))
												    	eventSvcType = eventSvcType | 0x1f;
													else if (token.equalsIgnoreCase("broadcast"))
          								eventSvcType = eventSvcType | 0x02;
												  else if (token.equalsIgnoreCase("sendtocli"))
												  	eventSvcType = eventSvcType | 0x08;
												  else if (token.equalsIgnoreCase("notify"))
												  	eventSvcType = eventSvcType | 0x04;
												  else if (token.equalsIgnoreCase("acall"))
												    eventSvcType = eventSvcType | 0x10;
												  else
												  	eventSvcType = eventSvcType | 0x00;
												}
											}
											cmd = "connectionPool." + name + ".eventHandler";
											tmpValue = props.getProperty(cmd);
						        	if (tmpValue != null) {
												tmpValue = tmpValue.trim();
												try {
													// The class needs a public no-argument constructor
													// and must implement WebtEventHandler. If loading
													// fails, events are disabled.
													eventHandler = (WebtEventHandler) Class.forName(tmpValue).newInstance();
						        } catch (Exception e) {
						        	// The failure is logged with its exception and the group is
						        	// still built, only without events.
						        	WebtLogger.log("fail to loading EventHandler class", e);
						        	enableEvent = false;
												}
											} else {
												enableEvent = false;
											}
										} else {
											enableEvent = false;
										}
					        } else {
					        	enableEvent = false;
					        }
					      }
					      
                   	// Read before each group is built, so setting the system property between
                   	// createPool calls affects the next group; it can only turn autoClose on.
                   	tmpValue = System.getProperty("jeus.servlet.webt.autoClose.enable");
                   	if(tmpValue != null){
                   		tmpValue = tmpValue.trim();
                   		if (tmpValue.equalsIgnoreCase("true"))
                   			WebtProperties.ENABLE_AUTOCLOSE = true;
                   	}
	
	                        try
	                        {
	                        	// With autoClose on, every group goes to createJeusGroup whatever
	                        	// its type; otherwise shared groups go to createGroup and both
	                        	// non-shared kinds go to createOwnedGroup.
	                        	if(WebtProperties.ENABLE_AUTOCLOSE)
	                        	{
	                        		WebtConnectionPool.createJeusGroup(name, WebtProperties.HOSTADDR, WebtProperties.HOSTPORT,
	                        			WebtProperties.HOSTBACKUPADDR, WebtProperties.HOSTBACKUPPORT,
										WebtProperties.USERNAME, WebtProperties.USERPASSWD,
										WebtProperties.DOMAINNAME, WebtProperties.DOMAINPASSWD,
										WebtProperties.POOL_INITSIZE, WebtProperties.POOL_MAXSIZE,
										WebtProperties.POOL_RATE, WebtProperties.MAXIDLE_TIME, type,
										connTimeout, tpTimeout, txTimeout, txBlockTimeout,	enableEvent, eventSvcType, eventHandler);
	                        	}
	                        	else
	                        	{
	                        		// type is always 11, 12 or 13 here, so the starting label is
	                        		// only kept for 11, where it is correct anyway.
	                        		String groupTypeEx = "shared";
			                    	if (type == 11)
			                    		groupTypeEx = "shared";
			                    	else if (type == 12)
			                    		groupTypeEx = "non-shared";
			                    	else if (type == 13)
			                    		groupTypeEx = "non-shared2";

		                    		if(groupTypeEx.equalsIgnoreCase("shared"))
		                    		{
										WebtConnectionPool.createGroup(name, WebtProperties.HOSTADDR, WebtProperties.HOSTPORT,
				                    		WebtProperties.HOSTBACKUPADDR, WebtProperties.HOSTBACKUPPORT,
										WebtProperties.USERNAME, WebtProperties.USERPASSWD,
										WebtProperties.DOMAINNAME, WebtProperties.DOMAINPASSWD,
										WebtProperties.POOL_INITSIZE, WebtProperties.POOL_MAXSIZE,
										WebtProperties.POOL_RATE, WebtProperties.MAXIDLE_TIME, type,
										connTimeout, tpTimeout, txTimeout, txBlockTimeout,	enableEvent, eventSvcType, eventHandler);
		                    		}
		                    		else
		                    		{
			                        	WebtConnectionPool.createOwnedGroup(name, WebtProperties.HOSTADDR, WebtProperties.HOSTPORT,
			                    			WebtProperties.HOSTBACKUPADDR, WebtProperties.HOSTBACKUPPORT,
											WebtProperties.USERNAME, WebtProperties.USERPASSWD,
											WebtProperties.DOMAINNAME, WebtProperties.DOMAINPASSWD,
											WebtProperties.POOL_INITSIZE, WebtProperties.POOL_MAXSIZE,
											WebtProperties.POOL_RATE, WebtProperties.MAXIDLE_TIME, type,
											connTimeout, tpTimeout, txTimeout, txBlockTimeout,	enableEvent, eventSvcType, eventHandler);
		                    		}
	                        	}
	                        	// Printed only after creation succeeds, while the shared fields
	                        	// still hold this group's values.
	                        	printWebtPoolInfo(WebtProperties.LOG_LEVEL, name, type, connTimeout, tpTimeout, txTimeout, txBlockTimeout, enableEvent, eventSvcType, eventHandler);
	                        }
	                        catch (WebtIOException we)
	                        {
	                            // A WebtIOException from group creation is printed and the summary
	                            // is skipped; flag stays true, so createPool still returns true.
	                            we.printStackTrace();
	                        }
                		}	                		
                	}
                }
        	}
        	else
        	{
            	// Any value other than true disables pooling; the group list is not read and
            	// restorePool returns false.
            	WebtProperties.ENABLE_CONNECTIONPOOL = false;
        	}
        }
        return flag;
    }
    
    /**
     * Builds each group listed in connectionPool.groups, in order, from keys of the form
     * connectionPool.<name>.<setting>. The locals for type, timeouts and events are declared
     * outside the loop, so a group that omits a key inherits the previous group's value, just as
     * with the static host, credential and size fields.
     */
    private static void initPool()
    {
        String enableConnPool = props.getProperty("enableConnectionPool");
        if (enableConnPool != null)
        {
            if (enableConnPool.trim().equalsIgnoreCase("true"))
            {
                ENABLE_CONNECTIONPOOL = true;
                String tmpValue = null;
                String cmd = null;
                String groups = props.getProperty("connectionPool.groups");
                
                int eventSvcType = 0;
                int type = 11;
                int connTimeout = 60;
                int tpTimeout = -1;
                int txTimeout = -1;
                int txBlockTimeout = 0;
                boolean enableEvent = false;
                WebtEventHandler eventHandler = null;
                
                if (groups != null)
                {
                	groups = groups.trim();
                    StringTokenizer tokens = new StringTokenizer(groups, ",");
                    while(tokens.hasMoreTokens())
                    {
                    	// StringTokenizer skips empty fields between commas, but a field of only
                    	// spaces trims to an empty name; a name listed twice is built twice.
                    	String name = tokens.nextToken().trim();
                		cmd = "connectionPool." + name + ".type";
                        tmpValue = props.getProperty(cmd);
                        if(tmpValue != null){
                        	tmpValue = tmpValue.trim();
                        	if(tmpValue.equalsIgnoreCase("shared"))
                        		type = 11;
                        	else if(tmpValue.equalsIgnoreCase("non-shared"))
                        		 type = 12;
                        	else
                        		type = 13;
                        }

                        cmd = "connectionPool." + name + ".hostAddr";
                        tmpValue = props.getProperty(cmd);
                        if(tmpValue != null)
                        	HOSTADDR = tmpValue.trim();
                        
                        cmd = "connectionPool." + name + ".hostPort";
                        tmpValue = props.getProperty(cmd);
                        // This parse has no catch: a non-numeric hostPort or hostBackupPort throws
                        // out of initPool to initProperties, so this group and every later one are
                        // not built.
                        if(tmpValue != null)
                        	HOSTPORT = Integer.parseInt(tmpValue.trim());

				    	cmd = "connectionPool." + name + ".hostBackupAddr";
				        tmpValue = props.getProperty(cmd);
				        if(tmpValue != null)
				        	HOSTBACKUPADDR = tmpValue.trim();
				        
				        cmd = "connectionPool." + name + ".hostBackupPort";
				        tmpValue = props.getProperty(cmd);
				        if(tmpValue != null)
				        	HOSTBACKUPPORT = Integer.parseInt(tmpValue.trim());

                        cmd = "connectionPool." + name + ".userName";
                        tmpValue = props.getProperty(cmd);
                        if(tmpValue != null)
                        	USERNAME = tmpValue.trim();

                        cmd = "connectionPool." + name + ".userPasswd";
                        tmpValue = props.getProperty(cmd);
                        if(tmpValue != null)
                        	USERPASSWD = tmpValue.trim();

                        cmd = "connectionPool." + name + ".domainName";
                        tmpValue = props.getProperty(cmd);
                        if(tmpValue != null)
                        	DOMAINNAME = tmpValue.trim();

                        cmd = "connectionPool." + name + ".domainPasswd";
                        tmpValue = props.getProperty(cmd);
                        if(tmpValue != null)
                        	DOMAINPASSWD = tmpValue.trim();

                        cmd = "connectionPool." + name + ".initCapacity";
                        tmpValue = props.getProperty(cmd);
                        // temp starts from the current value, so an unparseable size keeps it, and
                        // a parsed size stays in place for later groups that omit the key.
                        int temp = WebtProperties.POOL_INITSIZE;
                        if(tmpValue != null){
	                        try{
	                    		temp = Integer.parseInt(tmpValue);
	                    	}catch(Exception e){;}                    	
	                    	WebtProperties.POOL_INITSIZE = temp;
                        }
                        cmd = "connectionPool." + name + ".maxCapacity";
                        tmpValue = props.getProperty(cmd);
                        temp = WebtProperties.POOL_MAXSIZE;
                        if(tmpValue != null){
	                        try{
	                    		temp = Integer.parseInt(tmpValue);
	                    	}catch(Exception e){;}                    	
	                    	WebtProperties.POOL_MAXSIZE = temp;
                        }

                        cmd = "connectionPool." + name + ".incrementRate";
                        tmpValue = props.getProperty(cmd);
                        temp = WebtProperties.POOL_RATE;
                        if(tmpValue != null){
	                        try{
	                    		temp = Integer.parseInt(tmpValue);
	                    	}catch(Exception e){;}                    	
	                    	WebtProperties.POOL_RATE = temp;
                        }
                        cmd = "connectionPool." + name + ".maxIdleTime";
                        tmpValue = props.getProperty(cmd);
                        temp = WebtProperties.MAXIDLE_TIME;
                        if(tmpValue != null){
	                        try{
	                    		temp = Integer.parseInt(tmpValue);
	                    	}catch(Exception e){;}                    	
	                    	WebtProperties.MAXIDLE_TIME = temp;
                        }                        

				    	// An unparseable timeout keeps the value from the previous group, or the
				    	// defaults above for the first group.
				    	cmd = "connectionPool." + name + ".tpTimeout";
				        tmpValue = props.getProperty(cmd);
				        if(tmpValue != null){
					        try{
				        		tpTimeout = Integer.parseInt(tmpValue);
					        }catch(Exception e){;}
				        }
				        
				        cmd = "connectionPool." + name + ".txTimeout";
				        tmpValue = props.getProperty(cmd);
				        if(tmpValue != null){
					        try{
				        		txTimeout = Integer.parseInt(tmpValue);
					        }catch(Exception e){;}
				        }
				        
				    	cmd = "connectionPool." + name + ".connectTimeout";
				        tmpValue = props.getProperty(cmd);
				        if(tmpValue != null){
					        try{
				        		connTimeout = Integer.parseInt(tmpValue);
					        }catch(Exception e){;}
				        }
				        
				    	cmd = "connectionPool." + name + ".txBlockTimeout";
				        tmpValue = props.getProperty(cmd);
				        if(tmpValue != null){
					        try{
				        		txBlockTimeout = Integer.parseInt(tmpValue);
					        }catch(Exception e){;}
				        }
				        
				        cmd = "connectionPool." + name + ".enableEvent";
				        tmpValue = props.getProperty(cmd);
				        if(tmpValue != null){
				        	tmpValue = tmpValue.trim();
				        	if(tmpValue.equalsIgnoreCase("true")){
				        		// Same event rules as in restorePool, but the flag, bit mask and
				        		// handler carry over: a group with no enableEvent key inherits the
				        		// previous group's event settings.
				        		enableEvent = true;
					        	cmd = "connectionPool." + name + ".eventSvcType";
					        	tmpValue = props.getProperty(cmd);
					        	if (tmpValue != null){
          					StringTokenizer tokens1 = new StringTokenizer(tmpValue, ",");
          					String token = null;
          					eventSvcType = 0x00;
          					// event service type bit flags
          					while(tokens1.hasMoreTokens()){
          					    token = tokens1.nextToken().trim();
					    			if (token != null){
								  	if (token.equalsIgnoreCase("all"))
								      eventSvcType = eventSvcType | 0x1f;
								  	else if (token.equalsIgnoreCase("broadcast"))
          							eventSvcType = eventSvcType | 0x02;
									  else if (token.equalsIgnoreCase("sendtocli"))
									  	eventSvcType = eventSvcType | 0x08;
									  else if (token.equalsIgnoreCase("notify"))
									  	eventSvcType = eventSvcType | 0x04;
									  else if (token.equalsIgnoreCase("acall"))
									  	eventSvcType = eventSvcType | 0x10;
									  else
									  	eventSvcType = eventSvcType | 0x00;
									}
								}
								cmd = "connectionPool." + name + ".eventHandler";
					        	tmpValue = props.getProperty(cmd);
					        	if (tmpValue != null){
					        		tmpValue = tmpValue.trim();
					        		try 
					        		{
					        			eventHandler = (WebtEventHandler) Class.forName(tmpValue).newInstance();
					        		} 
					        		catch (Exception e) 
					        		{
					        			WebtLogger.log("fail to loading EventHandler class", e);					        			
					        			enableEvent = false;
					        		}
								} 
								else 
								{
									enableEvent = false;
								}
					        } else {
					        	enableEvent = false;
					        }
				        } else {
				        	enableEvent = false;
				        }
				        
				      }
				      
                   	// Checked before each group; once true, this group and all later ones use
                   	// createJeusGroup.
                   	tmpValue = System.getProperty("jeus.servlet.webt.autoClose.enable");
                   	if(tmpValue != null){
                   		tmpValue = tmpValue.trim();
                   		if (tmpValue.equalsIgnoreCase("true"))
                   			ENABLE_AUTOCLOSE = true;
                   	}					      
                   	
                        try
                        {
                        	if(ENABLE_AUTOCLOSE)
                        	{
                        		WebtConnectionPool.createJeusGroup(name, HOSTADDR, HOSTPORT,
                        			HOSTBACKUPADDR, HOSTBACKUPPORT,
										USERNAME, USERPASSWD,
										DOMAINNAME, DOMAINPASSWD,
										POOL_INITSIZE, POOL_MAXSIZE,
										POOL_RATE, MAXIDLE_TIME, type, connTimeout,
										tpTimeout, txTimeout, txBlockTimeout,
										enableEvent, eventSvcType, eventHandler);
                        	}
                        	else
                        	{
	                        	String groupTypeEx = "shared";
            					if (type == 11)
            						groupTypeEx = "shared";
            					else if (type == 12)
            						groupTypeEx = "non-shared";
            					else if (type == 13)
		                    			groupTypeEx = "non-shared2";	                    		

	                    		if(groupTypeEx.equalsIgnoreCase("shared"))
	                    		{
									WebtConnectionPool.createGroup(name, HOSTADDR, HOSTPORT,
	                        			HOSTBACKUPADDR, HOSTBACKUPPORT,
											USERNAME, USERPASSWD,
											DOMAINNAME, DOMAINPASSWD,
											POOL_INITSIZE, POOL_MAXSIZE,
											POOL_RATE, MAXIDLE_TIME, type, connTimeout,
											tpTimeout, txTimeout, txBlockTimeout,
											enableEvent, eventSvcType, eventHandler);	                    		
	                    		}
	                    		else
	                    		{
		                        	WebtConnectionPool.createOwnedGroup(name, HOSTADDR, HOSTPORT,
		                    			HOSTBACKUPADDR, HOSTBACKUPPORT,
										USERNAME, USERPASSWD,
										DOMAINNAME, DOMAINPASSWD,
										POOL_INITSIZE, POOL_MAXSIZE,
										POOL_RATE, MAXIDLE_TIME, type, connTimeout,
										tpTimeout, txTimeout, txBlockTimeout,
										enableEvent, eventSvcType, eventHandler);
	                    		}
						                    		
                        	}
							// Appended only after creation succeeds, while the static fields still
							// describe this group.
							printWebtPoolInfo(LOG_LEVEL, name, type, connTimeout, tpTimeout, txTimeout, txBlockTimeout, enableEvent, eventSvcType, eventHandler);
                        }
                        catch (WebtIOException we)
                        {
                            // A WebtIOException is printed and the loop moves on to the next
                            // group.
                            we.printStackTrace();
                        }                        
                    }
                }
            }
            else
            {
                // Any present value other than true turns pooling off and builds no groups.
                ENABLE_CONNECTIONPOOL = false;
            }
        }
    }
}
