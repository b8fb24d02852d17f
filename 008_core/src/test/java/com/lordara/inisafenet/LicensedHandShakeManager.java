package com.lordara.inisafenet;

import com.lordara.inisafenet.exception.INISAFENetException;

/**
 * Test-only: a server handshake manager past the licence check (as 003's tests start): the no-argument
 * constructor's default algorithms, and the server's certificate and key from the settings file.
 */
public class LicensedHandShakeManager extends HandShakeManager {

	public LicensedHandShakeManager(String propPath) throws INISAFENetException {
		loadProperties(propPath);
		serverCertPath = prop.getProperty("ServerCertFile");
		privateKeyType = prop.getProperty("PrivateKeyType");
		privateKeyPath = prop.getProperty("PrivateKeyFile");
		privateKeyPassword = prop.getProperty("PrivateKeyPassword");
	}
}
