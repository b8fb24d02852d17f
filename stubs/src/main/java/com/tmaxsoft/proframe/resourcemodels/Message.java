/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where the sample DBIO modules and services of stubs.proframe.SampleModules are deployed. */
package com.tmaxsoft.proframe.resourcemodels;

import java.util.ArrayList;
import java.util.List;

public class Message {

    private final List<Object> items = new ArrayList<Object>();

    /** The message's MessageType.Data and MessageType.Include items, in order. */
    public List getDataOrIncludeOrNested() {
        return items;
    }
}
