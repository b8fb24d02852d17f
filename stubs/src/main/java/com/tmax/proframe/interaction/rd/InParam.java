/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where the sample DBIO modules and services of stubs.proframe.SampleModules are deployed. */
package com.tmax.proframe.interaction.rd;

public class InParam {

    private final int index;
    private final String name;
    private final int type;
    private final String value;

    public InParam(int index, String name, int type, String value) {
        this.index = index;
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
