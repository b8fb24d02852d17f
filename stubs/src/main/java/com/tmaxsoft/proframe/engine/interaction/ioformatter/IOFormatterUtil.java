/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where the sample DBIO modules and services of stubs.proframe.SampleModules are deployed. */
package com.tmaxsoft.proframe.engine.interaction.ioformatter;

import com.tmaxsoft.proframe.resourcemodels.Map;
import com.tmaxsoft.proframe.resourcemodels.MapType;
import com.tmaxsoft.proframe.resourcemodels.Message;

import stubs.proframe.SampleModules;

public class IOFormatterUtil {

    /** The deployed message of that name, or null. */
    public static Message getMessage(String ref) {
        return SampleModules.get().getMessage(ref);
    }

    public static Map getMap(String name) {
        return SampleModules.get().getMap(name);
    }

    public static MapType.Input[] getInputs(Map map) {
        return map == null ? new MapType.Input[0] : map.inputs;
    }

    public static MapType.Output[] getOutputs(Map map) {
        return map == null ? new MapType.Output[0] : map.outputs;
    }
}
