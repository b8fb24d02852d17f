/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where the sample DBIO modules and services of stubs.proframe.SampleModules are deployed. */
package com.tmax.proframe.interaction.rd;

import java.util.List;

import stubs.proframe.SampleModules;

public class DBIOInfoFactory {

    /** The DBIO modules deployed in this process; an unknown name has no fields (null). */
    public static IDBIOInfo getInstance() {
        return new IDBIOInfo() {
            public String[] getNames() {
                return SampleModules.get().getDBIONames();
            }

            public MetaInfo[] getInputParams(String name) {
                return SampleModules.get().getDBIOFields(name, 0);
            }

            public MetaInfo[] getOutputColumns(String name) {
                return SampleModules.get().getDBIOFields(name, 1);
            }

            public List execute(String name, InParam[] params) throws Exception {
                return SampleModules.get().executeDBIO(name, params);
            }
        };
    }
}
