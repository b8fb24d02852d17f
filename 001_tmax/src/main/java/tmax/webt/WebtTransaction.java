/*
 * Tracks the client side of one global transaction bound to a WebtConnection, and the constructor
 * registers it on that connection. begin only marks the transaction as started locally;
 * txStartCheck, applied to the flags of the next service call, turns that start into an open one
 * and adds TXBEGIN_PGB to that call. commit and rollback send a control message through
 * connection.txcall only once the transaction is open, check the reply's message type, and then
 * checkChain clears state and, when chaining is on, begins the next transaction. getState turns a
 * live state into timeout-rollback-only once the timeout has run out.
 */
package tmax.webt;

import tmax.webt.io.WebtBufferImpl;
import tmax.webt.io.WebtControlBuffer;
import tmax.webt.io.WebtHeader;
import tmax.webt.io.WebtLogger;
import tmax.webt.util.MessageUtil;

/**
 * WebtTransaction provides transaction management feature.
 * 
 * @see WebtConnection
 */
public class WebtTransaction {
	/** 트랜잭션에 대한 TPCALL과 함께 PGB 옵션을 사용 */
	public static final int TXBEGIN_PGB = 0x04000000;

	// TX_ERROR
	public static final int TX_OK = 0;
	public static final int TX_ROLLBACK = -2;
	public static final int TX_PROTOCOL_ERROR = -5;
	public static final int TX_FAIL = -7;
	public static final int TX_COMMITTED = -9;
	public static final int TX_NO_BEGIN = -100;

	// TX_STATE_INFO
	public static final int TX_NOT_ACTIVE = -1;
	public static final int TX_ACTIVE = 0;
	public static final int TX_TIMEOUT_ROLLBACK_ONLY = 1;
	public static final int TX_ROLLBACK_ONLY = 2;

	// TX_BEGIN_STATE_INFO
	public static final int TX_BEGIN_OFF = 0;
	public static final int TX_BEGIN_ON = 1;
	public static final int TX_BEGIN_START = 2;

	// WHEN_RETURN
	public static final boolean TX_COMMIT_COMPLETED = true;
	public static final boolean TX_COMMIT_DECISION_LOGGED = false;

	static final int TX_GTRID_LENGTH = 8;
	static final int TX_BQUAL_LENGTH = 4;

	private WebtConnection connection;
	private String connectionId;
	private long txBlockTimeout;

	/**
	 * Moves OFF to START in begin, START to ON in the first txStartCheck, and back to OFF after
	 * commit, rollback or checkChain.
	 */
	private int txBeginState = TX_BEGIN_OFF;
	private long txStartTime;
	private long txTimeoutValue;
	/**
	 * Read through getState, which can switch it to TX_TIMEOUT_ROLLBACK_ONLY when read.
	 */
	private int txState = TX_NOT_ACTIVE;
	private boolean txMode = false;
	private boolean txChained = false;
	private boolean txCommitCompleted = true;

	private int xidNclhno = 0;
	private int xidSeqno = 0;
	private int xidBqualno = 0;

	public WebtTransaction(WebtConnection conn) {
		this.connection = conn;
		txStartTime = -1;
		// The configured timeout is in seconds and kept in milliseconds, e.g. 30 becomes 30000;
		// getTimeout divides it back.
		txTimeoutValue = connection.getConnection().getTXtimeout() * 1000;
		txBlockTimeout = connection.getConnection().getTXBlocktimeout();
		connection.setTransaction(this);
		connectionId = connection.getConnection().getConnectionId();
	}

	/**
	 * Starts new transaction <p>
	 * 새 트랜잭션을 시작한다.
	 * 
	 * @return 기동 성공시 0을 리턴한다.
	 * @throws 트랜잭션이 이미 시작된 상태일 경우, 예외가 발생한다.
	 */
	public int begin() throws WebtTXException {
		if (WebtLogger.enableDebug) WebtLogger.debug(connectionId, "[WTRANS-001] tx_begin");
		// A state above OFF, that is START or ON, means a transaction is already open, so a second
		// begin fails with TX_PROTOCOL_ERROR in the message.
		if (txBeginState > TX_BEGIN_OFF) {
			throw new WebtTXException(connectionId, MessageUtil.getText("2801", String.valueOf(TX_PROTOCOL_ERROR),
					connectionId, 14, -1));
		}
		txMode = true;
		txBeginState = TX_BEGIN_START;
		// getState measures the timeout from this start time.
		txStartTime = System.currentTimeMillis();
		this.setState(TX_ACTIVE);
		return 0;
	}

	/**
	 * Commits given transaction <p>
	 * 트랜잭션을 정상 종료한다.
	 * 
	 * @return 정상일 경우 0을 리턴하고, 이외에는 RollBack이 일어난다.
	 * @throws 트랜잭션이 시작된 상태가 아닐 경우, 예외가 발생한다.
	 */
	public int commit() throws WebtTXException {
		if (WebtLogger.enableDebug) WebtLogger.debug(connectionId, "[WTRANS-003] tx_commit start");
		if (txBeginState == TX_BEGIN_OFF) {
			throw new WebtTXException(connectionId, MessageUtil.getText("2802", String.valueOf(TX_PROTOCOL_ERROR),
					connectionId, 14, -1));
		} else if (txBeginState == TX_BEGIN_START) {
			// START means no service call has carried the begin yet, so nothing is sent to the
			// server; only local state is reset, and a chained begin is redone.
			this.checkChain();
			return 0;
		} else {
			if (connection.getConnection().isTopendConversation()) {
				throw new WebtTXException(connectionId, MessageUtil.getText("2803", String.valueOf(TX_PROTOCOL_ERROR),
						connectionId, 14, -1));
			}
		}
		int commitState = this.getState();
		// A rollback-only state turns the commit into a rollback; e.g. with chaining off this
		// returns TX_ROLLBACK (-2) plus TX_OK (0), so -2.
		if ((commitState == TX_TIMEOUT_ROLLBACK_ONLY) || (commitState == TX_ROLLBACK_ONLY)) {
			return txCommitToRollback() + this.checkChain();
		} else {
			WebtControlBuffer txcommitMsg = new WebtControlBuffer(0x20);
			WebtBufferImpl replyMsg = null;
			try {
				replyMsg = connection.txcall(txcommitMsg, txBlockTimeout);
			} catch (WebtIOException e) {
				throw new WebtTXException(connectionId, MessageUtil.getText("2805", new String[] { e.getTPErrorMessage(),
						String.valueOf(TX_FAIL) }, connectionId, 14, -1), e, TX_FAIL);
			} finally {
				// Reset even when txcall throws, so a failed commit leaves no transaction open on
				// this side.
				txBeginState = TX_BEGIN_OFF;
			}
			WebtHeader replyHeader = replyMsg.getHeader();
			if (replyHeader.getMessageType() != 1032) {
				throw new WebtTXException(connectionId, MessageUtil.getText("2806", String.valueOf(TX_FAIL), connectionId,
						14, -1), TX_FAIL);
			}
			int ret = replyHeader.getReturnCode();
			int checkRet = this.checkChain();
			if (WebtLogger.enableDebug) WebtLogger.debug(connectionId, "[WTRANS-004] tx_commit end(" + ret + ":" + checkRet + ")");
			// Server return code plus the chain result; e.g. 0 from the server with a chained
			// begin that fails gives 0 + TX_NO_BEGIN = -100.
			return ret + checkRet;
		}
	}
	
	/**
	 * Rollbacks given transaction <p>
	 * 트랜잭션을 비정상 종료시킨다.
	 *
	 * @return 정상적으로 종료되었을 경우 0을 리턴한다.
	 * @throws 트랜잭션이 시작된 상태가 아닐 경우, 예외가 발생한다.
	 */
	public int rollback() throws WebtTXException {
		if (WebtLogger.enableDebug) WebtLogger.debug(connectionId, "[WTRANS-008] tx_rollback start");
		if (txBeginState == TX_BEGIN_OFF) {
			throw new WebtTXException(connectionId, MessageUtil.getText("2802", String.valueOf(TX_PROTOCOL_ERROR),
					connectionId, 14, -1));
		} else if (txBeginState == TX_BEGIN_START) {
			// As in commit, a transaction no call has carried yet is ended locally without a
			// server message.
			this.checkChain();
			return 0;
		}
		WebtControlBuffer txrollbackMsg = new WebtControlBuffer(0x21);
		WebtBufferImpl replyMsg = null;
		try {
			replyMsg = connection.txcall(txrollbackMsg, txBlockTimeout);
		} catch (WebtIOException e) {
			throw new WebtTXException(connectionId, MessageUtil.getText("2807", new String[] { e.getTPErrorMessage(),
					String.valueOf(TX_FAIL) }, connectionId, 14, -1), e, TX_FAIL);
		} finally {
			// Reset even when txcall throws, so the transaction counts as ended whatever the
			// outcome.
			txBeginState = TX_BEGIN_OFF;
		}
		WebtHeader replyHeader = replyMsg.getHeader();
		if (replyHeader.getMessageType() != 1033) {
			throw new WebtTXException(connectionId, MessageUtil.getText("2808", String.valueOf(TX_FAIL), connectionId,
					14, -1), TX_FAIL);
		}
		int ret = replyHeader.getReturnCode();
		int checkRet = this.checkChain();
		if (WebtLogger.enableDebug) WebtLogger.debug(connectionId, "[WTRANS-009] tx_rollback end");
		return ret + checkRet;
	}

	public void setChained(boolean chain) {
		txChained = chain;
	}
	
	public boolean isChained() {
		return txChained;
	}
	
	public void setCommitCompleted(boolean decision) {
		this.txCommitCompleted = decision;
	}
	
	public boolean isCommitCompleted() {
		return txCommitCompleted;
	}
	
	public void setXID(WebtHeader header) {
		this.xidNclhno = header.getXidNclhno();
		this.xidSeqno = header.getXidSeqno();
		this.xidBqualno = header.getXidBqualno();
	}
	
	public void setTimeout(int seconds) {
		// Affects only later timeout checks in getState; the start time is not reset.
		txTimeoutValue = seconds * 1000;
	}
	
	/**
	 * @return timeout 시간를 리턴한다. 
	 * (단위:초)
	 */
	public int getTimeout() {
		return ((int) (txTimeoutValue / 1000));
	}

	/**
	 * 트랜잭션의 Block Timeout을 설정한다.
	 * <p>
	 * 설정값에 0이 입력되는 경우, block timeout 발생하지 않는다. 
	 * @param seconds	트랜잭션 요청에 대한 응답 대기시간(초),
	 */
	public void setBlockTimeout(int seconds) {
		// Zero disables the block timeout per the method contract; the millisecond value is also
		// set on the underlying connection.
		txBlockTimeout = seconds * 1000;
		connection.getConnection().setTxBlocktimeout(txBlockTimeout);
	}
	
	/**
	 * @return txBlockTimeout 시간를 리턴한다.
	 * (단위:초)
	 */
	public int getBlockTimeout() {
		return ((int) (txBlockTimeout / 1000));
	}
	
	public synchronized void setState(int state) {
		// Values outside TX_NOT_ACTIVE to TX_ROLLBACK_ONLY (-1 to 2) are ignored without error.
		if ((state >= TX_NOT_ACTIVE) && (state <= TX_ROLLBACK_ONLY)) {
			txState = state;
		}
	}
	
	/**
	 * @return 현재 transaction 상태를 리턴한다.
	 * @see #TX_NOT_ACTIVE
	 * @see #TX_ACTIVE
	 * @see #TX_ROLLBACK_ONLY
	 */
	public synchronized int getState() {
		// The timeout is checked only in ACTIVE or ROLLBACK_ONLY; e.g. a 30000 ms timeout started
		// at 1000 switches the state once the clock reads 31000 or later, and a timeout of 0 or
		// less never expires.
		if ((txState != TX_TIMEOUT_ROLLBACK_ONLY) && (txState != TX_NOT_ACTIVE)) {
			if ((txTimeoutValue > 0) && ((System.currentTimeMillis() - txStartTime) >= txTimeoutValue)) {
				txState = TX_TIMEOUT_ROLLBACK_ONLY;
			}
		}
		return txState;		
	}

	public int getBeginState() {
		return txBeginState;
	}
	
	public int txStartCheck(int flag) throws WebtTXException {
		// With bit 8 set in the flag, the call skips transaction handling: the flag comes back
		// unchanged and no state is checked or advanced.
		if ((flag & 8) != 0) {
			return flag;
		}
		int checkState = TX_FAIL;
		// Rollback-only states are rejected before the call goes out, but only inside a begun
		// transaction.
		if (txBeginState != TX_BEGIN_OFF) {
			checkState = this.getState();
			if (checkState == TX_TIMEOUT_ROLLBACK_ONLY) {
				throw new WebtTXException(connectionId, 13, MessageUtil.getText("2809", connectionId,
						13, -1));
			} else if (checkState == TX_ROLLBACK_ONLY) {
				throw new WebtTXException(connectionId, 9, MessageUtil.getText("2810", connectionId,
						9, -1));
			}
		}
		int txflag = flag;
		// Only the first call after begin gets TXBEGIN_PGB; the move to ON makes commit and
		// rollback send their message to the server.
		if (txBeginState == TX_BEGIN_START) {
			txBeginState = TX_BEGIN_ON;
			txflag = flag | TXBEGIN_PGB;
			if (WebtLogger.enableDebug) WebtLogger.debug(connectionId, "[WTRANS-014] setting tx_begin_pgb");
		}
		return txflag;
	}
	
	/**
	 * A TX_COMMITTED result from rollback maps to TX_OK; every other result maps to TX_ROLLBACK.
	 */
	int txCommitToRollback() throws WebtTXException {
		int rb_return = this.rollback();
		switch (rb_return) {
			case TX_COMMITTED :
				return TX_OK;
			case 0 : 
				return TX_ROLLBACK;
		}
		return TX_ROLLBACK;
	}

	/**
	 * Ends the transaction locally and starts a new one when chaining is on, returning TX_NO_BEGIN
	 * if that begin throws and TX_OK otherwise; the check in begin passes because the begin state
	 * was just set to OFF.
	 */
	int checkChain() {
		txMode = false;
		txBeginState = TX_BEGIN_OFF;
		this.setState(TX_NOT_ACTIVE);
		if (! txChained) {
			return TX_OK;
		}
		try {
			this.begin();
		} catch (WebtTXException e) {
			return TX_NO_BEGIN;
		}
		return TX_OK;
		
	}

	/**
	 * Begin, Commit and Rollback return the exception's TX error code instead of throwing it.
	 */
	public int Begin() {
		try {
			return this.begin();
		} catch (WebtTXException e) {
			return e.getTXErrorCode();
		}
	}

	public int Commit() {
		try {
			return this.commit();
		} catch (WebtTXException e) {
			return e.getTXErrorCode();
		}
	}

	public int Rollback() {
		try {
			return this.rollback();
		} catch (WebtTXException e) {
			return e.getTXErrorCode();
		}
	}

	/**
	 * These call through to the chain and commit-completed accessors.
	 */
	public void setChainControl(boolean chain) {
		this.setChained(chain);
	}
	
	public boolean Chained() {
		return this.isChained();
	}

	public void setWhenReturn(boolean option) {
		this.setCommitCompleted(option);
	}
	
	public boolean WhenReturn() {
		return this.isCommitCompleted();
	}

}
