/*
 * Wraps a WebtInnerConnection as a WebtConnection with no transaction, and lets this package swap
 * in another inner connection.
 */
package tmax.webt.io;

import tmax.webt.WebtConnection;

class PooledWebtConnection extends WebtConnection {

	PooledWebtConnection(WebtInnerConnection conn) {
		transaction = null;
		this.connection = conn;
	}

	/* connection 객체만 재설정해줌 */
	void setConnection(WebtInnerConnection conn) {
		this.connection = conn;
	}

}
