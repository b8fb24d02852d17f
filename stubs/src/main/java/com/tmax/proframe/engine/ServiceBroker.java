/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where the sample DBIO modules and services of stubs.proframe.SampleModules are deployed. */
package com.tmax.proframe.engine;

import stubs.proframe.SampleModules;

public class ServiceBroker {

    private static final ServiceBroker INSTANCE = new ServiceBroker();

    public static ServiceBroker getInstance() {
        return INSTANCE;
    }

    /** Calls the deployed service of the request's transaction code. */
    public ServiceResponse call(ServiceRequest request) throws Exception {
        return SampleModules.get().call(request);
    }
}
