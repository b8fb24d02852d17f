/* Stand-in for SAP JCo 2 (com.sap.mw.jco, not available here): the members the report server calls. The
 * parameter, structure and table containers work on their own; the RFC layer reaches the stand-in SAP system
 * (stubs.sap.SapSystem) in this process once connect has found its gateway port (33<sysnr>) answering:
 * function interfaces, table definitions and calls of its function modules. */
package com.sap.mw.jco;

/** The interface of a remote function: its import, export and table parameters. */
public interface IFunctionTemplate {

    JCO.Function getFunction();

    IMetaData getImportParameterList();

    IMetaData getExportParameterList();

    IMetaData getTableParameterList();
}
