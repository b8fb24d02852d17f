package m2soft.rdsystem.server;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The response of one report client call. Headers are set first; endHeader() commits them before
 * the body is written. endHeader() may be called more than once: only the first call commits.
 */
public interface RDHttpResponse {

	void setHeader(String name, String value);

	void setContentType(String type);

	String getCharacterEncoding();

	void endHeader() throws IOException;

	OutputStream getOutputStream() throws IOException;
}
