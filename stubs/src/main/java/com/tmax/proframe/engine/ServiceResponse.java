/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where the sample DBIO modules and services of stubs.proframe.SampleModules are deployed. */
package com.tmax.proframe.engine;

import java.util.HashMap;
import java.util.List;

public class ServiceResponse {

    private final HashMap<String, List<String>> arrays = new HashMap<String, List<String>>();

    /** The values of an output field that repeats, or null when the response has none. */
    public List getArrayType(String name) {
        return arrays.get(name);
    }

    /** Appends a value to an output field that repeats. */
    public void add(String name, String value) {
        List<String> list = arrays.get(name);
        if (list == null) arrays.put(name, list = new java.util.ArrayList<String>());
        list.add(value);
    }

    public String getListValue(String name, int index) {
        List<String> list = arrays.get(name);
        return list == null || index >= list.size() ? null : list.get(index);
    }
}
