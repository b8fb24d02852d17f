/* Stand-in for SAP JCo 2 (com.sap.mw.jco, not available here): the members the report server calls. The
 * parameter, structure and table containers work on their own; the RFC layer that reaches an SAP system
 * is not part of it, so connecting only checks that the gateway port answers, and a call is refused. */
package com.sap.mw.jco;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class JCO {

    /** A client of the system the properties name (jco.client.ashost and jco.client.sysnr, or jco.client.mshost). */
    public static Client createClient(Properties props) {
        return new Client(props);
    }

    public static class Exception extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public Exception(String message) {
            super(message);
        }
    }

    public static class AbapException extends Exception {
        private static final long serialVersionUID = 1L;

        public AbapException(String key, String message) {
            super(key + ": " + message);
        }
    }

    public static class Client {
        private final Properties props;
        private boolean alive;

        Client(Properties props) {
            this.props = props;
        }

        public void connect() {
            String host = props.getProperty("jco.client.ashost", props.getProperty("jco.client.mshost", ""));
            int port = 3300 + Integer.parseInt(props.getProperty("jco.client.sysnr", "0").trim());
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host, port), 10000);
                alive = true;
            } catch (java.io.IOException e) {
                throw new Exception("Cannot reach the SAP gateway " + host + ":" + port + " (" + e.getMessage() + ")");
            } finally {
                try {
                    s.close();
                } catch (java.io.IOException ignore) {
                }
            }
        }

        public void disconnect() {
            alive = false;
        }

        public boolean isAlive() {
            return alive;
        }

        public void execute(Function function) {
            throw new Exception("RFC " + function.getName() + ": no RFC layer in this JCo stand-in");
        }
    }

    public static class Repository {
        private final String name;
        private final Client client;

        public Repository(String name, Client client) {
            this.name = name;
            this.client = client;
        }

        public IFunctionTemplate getFunctionTemplate(String function) {
            throw new Exception("Function " + function + ": no RFC layer in this JCo stand-in");
        }

        public IMetaData getFunctionInterface(String function) {
            throw new Exception("Function " + function + ": no RFC layer in this JCo stand-in");
        }

        public IMetaData getTableDefinition(String table) {
            throw new Exception("Table " + table + ": no RFC layer in this JCo stand-in");
        }

        public IMetaData queryTableDefinition(Client client, String table) {
            return getTableDefinition(table);
        }
    }

    /** Values of the fields an IMetaData describes; a structure or table field holds a Structure or Table. */
    public static class Record {
        protected final IMetaData meta;
        protected List<Object[]> rows = new ArrayList<Object[]>();
        protected int row = 0;

        Record(IMetaData meta) {
            this.meta = meta;
            rows.add(newRow());
        }

        Object[] newRow() {
            Object[] values = new Object[meta.getFieldCount()];
            for (int i = 0; i < values.length; i++) {
                if (meta.isTable(i)) values[i] = new Table(meta.getMetaData(i));
                else if (meta.isStructure(i)) values[i] = new Structure(meta.getMetaData(i));
            }
            return values;
        }

        private int index(String field) {
            for (int i = 0; i < meta.getFieldCount(); i++) {
                if (meta.getName(i).equals(field)) return i;
            }
            throw new Exception("Field " + field + " not found");
        }

        Object[] current() {
            if (row < 0 || row >= rows.size()) throw new Exception("No current row");
            return rows.get(row);
        }

        public IMetaData getMetaData() {
            return meta;
        }

        public int getFieldCount() {
            return meta.getFieldCount();
        }

        public int getNumFields() {
            return meta.getFieldCount();
        }

        public String getName(int i) {
            return meta.getName(i);
        }

        public String getTabName(int i) {
            return meta.getTabName(i);
        }

        public int getType(int i) {
            return meta.getType(i);
        }

        public int getLength(int i) {
            return meta.getLength(i);
        }

        public int getDecimals(int i) {
            return meta.getDecimals(i);
        }

        public String getDefault(int i) {
            return meta.getDefault(i);
        }

        public String getDescription(int i) {
            return meta.getDescription(i);
        }

        public boolean isImport(int i) {
            return meta.isImport(i);
        }

        public boolean isExport(int i) {
            return meta.isExport(i);
        }

        public boolean isTable(int i) {
            return meta.isTable(i);
        }

        public boolean isStructure(int i) {
            return meta.isStructure(i);
        }

        public boolean isOptional(int i) {
            return meta.isOptional(i);
        }

        public Object getValue(int i) {
            return current()[i];
        }

        public Object getValue(String field) {
            return getValue(index(field));
        }

        public String getString(int i) {
            Object v = getValue(i);
            if (v instanceof byte[]) return new String((byte[]) v);
            return v == null ? "" : v.toString();
        }

        public String getString(String field) {
            return getString(index(field));
        }

        public int getInt(int i) {
            Object v = getValue(i);
            return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(getString(i).trim());
        }

        public int getInt(String field) {
            return getInt(index(field));
        }

        public char getChar(String field) {
            String s = getString(field);
            return s.length() == 0 ? ' ' : s.charAt(0);
        }

        public byte[] getByteArray(int i) {
            Object v = getValue(i);
            return v instanceof byte[] ? (byte[]) v : getString(i).getBytes();
        }

        public Structure getStructure(int i) {
            return (Structure) getValue(i);
        }

        public Structure getStructure(String field) {
            return getStructure(index(field));
        }

        public Table getTable(String field) {
            return (Table) getValue(index(field));
        }

        public void setValue(Object value, int i) {
            current()[i] = value;
        }

        public void setValue(String value, int i) {
            setValue((Object) value, i);
        }

        public void setValue(String value, String field) {
            setValue((Object) value, index(field));
        }

        public void setValue(int value, String field) {
            setValue(Integer.valueOf(value), index(field));
        }

        public void setValue(double value, String field) {
            setValue(Double.valueOf(value), index(field));
        }

        public void setValue(BigDecimal value, String field) {
            setValue((Object) value, index(field));
        }

        public void setValue(byte[] value, String field) {
            setValue((Object) value, index(field));
        }

        public void setValue(Structure value, String field) {
            setValue((Object) value, index(field));
        }

        public FieldIterator fields() {
            return new FieldIterator(this);
        }
    }

    public static class Structure extends Record {
        public Structure(IMetaData meta) {
            super(meta);
        }
    }

    public static class ParameterList extends Record {
        public ParameterList(IMetaData meta) {
            super(meta);
        }
    }

    /** Rows of values; the current row is the one set by setRow or the last appended. */
    public static class Table extends Record {
        public Table(IMetaData meta) {
            super(meta);
            rows.clear();
            row = -1;
        }

        public void appendRow() {
            rows.add(newRow());
            row = rows.size() - 1;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public int getNumRows() {
            return rows.size();
        }
    }

    public static class Field {
        private final Record record;
        private final int index;

        Field(Record record, int index) {
            this.record = record;
            this.index = index;
        }

        public String getName() {
            return record.getName(index);
        }

        public int getType() {
            return record.getType(index);
        }

        public int getLength() {
            return record.getLength(index);
        }

    }

    public static class FieldIterator {
        private final Record record;
        private int next = 0;

        FieldIterator(Record record) {
            this.record = record;
        }

        public boolean hasMoreFields() {
            return next < record.getFieldCount();
        }

        public Field nextField() {
            return new Field(record, next++);
        }
    }

    /** A remote function with its parameter lists. */
    public static class Function {
        private final String name;
        private ParameterList importParams;
        private ParameterList exportParams;
        private ParameterList tableParams;

        Function(String name, IMetaData imports, IMetaData exports, IMetaData tables) {
            this.name = name;
            importParams = imports == null ? null : new ParameterList(imports);
            exportParams = exports == null ? null : new ParameterList(exports);
            tableParams = tables == null ? null : new ParameterList(tables);
        }

        public String getName() {
            return name;
        }

        public ParameterList getImportParameterList() {
            return importParams;
        }

        public ParameterList getExportParameterList() {
            return exportParams;
        }

        public ParameterList getTableParameterList() {
            return tableParams;
        }

        public void setTableParameterList(ParameterList list) {
            tableParams = list;
        }
    }
}
