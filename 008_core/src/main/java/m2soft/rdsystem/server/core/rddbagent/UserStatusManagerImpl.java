/*
 * Relays user connect and disconnect notifications to one registered UserStatusListener as
 * UserStatusEvent objects. loggedIn and loggedOut copy four values (id, ip, file taken from key f,
 * and now) from the incoming Properties into a fresh Properties object, then call connected or
 * disconnected. startMonitoring stores the listener and at once replays the current status: an
 * empty init event, then one connected event per entry in the status table. stopMonitoring clears
 * the listener. The listener field is the only shared state, and each send checks it for null
 * first.
 */
package m2soft.rdsystem.server.core.rddbagent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import m2soft.rdsystem.server.master.event.UserStatusEvent;
import m2soft.rdsystem.server.master.event.UserStatusListener;
import m2soft.rdsystem.server.master.manager.UserStatusManager;

public class UserStatusManagerImpl implements UserStatusManager{

	/**
	 * The single receiver of events. Null means nobody is monitoring, and loggedIn also resets it
	 * to null when its connected call throws.
	 */
	UserStatusListener listener;
	
	/**
	 * Static, so it applies to every instance. When true, each call prints the incoming fields to
	 * standard output.
	 */
	public static boolean debug = false;
	
	/**
	 * The outgoing event carries only id, ip, f (renamed to file) and now, each defaulting to the
	 * empty string, so listeners never get null for these keys. The other keys are only printed.
	 */
	public void loggedIn(Properties info) {
		if(debug){
			System.out.println("------------------------------------------------");
			System.out.println(">>User "+info.getProperty("id","")+" connected to the Server.");
			System.out.println("now: "+info.getProperty("now",""));
			System.out.println("ip: "+info.getProperty("ip",""));
			System.out.println("q: "+info.getProperty("q",""));
			System.out.println("d: "+info.getProperty("d",""));
			System.out.println("file: "+info.getProperty("f",""));
			System.out.println("host: "+info.getProperty("h",""));
			System.out.println("Description: "+info.getProperty("desc"));
			System.out.println("param: "+info.getProperty("param",""));
			System.out.println("sid: "+info.getProperty("sid",""));
			System.out.println("------------------------------------------------");
		}
		Properties p = new Properties();
		p.put("id", info.getProperty("id",""));
		p.put("ip", info.getProperty("ip",""));
		p.put("file", info.getProperty("f",""));
		p.put("now", info.getProperty("now",""));

		
		// The true flag marks a connect event; loggedOut passes false.
		UserStatusEvent event = new UserStatusEvent(this, p, true);
		
		try{
			if(listener !=null)
				listener.connected(event);
		}catch(Exception e){
			// a failing listener is dropped
			listener = null;
			if(debug)e.printStackTrace();
		}
	} 

	/**
	 * Builds the same four-field event as loggedIn. Unlike loggedIn, an exception from the
	 * listener is only printed, and the listener stays registered.
	 */
	public void loggedOut(Properties info) {
		if(debug){
			System.out.println("------------------------------------------------");
			System.out.println(">>User "+info.getProperty("id","")+" disconnected from the Server.");
			System.out.println("now: "+info.getProperty("now",""));
			System.out.println("ip: "+info.getProperty("ip",""));
			System.out.println("q: "+info.getProperty("q",""));
			System.out.println("d: "+info.getProperty("d",""));
			System.out.println("file: "+info.getProperty("f",""));
			System.out.println("host: "+info.getProperty("h",""));
			System.out.println("Description: "+info.getProperty("desc"));
			System.out.println("param: "+info.getProperty("param",""));
			System.out.println("sid: "+info.getProperty("sid",""));
			System.out.println("------------------------------------------------");
		}
		
		Properties p = new Properties();
		p.put("id", info.getProperty("id",""));
		p.put("ip", info.getProperty("ip",""));
		p.put("file", info.getProperty("f",""));
		p.put("now", info.getProperty("now",""));
		
		UserStatusEvent event = new UserStatusEvent(this, p, false);
		try {
			if(listener !=null)
				listener.disconnected(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public UserStatusListener getUserStatusListener() {
		return listener;
	}
	
	/**
	 * The status table is read once and walked by key. With a null or empty table, the else branch
	 * still sends the same empty init event, so a registered listener is called at least once per
	 * replay.
	 */
	public void currentUserStatus(){
		Hashtable status = UC.getP();
		// an empty init event is always sent first, followed by one event per connected client
		if(status != null && status.size()>0){
			ClientInfo info=null;
	    	Enumeration enu = status.keys();
	    	try{
	    		Properties p = new Properties();
				p.put("id", "");
				p.put("ip", "");
				p.put("file", "");
				p.put("now", "");
	    		UserStatusEvent event = new UserStatusEvent(this, p, true);
	    		if(listener !=null){
	    			listener.connected(event);
	    			if (debug)System.out.println("UserStatusManagerImpl: currentUserStatus: status size is bigger than 0: init event sent");
	    		}
		    	// Keys are cast to Long and values to ClientInfo. Any exception ends the loop, so
		    	// entries after the failing one get no event.
		    	while(enu.hasMoreElements()){
		    		Long key = (Long)enu.nextElement();
		    		info = (ClientInfo)status.get(key);
		    		if(debug){
		    			System.out.println("------------------------------------------------");
		    			System.out.println(">>User "+info.getid()+" is in contact...");
		    			System.out.println("ip: "+info.getip());
		    			System.out.println("file: "+info.getf());
		    			System.out.println("param: "+info.getParam());
		    			System.out.println("d: "+info.getd());
		    			System.out.println("Description: "+info.getDescription());
		    			System.out.println("Duration,100L: "+info.getDurationMilliSeconds(100L));
		    			System.out.println("etc: "+info.getEtc());
		    			System.out.println("q: "+info.getq());
		    			System.out.println("sid: "+info.getsid());
		    			System.out.println("------------------------------------------------");
		    		}
		    		p = new Properties();
		    		p.put("id", String.valueOf(info.getid()));
		    		p.put("ip", info.getip());
		    		p.put("file", info.getf());
		    		// now carries the client's first stamp as text, not a time supplied by a
		    		// caller as in loggedIn.
		    		p.put("now", ""+info.getFirstStamp());
		    		event = new UserStatusEvent(this, p, true);
		    		if(listener !=null){
		    			listener.connected(event);
		    			if (debug)System.out.println("; current status event sent");
		    		}
		    	}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
		}else{
			try{
				Properties p = new Properties();
				p.put("id", "");
				p.put("ip", "");
				p.put("file", "");
				p.put("now", "");
	    		UserStatusEvent event = new UserStatusEvent(this, p, true);
	    		if(listener !=null){
	    			listener.connected(event);
	    			if (debug)System.out.println("UserStatusManagerImpl: currentUserStatus: status is null or its size is 0: init event sent");
	    		}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
		}
	}
	/**
	 * Replaces any earlier listener and sends the snapshot before returning.
	 */
	public void startMonitoring(UserStatusListener listener) {
		if(debug)System.out.println("UserStatusManagerImpl: staertMonitoring");
		this.listener = listener;
		currentUserStatus();
	}

	/**
	 * The argument is not checked; whichever listener is registered is cleared.
	 */
	public void stopMonitoring(UserStatusListener listener) {
		if(debug)System.out.println("UserStatusManagerImpl: stopMonitoring");
		this.listener = null;
		
	}

}
