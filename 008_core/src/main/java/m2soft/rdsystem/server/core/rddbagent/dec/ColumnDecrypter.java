package m2soft.rdsystem.server.core.rddbagent.dec;

/** Decrypts the value of a fetched column; a column that is not encrypted comes back as it is. */
public interface ColumnDecrypter {

	String decrypt(String value, String columnName) throws Exception;
}
