package m2soft.rdsystem.server.core.rddbagent.banking;

/**
 * 은행 MCI 응답 오류 (패킷 형태, 암호화/압축, 인터페이스 오류, 업무 오류)
 */
public class BankingException extends Exception {

	private static final long serialVersionUID = 1L;

	public BankingException(String msg) {
		super(msg);
	}
}
