package m2soft.rdsystem.server.core.rddbagent.util.serverexport;

/**
 * A failed server export, with the code of RDExportAgent's ERROR_ constants.
 */
public class ServerExportException extends Exception {

	static final long serialVersionUID = 1L;

	private int errorCode;

	public ServerExportException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
