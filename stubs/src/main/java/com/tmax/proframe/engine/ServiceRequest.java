/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where the sample DBIO modules and services of stubs.proframe.SampleModules are deployed. */
package com.tmax.proframe.engine;

import java.util.HashMap;

import com.tmax.proframe.object.SystemHeader;

public class ServiceRequest {

    private String category;
    private SystemHeader header = new SystemHeader();
    private final HashMap<String, String> values = new HashMap<String, String>();

    public void setCategory(String category) {
        this.category = category;
    }

    public SystemHeader getSystemHeader() {
        return header;
    }

    public void setSystemHeader(SystemHeader header) {
        this.header = header;
    }

    public void put(String name, String value) {
        values.put(name, value);
    }

    public String get(String name) {
        return values.get(name);
    }
}
