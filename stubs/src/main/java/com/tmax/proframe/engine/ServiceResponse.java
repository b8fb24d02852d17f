/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where no ProFrame service or DBIO module is deployed. */
package com.tmax.proframe.engine;

import java.util.HashMap;
import java.util.List;

public class ServiceResponse {

    private final HashMap<String, List<String>> arrays = new HashMap<String, List<String>>();

    /** The values of an output field that repeats, or null when the response has none. */
    public List getArrayType(String name) {
        return arrays.get(name);
    }

    public String getListValue(String name, int index) {
        List<String> list = arrays.get(name);
        return list == null || index >= list.size() ? null : list.get(index);
    }
}
