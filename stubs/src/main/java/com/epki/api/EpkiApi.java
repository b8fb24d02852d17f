/* Stand-in for the SGA EPKI toolkit (not available here): the members the report server calls, handing the
 * work on to the JCE. */
package com.epki.api;

public class EpkiApi {

    /** Library start-up; the JCE needs none. */
    public static void initApp() {
    }
}
