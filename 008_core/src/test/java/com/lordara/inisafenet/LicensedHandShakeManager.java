package com.lordara.inisafenet;

import java.security.SecureRandom;

import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.inisafenet.exception.INISAFENetException;

/** Test-only: a handshake manager set up as HandShakeManager.init sets it once the licence check has passed (as 003's tests start). */
public class LicensedHandShakeManager extends HandShakeManager {

	public LicensedHandShakeManager(String propPath) throws INISAFENetException {
		super(IV_SPEC.getBytes(), propPath);
	}

	@Override
	protected void init(byte[] iv, String propPath) throws INISAFENetException {
		loadProperties(propPath);
		ips = new IvParameterSpec(iv);
		keyGenAlg = prop.getProperty("KeyGenAlg");
		sessionKeyEncryptAlg = prop.getProperty("SessionKeyEncryptAlg");
		dataEncryptAlg = prop.getProperty("DataEncryptAlg");
		serverCertPath = prop.getProperty("ServerCertFile");
		privateKeyType = prop.getProperty("PrivateKeyType");
		privateKeyPath = prop.getProperty("PrivateKeyFile");
		privateKeyPassword = prop.getProperty("PrivateKeyPassword");
		setEncodingFlag(prop.getProperty("EncodingFlag"));
		sRandom = new SecureRandom();
	}
}
