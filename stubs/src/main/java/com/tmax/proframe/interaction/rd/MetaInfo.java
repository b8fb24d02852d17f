/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where the sample DBIO modules and services of stubs.proframe.SampleModules are deployed. */
package com.tmax.proframe.interaction.rd;

public class MetaInfo {

    private final String name;
    private final int type;
    private final int maxLength;

    public MetaInfo(String name, int type, int maxLength) {
        this.name = name;
        this.type = type;
        this.maxLength = maxLength;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
