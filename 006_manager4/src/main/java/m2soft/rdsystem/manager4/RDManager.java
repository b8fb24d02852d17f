/*
 * Shows a splash image from the classpath, passes the RDMainFrame class name and the command-line
 * arguments to SplashWindow.invokeMain, and then disposes of the splash.
 */
package m2soft.rdsystem.manager4;

import m2soft.rdsystem.manager4.utilcomp.SplashWindow;

public class RDManager {
    public static void main(String[] args) {
		SplashWindow.splash
        	  (loadClass("m2soft.rdsystem.manager4.RDManager").
		       getResource("/m2soft/rdsystem/manager4/resources/images/loading.gif"));
	   	SplashWindow.invokeMain("m2soft.rdsystem.manager4.RDMainFrame", args);
        SplashWindow.disposeSplash();
    }
	static Class loadClass( String className ) {
		try {
			return Class.forName( className );
		}
		catch( ClassNotFoundException e ) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( e );
		}
	}
}
