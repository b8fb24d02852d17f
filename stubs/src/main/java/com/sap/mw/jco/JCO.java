/* Stand-in for SAP JCo 2 (com.sap.mw.jco, not available here): the members the report server calls. The
 * parameter, structure and table containers work on their own; the RFC layer reaches the stand-in SAP system
 * (stubs.sap.SapSystem) in this process once connect has found its gateway port (33<sysnr>) answering:
 * function interfaces, table definitions and calls of its function modules. */
package com.sap.mw.jco;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import stubs.sap.SapSystem;

public class JCO {

    /** Field types; their codes are those the report server's SAP services turn into type letters. */
    public static final int TYPE_CHAR = 0, TYPE_DATE = 1, TYPE_BCD = 2, TYPE_TIME = 3, TYPE_BYTE = 4, TYPE_NUM = 6,
            TYPE_FLOAT = 7, TYPE_INT = 8, TYPE_STRUCTURE = 17, TYPE_STRING = 29, TYPE_TABLE = 99;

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

        /**
         * Only opens a TCP socket to port 3300 plus the system number (sysnr 00 gives 3300, 12
         * gives 3312), waits at most ten seconds, then closes it again. Unlike JCo, which logs on
         * with the client, user and password properties and keeps that session, this stub checks
         * no credentials and holds no connection; it only sets the alive flag.
         */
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

        /**
         * Only clears the alive flag, so a later execute throws; there is no session to end here,
         * unlike JCo, where disconnect closes the RFC connection to the system.
         */
        public void disconnect() {
            alive = false;
        }

        public boolean isAlive() {
            return alive;
        }

        public void execute(Function function) {
            if (!alive) throw new Exception("RFC " + function.getName() + ": the client is not connected");
            SapSystem.get().execute(function);
        }
    }

    public static class Repository {
        private final String name;
        private final Client client;

        public Repository(String name, Client client) {
            this.name = name;
            this.client = client;
        }

        /** The template of a function module of the system, or null when it has none of that name. */
        public IFunctionTemplate getFunctionTemplate(String function) {
            final MetaData all = (MetaData) getFunctionInterface(function);
            if (all == null) return null;
            return new IFunctionTemplate() {
                public Function getFunction() {
                    return new Function(all.getName(), getImportParameterList(), getExportParameterList(), getTableParameterList());
                }

                public IMetaData getImportParameterList() {
                    return all.select(MetaData.IMPORT);
                }

                public IMetaData getExportParameterList() {
                    return all.select(MetaData.EXPORT);
                }

                public IMetaData getTableParameterList() {
                    return all.select(MetaData.TABLE);
                }
            };
        }

        /** All parameters of a function module (flagged import, export or table), or null. */
        public IMetaData getFunctionInterface(String function) {
            return SapSystem.get().getFunctionInterface(function);
        }

        public IMetaData getTableDefinition(String table) {
            IMetaData meta = SapSystem.get().getTableDefinition(table);
            if (meta == null) throw new Exception("Table " + table + " not found in the dictionary");
            return meta;
        }

        public IMetaData queryTableDefinition(Client client, String table) {
            return getTableDefinition(table);
        }
    }

    /** Field descriptions: name, type (TYPE_*), length, decimals, flags, table or structure name, text and,
     * for a structure or table field, the description of its fields. */
    public static class MetaData implements IMetaData {
        public static final int IMPORT = 1, EXPORT = 2, TABLE = 4, OPTIONAL = 8;
        private final String name;
        private final List<Object[]> fields = new ArrayList<Object[]>();

        public MetaData(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void addInfo(String name, int type, int length, int decimals, int flags, String tabName, String description, IMetaData meta) {
            fields.add(new Object[] { name, Integer.valueOf(type), Integer.valueOf(length), Integer.valueOf(decimals),
                    Integer.valueOf(flags), tabName, description, meta });
        }

        /** The fields carrying one of the flags, or null when there is none. */
        MetaData select(int flag) {
            MetaData m = new MetaData(name);
            for (Object[] f : fields)
                if ((((Integer) f[4]).intValue() & flag) != 0) m.fields.add(f);
            return m.fields.isEmpty() ? null : m;
        }

        private int flags(int i) {
            return ((Integer) fields.get(i)[4]).intValue();
        }

        public int getFieldCount() {
            return fields.size();
        }

        public String getName(int i) {
            return (String) fields.get(i)[0];
        }

        public String getTabName(int i) {
            return (String) fields.get(i)[5];
        }

        public int getType(int i) {
            return ((Integer) fields.get(i)[1]).intValue();
        }

        /**
         * Returns the numeric type code as text, so a CHAR field gives "0" and a structure gives
         * "17"; JCo returns the type name, such as "CHAR".
         */
        public String getTypeAsString(int i) {
            return String.valueOf(getType(i));
        }

        public int getLength(int i) {
            return ((Integer) fields.get(i)[2]).intValue();
        }

        public int getDecimals(int i) {
            return ((Integer) fields.get(i)[3]).intValue();
        }

        public String getDescription(int i) {
            return (String) fields.get(i)[6];
        }

        /**
         * Always empty in this stub; JCo gives the default value declared for the parameter in the
         * function interface.
         */
        public String getDefault(int i) {
            return "";
        }

        public boolean isStructure(int i) {
            return getType(i) == TYPE_STRUCTURE;
        }

        public boolean isTable(int i) {
            return getType(i) == TYPE_TABLE;
        }

        public boolean isImport(int i) {
            return (flags(i) & IMPORT) != 0;
        }

        public boolean isExport(int i) {
            return (flags(i) & EXPORT) != 0;
        }

        public boolean isOptional(int i) {
            return (flags(i) & OPTIONAL) != 0;
        }

        public IMetaData getMetaData(int i) {
            return (IMetaData) fields.get(i)[7];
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
            String text = getString(i).trim();
            return v instanceof Number ? ((Number) v).intValue() : text.length() == 0 ? 0 : Integer.parseInt(text);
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
