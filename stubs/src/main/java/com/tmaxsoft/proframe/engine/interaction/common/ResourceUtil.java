/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where no ProFrame service or DBIO module is deployed. */
package com.tmaxsoft.proframe.engine.interaction.common;

import java.util.ArrayList;
import java.util.List;

public class ResourceUtil {

    /** Transaction codes of the deployed services: none. */
    public static List getServiceList() {
        return new ArrayList();
    }

    public static List getFunctionCodeList(String txCode) {
        return new ArrayList();
    }

    /** Name of a service's input map, or null for a service that is not deployed. */
    public static String getInputMap(String txCode) {
        return null;
    }

    public static String getOutputMap(String txCode) {
        return null;
    }
}
