/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where the sample DBIO modules and services of stubs.proframe.SampleModules are deployed. */
package com.tmaxsoft.proframe.engine.interaction.common;

import java.util.List;

import stubs.proframe.SampleModules;

public class ResourceUtil {

    /** Transaction codes of the deployed services. */
    public static List getServiceList() {
        return SampleModules.get().getServiceList();
    }

    public static List getFunctionCodeList(String txCode) {
        return SampleModules.get().getFunctionCodeList(txCode);
    }

    /** Name of a service's input map, or null for a service that is not deployed. */
    public static String getInputMap(String txCode) {
        return SampleModules.get().getMapName(txCode);
    }

    public static String getOutputMap(String txCode) {
        return SampleModules.get().getMapName(txCode);
    }
}
