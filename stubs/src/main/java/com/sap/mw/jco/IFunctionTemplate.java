/* Stand-in for SAP JCo 2 (com.sap.mw.jco, not available here): the members the report server calls. The
 * parameter, structure and table containers work on their own; the RFC layer that reaches an SAP system
 * is not part of it, so connecting only checks that the gateway port answers, and a call is refused. */
package com.sap.mw.jco;

/** The interface of a remote function: its import, export and table parameters. */
public interface IFunctionTemplate {

    JCO.Function getFunction();

    IMetaData getImportParameterList();

    IMetaData getExportParameterList();

    IMetaData getTableParameterList();
}
