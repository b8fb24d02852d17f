/*
 * Hands out connection IDs from two static counters under the class lock: plain IDs run 0 to 99999
 * and wrap, while pooled IDs are reserved in blocks from 100000 upward.
 */
package tmax.webt.io;

import java.text.DecimalFormat;

/**
 * Generates connection IDs.
 */
public class WebtIdGenerator {

    public static final int POOLED_ID_START=100000;
    private static int globalConnectionIdCounter = 0;
    public static int globalPooledConnectionIdCounter = POOLED_ID_START;
    /**
     * connIdFormat renders 42 as [000042]; poolIdFormat renders it as 000042.
     */
    public static DecimalFormat connIdFormat = new DecimalFormat("'['000000']'");
    public static DecimalFormat poolIdFormat = new DecimalFormat("000000");
    
    public synchronized static int createConnectionId() {
        int ret = globalConnectionIdCounter++;
        // After 99999 is returned the counter resets, so the next plain ID is 0.
        if (globalConnectionIdCounter == POOLED_ID_START) {
            globalConnectionIdCounter = 0;
        }
        return ret;
    }
    
    public synchronized static int createPooledConnectionId(int reqsSize) {
        // Resets to 100000 before a block would pass Integer.MAX_VALUE. Otherwise, with the
        // counter at 100000 and reqsSize 10, the caller gets 100000 and the next block starts at
        // 100010.
        if (globalPooledConnectionIdCounter >= (Integer.MAX_VALUE-reqsSize)){
            globalPooledConnectionIdCounter = POOLED_ID_START;
        }
        int ret = globalPooledConnectionIdCounter;
        globalPooledConnectionIdCounter += reqsSize;
        return ret;
    }
}
