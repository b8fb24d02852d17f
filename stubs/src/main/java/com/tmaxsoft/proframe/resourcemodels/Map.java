/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where the sample DBIO modules and services of stubs.proframe.SampleModules are deployed. */
package com.tmaxsoft.proframe.resourcemodels;

public class Map {

    public MapType.Input[] inputs = new MapType.Input[0];
    public MapType.Output[] outputs = new MapType.Output[0];
}
