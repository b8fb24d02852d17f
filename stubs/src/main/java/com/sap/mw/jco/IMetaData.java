/* Stand-in for SAP JCo 2 (com.sap.mw.jco, not available here): the members the report server calls. The
 * parameter, structure and table containers work on their own; the RFC layer reaches the stand-in SAP system
 * (stubs.sap.SapSystem) in this process once connect has found its gateway port (33<sysnr>) answering:
 * function interfaces, table definitions and calls of its function modules. */
package com.sap.mw.jco;

/** Description of the fields of a parameter list, structure or table. */
public interface IMetaData {

    int getFieldCount();

    String getName(int index);

    String getTabName(int index);

    int getType(int index);

    String getTypeAsString(int index);

    int getLength(int index);

    int getDecimals(int index);

    String getDescription(int index);

    String getDefault(int index);

    boolean isStructure(int index);

    boolean isTable(int index);

    boolean isImport(int index);

    boolean isExport(int index);

    boolean isOptional(int index);

    /** The description of a structure or table field. */
    IMetaData getMetaData(int index);
}
