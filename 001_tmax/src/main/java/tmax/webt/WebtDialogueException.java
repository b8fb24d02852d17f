package tmax.webt;

/**
 * The WebtDialogueException raises when a programmed tmax returns an error or fail event,
 * so it can be distinguished from an exception of WebtException.
 * The error code is 22 and getEvent() tells which event caused it.
 */
public class WebtDialogueException extends WebtException
{
    /**
     * Bit flags that may be combined in one event value.
     */
    public static final int TPEV_DISCONIMM = 0x00000001;   /** TPEV_DISCONIMM */
    public static final int TPEV_SVCERR    = 0x00000002;   /** TPEV_SVCERR    */
    public static final int TPEV_SVCFAIL   = 0x00000004;   /** TPEV_SVCFAIL   */
    public static final int TPEV_SVCSUCC   = 0x00000008;   /** TPEV_SVCSUCC   */
    private int event;

    public WebtDialogueException(String message)
    {
        super(message);
        // Event 0 has no flag set, so getEventString(0) returns "".
        event = 0;
    }

    /**
     * Constructor for the tmax 22(EVENT ERROR connection)
     */
    public WebtDialogueException(String message, int event, String detail)
    {
        // 22 is the fixed error code for every event-carrying instance.
        super(message, 22, detail, null, null);
        this.event = event;
    }

    public WebtDialogueException(String message, int event, String detail, WebtBuffer buffer)
    {
        super(message, 22, detail, null, buffer);
        this.event = event;
    }

    /**
     * Returns the event number that caused this exception to be occurred.
     */
    public int getEvent()
    {
        return event;
    }

    public static String getEventString( int event )
    {
        String evName = "";

        // The first matching flag wins in this order; e.g. 0x3 gives "TPEV_DISCONIMM".
        // TPEV_SVCSUCC alone gives "".
        if ((event & TPEV_DISCONIMM) == TPEV_DISCONIMM)
        {
            evName = "TPEV_DISCONIMM";
        }
        else if ((event & TPEV_SVCERR) == TPEV_SVCERR)
        {
            evName = "TPEV_SVCERR";
        }
        else if ((event & TPEV_SVCFAIL) == TPEV_SVCFAIL)
        {
            evName = "TPEV_SVCFAIL";
        }
        return evName;
    }

}
