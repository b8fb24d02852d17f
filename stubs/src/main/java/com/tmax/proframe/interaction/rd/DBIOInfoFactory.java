/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where no ProFrame service or DBIO module is deployed. */
package com.tmax.proframe.interaction.rd;

import java.util.List;

public class DBIOInfoFactory {

    /** The DBIO modules deployed in this process: none. */
    public static IDBIOInfo getInstance() {
        return new IDBIOInfo() {
            public String[] getNames() {
                return new String[0];
            }

            public MetaInfo[] getInputParams(String name) {
                return null;
            }

            public MetaInfo[] getOutputColumns(String name) {
                return null;
            }

            public List execute(String name, InParam[] params) throws Exception {
                throw new Exception("DBIO module " + name + " is not deployed");
            }
        };
    }
}
