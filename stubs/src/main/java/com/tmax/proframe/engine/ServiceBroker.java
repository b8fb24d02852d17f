/* Stand-in for the TmaxSoft ProFrame framework (not available here): members the report server calls, for an
 * installation where no ProFrame service or DBIO module is deployed. */
package com.tmax.proframe.engine;

public class ServiceBroker {

    private static final ServiceBroker INSTANCE = new ServiceBroker();

    public static ServiceBroker getInstance() {
        return INSTANCE;
    }

    /** Calls the deployed service of the request's transaction code; none is deployed here. */
    public ServiceResponse call(ServiceRequest request) throws Exception {
        throw new Exception("ProFrame service " + request.getSystemHeader().getPfmTxCode() + " is not deployed");
    }
}
