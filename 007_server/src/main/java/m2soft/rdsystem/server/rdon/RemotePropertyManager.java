/*
 * Lazily loads remote.properties from the property directory into one shared instance, which the
 * agent, the repeater and the DB logger read. getInstance uses double-checked locking on the class
 * object with a volatile field, so concurrent first calls load the file only once.
 */
package m2soft.rdsystem.server.rdon;

import m2soft.rdsystem.server.Server;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.core.rddbagent.util.RdProperties;

public class RemotePropertyManager
extends RdProperties {

    static final long serialVersionUID = -2611986965274987564L;

    private static volatile RemotePropertyManager instance=null;

    static Class classCache;

    private RemotePropertyManager(){
    }

    public static RemotePropertyManager getInstance(){
        if( instance == null ){
            Class c;
            if( classCache == null ){
                // Resolves the class object that serves as the lock, turning a missing class into
                // a NoClassDefFoundError.
                c = loadClass( "m2soft.rdsystem.server.rdon.RemotePropertyManager" );
                classCache = c;
            }
            else{
                c = classCache;
            }
            synchronized( c ){
                if( instance == null){
                    RemotePropertyManager inst = new RemotePropertyManager();
                    inst.loadFromFile( RDUtil.getPropDir() + "/remote.properties");
                    Server.debugPrint("Loading \""+ RDUtil.getPropDir() +"/remote.properties"+ "\"");
                    instance = inst;
                }
            }
        }
        return instance;
    }
    /**
     * Acts on the already loaded instance. Any exception, including one from a null instance when
     * getInstance has not yet run, is only printed.
     */
    public static void decodeInstance(){
        try {
            instance.decode();
        } catch(Exception e){e.printStackTrace();}
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
