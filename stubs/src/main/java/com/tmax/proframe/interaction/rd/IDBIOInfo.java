/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where the sample DBIO modules and services of stubs.proframe.SampleModules are deployed. */
package com.tmax.proframe.interaction.rd;

import java.util.List;

public interface IDBIOInfo {

    String[] getNames();

    MetaInfo[] getInputParams(String name);

    MetaInfo[] getOutputColumns(String name);

    /** Runs a DBIO module; a List of java.util.Map rows, column name to value. */
    List execute(String name, InParam[] params) throws Exception;
}
