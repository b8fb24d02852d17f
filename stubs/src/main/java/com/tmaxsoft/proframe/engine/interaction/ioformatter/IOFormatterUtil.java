/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where no ProFrame service or DBIO module is deployed. */
package com.tmaxsoft.proframe.engine.interaction.ioformatter;

import com.tmaxsoft.proframe.resourcemodels.Map;
import com.tmaxsoft.proframe.resourcemodels.MapType;
import com.tmaxsoft.proframe.resourcemodels.Message;

public class IOFormatterUtil {

    /** The deployed message of that name, or null: none is deployed. */
    public static Message getMessage(String ref) {
        return null;
    }

    public static Map getMap(String name) {
        return null;
    }

    public static MapType.Input[] getInputs(Map map) {
        return map == null ? new MapType.Input[0] : map.inputs;
    }

    public static MapType.Output[] getOutputs(Map map) {
        return map == null ? new MapType.Output[0] : map.outputs;
    }
}
