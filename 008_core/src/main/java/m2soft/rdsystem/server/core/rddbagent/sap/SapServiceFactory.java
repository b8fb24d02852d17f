/*
 * Maps a numeric request opcode to a new handler instance, so each request gets its own object and
 * the per-request fields that the handlers store are not shared.
 */
package m2soft.rdsystem.server.core.rddbagent.sap;

public class SapServiceFactory {

    /**
     * This method returns the service matching the given opcode, or null if there is none
     *
     * @param opcode
     * @return
     * @throws Exception
     */
    public static ISapService getService(int opcode) throws Exception {

        // An opcode without a case, such as 302 or 308, leaves this null, so the caller must check
        // the result before calling process.
        ISapService service = null;

        switch (opcode) {
            case 300:
                service = new ServiceConnect();
                break;

            case 301:
                service = new ServiceTableList();
                break;

            case 303:
                service = new ServiceTableFetch();
                break;

            case 304:
                service = new ServiceRfcList();
                break;

            case 305:
                service = new ServiceRfcInfo();
                break;

            case 306:
                service = new ServiceRfcFetch();
                break;

            case 307:
                service = new ServiceTableJoinFetch();
                break;

            case 309:
                service = new ServiceTableInfo();
                break;

        }
        return service;
    }

}
