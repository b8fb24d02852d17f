/*
 * Source of WebtConnection handles for callers.
 */
package tmax.webt.jeus;

import tmax.webt.WebtConnection;

public interface WebtDataSource
{
	public WebtConnection getConnection();
}
