/* Stand-in for an SAP R/3 system (not available here), reached by the JCo stand-in (com.sap.mw.jco.JCO). Run as a
 * program it is the system's gateway: a listener on port 33<sysnr> that a client's connect check reaches. In the
 * client's process it holds the sample tables of stubs/sap/tables.txt and the function modules the report server
 * calls: RFC_READ_TABLE, RFC_FUNCTION_SEARCH, Z_M2S_TABLELIST, Z_M2S_RFC_INTERFACE and the sample RFC
 * Z_SAMPLE_CUSTOMER_ORDERS; each computes its result from its parameters and the sample tables. */
package stubs.sap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

public class SapSystem {

    private static final SapSystem INSTANCE = new SapSystem();

    /** A sample table: class, text, fields and rows (values as text). */
    static class Table {
        String name, tabClass, text;
        JCO.MetaData meta;
        List<String[]> rows = new ArrayList<String[]>();

        int field(String name) {
            for (int i = 0; i < meta.getFieldCount(); i++)
                if (meta.getName(i).equals(name)) return i;
            return -1;
        }
    }

    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
    private final Map<String, JCO.MetaData> structures = new HashMap<String, JCO.MetaData>();
    /** Function module name to its group, text and parameters. */
    private final Map<String, Object[]> functions = new LinkedHashMap<String, Object[]>();

    public static SapSystem get() {
        return INSTANCE;
    }

    SapSystem() {
        loadTables();
        structure("RFC_DB_OPT", "TEXT C72");
        structure("RFC_DB_FLD", "FIELDNAME C30 OFFSET I6 LENGTH I6 TYPE C1 FIELDTEXT C60");
        structure("TAB512", "WA C512");
        structure("RFC_FUNINT", "FUNCNAME C30 GROUPNAME C26 STEXT C74");
        structure("ZSELOPT", "SIGN C1 OPTION C2 LOW C30 HIGH C30");
        structure("ZTABLIST", "TABNAME C30 TABCLASS C8 DDTEXT C60");
        structure("ZSELFIELD", "TABNAME C30 LFIELDNAME C30 INTTYPE C1 INTLEN I10 DECIMALS I10 OUTPUTLEN I10");
        structure("ZLINE", "LINE C1024");
        structure("ZORDER", "VBELN C10 ERDAT D8 NETWR P15.2 WAERK C5");
        // The interface declares no DELIMITER or NO_DATA import parameters, unlike the real
        // RFC_READ_TABLE, which takes both. DATA lines here therefore always hold the fields side
        // by side with no separator.
        function("RFC_READ_TABLE", "SDTX", "Reads rows of a table",
                "I QUERY_TABLE C30", "I ROWSKIPS I10 o", "I ROWCOUNT I10 o",
                "T OPTIONS RFC_DB_OPT", "T FIELDS RFC_DB_FLD", "T DATA TAB512");
        function("RFC_FUNCTION_SEARCH", "RFC1", "Finds function modules by name and group",
                "I FUNCNAME C30", "I GROUPNAME C26 o", "T FUNCTIONS RFC_FUNINT");
        function("Z_M2S_TABLELIST", "ZM2S", "Tables by class and name pattern",
                "T ZT_CLA ZSELOPT", "T F_NAME ZSELOPT", "T OUTTAB ZTABLIST");
        function("Z_M2S_RFC_INTERFACE", "ZM2S", "Select with joins, lines of fixed-width fields",
                "I COLUMN_SYNTAX C1024", "I DBTAB_SYNTAX C1024", "I WHERE_SYNTAX C1024 o", "I ORDER_BY_SYNTAX C255 o",
                "I GROUP_BY_SYNTAX C255 o", "I HAVING_SYNTAX C255 o", "I LINES I10 o", "E STATUS C1", "E MSG C220",
                "T SELECTFIELD ZSELFIELD", "T RETURN ZLINE");
        function("Z_SAMPLE_CUSTOMER_ORDERS", "ZSAMPLE", "Sales orders of a customer from a date",
                "I KUNNR C10", "I ERDAT_FROM D8 o", "E NAME1 C35", "E ORDER_COUNT I10", "E NETWR_TOTAL P15.2",
                "T ORDERS ZORDER");
    }

    private void loadTables() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                SapSystem.class.getResourceAsStream("/stubs/sap/tables.txt"), StandardCharsets.UTF_8))) {
            Table t = null;
            for (String line; (line = in.readLine()) != null;) {
                if (line.startsWith("#") || line.trim().length() == 0) continue;
                String[] v = line.split("\\|", -1);
                if (v[0].equals("table")) {
                    t = new Table();
                    t.name = v[1];
                    t.tabClass = v[2];
                    t.text = v[3];
                    t.meta = new JCO.MetaData(t.name);
                    tables.put(t.name, t);
                } else if (v[0].equals("field")) {
                    t.meta.addInfo(v[1], type(v[2].charAt(0)), Integer.parseInt(v[3]), Integer.parseInt(v[4]), 0, t.name, v[5], null);
                } else {
                    t.rows.add(v);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int type(char letter) {
        return JCO.TYPE_CHAR + "CDPTX?NFI".indexOf(letter);
    }

    private static char letter(int type) {
        return "CDPTX?NFI".charAt(type);
    }

    /** Fields "NAME <letter><length>[.<decimals>]" one after another. */
    private void structure(String name, String spec) {
        JCO.MetaData m = new JCO.MetaData(name);
        String[] v = spec.split(" ");
        for (int i = 0; i < v.length; i += 2) {
            String[] len = v[i + 1].substring(1).split("\\.");
            m.addInfo(v[i], type(v[i + 1].charAt(0)), Integer.parseInt(len[0]), len.length > 1 ? Integer.parseInt(len[1]) : 0, 0, name, v[i], null);
        }
        structures.put(name, m);
    }

    /** Parameters "I|E name <letter><length> [o]" (o: optional) and "T name structure". */
    private void function(String name, String group, String text, String... params) {
        JCO.MetaData m = new JCO.MetaData(name);
        for (String p : params) {
            String[] v = p.split(" ");
            if (v[0].equals("T")) {
                m.addInfo(v[1], JCO.TYPE_TABLE, 0, 0, JCO.MetaData.TABLE, v[2], v[1], structures.get(v[2]));
            } else {
                int flags = (v[0].equals("I") ? JCO.MetaData.IMPORT : JCO.MetaData.EXPORT) | (v.length > 3 ? JCO.MetaData.OPTIONAL : 0);
                String[] len = v[2].substring(1).split("\\.");
                m.addInfo(v[1], type(v[2].charAt(0)), Integer.parseInt(len[0]), len.length > 1 ? Integer.parseInt(len[1]) : 0, flags, null, v[1], null);
            }
        }
        functions.put(name, new Object[] { group, text, m });
    }

    /** All parameters of a function module, or null when the system has none of that name. */
    public IMetaData getFunctionInterface(String function) {
        Object[] f = functions.get(function.toUpperCase());
        return f == null ? null : (IMetaData) f[2];
    }

    /** The fields of a table, or null when the system has no such table. */
    public IMetaData getTableDefinition(String table) {
        Table t = tables.get(table.toUpperCase());
        return t == null ? null : t.meta;
    }

    /** Runs a function module on its parameter lists. */
    public void execute(JCO.Function f) {
        String name = f.getName();
        if (name.equals("RFC_READ_TABLE")) readTable(f.getImportParameterList(), f.getTableParameterList());
        else if (name.equals("RFC_FUNCTION_SEARCH")) functionSearch(f.getImportParameterList(), f.getTableParameterList().getTable("FUNCTIONS"));
        else if (name.equals("Z_M2S_TABLELIST")) tableList(f.getTableParameterList());
        else if (name.equals("Z_M2S_RFC_INTERFACE")) select(f.getImportParameterList(), f.getExportParameterList(), f.getTableParameterList());
        else if (name.equals("Z_SAMPLE_CUSTOMER_ORDERS")) customerOrders(f.getImportParameterList(), f.getExportParameterList(), f.getTableParameterList().getTable("ORDERS"));
        else throw new JCO.Exception("Function module " + name + " not found");
    }

    private static String pad(String value, int length) {
        StringBuilder b = new StringBuilder(value.length() > length ? value.substring(0, length) : value);
        while (b.length() < length) b.append(' ');
        return b.toString();
    }

    /** An SAP name pattern (* any text, + one character). */
    private static boolean matches(String name, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.trim().toUpperCase().toCharArray())
            re.append(c == '*' ? ".*" : c == '+' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        return name.matches(re.toString());
    }

    /** The rows of a table whose fields meet the condition; an unknown field raises OPTION_NOT_VALID. */
    private static List<String[]> where(final Table t, String condition) {
        List<String[]> rows = new ArrayList<String[]>();
        try {
            Predicate<Condition.Row> p = Condition.parse(condition);
            for (final String[] row : t.rows) {
                if (p.test(field -> {
                    int i = t.field(field);
                    if (i < 0) throw new IllegalArgumentException("Field " + field + " is not in table " + t.name);
                    return row[i];
                })) rows.add(row);
            }
        } catch (IllegalArgumentException e) {
            throw new JCO.AbapException("OPTION_NOT_VALID", e.getMessage());
        }
        return rows;
    }

    /** RFC_READ_TABLE: the FIELDS (all when none is named) of the rows meeting OPTIONS, after ROWSKIPS rows and at
     * most ROWCOUNT (0: all), each row one DATA line of the fields at their offsets. */
    private void readTable(JCO.ParameterList in, JCO.ParameterList tabs) {
        String name = in.getString("QUERY_TABLE").trim().toUpperCase();
        Table t = tables.get(name);
        if (t == null) throw new JCO.AbapException("TABLE_NOT_AVAILABLE", "Table " + name + " is not available");
        JCO.Table options = tabs.getTable("OPTIONS"), fields = tabs.getTable("FIELDS"), data = tabs.getTable("DATA");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < options.getNumRows(); i++) {
            options.setRow(i);
            text.append(options.getString("TEXT")).append(' ');
        }
        List<Integer> columns = new ArrayList<Integer>();
        for (int i = 0; i < fields.getNumRows(); i++) {
            fields.setRow(i);
            int c = t.field(fields.getString("FIELDNAME").trim().toUpperCase());
            if (c < 0) throw new JCO.AbapException("FIELD_NOT_VALID", "Field " + fields.getString("FIELDNAME") + " is not in table " + name);
            columns.add(Integer.valueOf(c));
        }
        if (columns.isEmpty()) {
            for (int c = 0; c < t.meta.getFieldCount(); c++) {
                fields.appendRow();
                fields.setValue(t.meta.getName(c), "FIELDNAME");
                columns.add(Integer.valueOf(c));
            }
        }
        // The total width of the chosen fields is not checked. The real RFC_READ_TABLE raises
        // DATA_BUFFER_EXCEEDED when the fields do not fit in the 512 characters of a DATA line.
        int offset = 0;
        for (int i = 0; i < columns.size(); i++) {
            int c = columns.get(i).intValue();
            fields.setRow(i);
            fields.setValue(t.meta.getName(c), "FIELDNAME");
            fields.setValue(offset, "OFFSET");
            fields.setValue(t.meta.getLength(c), "LENGTH");
            fields.setValue(String.valueOf(letter(t.meta.getType(c))), "TYPE");
            fields.setValue(t.meta.getDescription(c), "FIELDTEXT");
            offset += t.meta.getLength(c);
        }
        List<String[]> rows = where(t, text.toString());
        int skips = in.getInt("ROWSKIPS"), count = in.getInt("ROWCOUNT");
        for (int r = skips; r < rows.size() && (count <= 0 || r < skips + count); r++) {
            StringBuilder line = new StringBuilder();
            for (Integer c : columns) line.append(pad(rows.get(r)[c.intValue()], t.meta.getLength(c.intValue())));
            data.appendRow();
            data.setValue(line.toString(), "WA");
        }
    }

    /** RFC_FUNCTION_SEARCH: the function modules whose name matches FUNCNAME and group GROUPNAME (when given). */
    private void functionSearch(JCO.ParameterList in, JCO.Table out) {
        String group = in.getString("GROUPNAME").trim();
        for (Map.Entry<String, Object[]> f : functions.entrySet()) {
            Object[] v = f.getValue();
            if (!matches(f.getKey(), in.getString("FUNCNAME")) || group.length() > 0 && !matches((String) v[0], group)) continue;
            out.appendRow();
            out.setValue(f.getKey(), "FUNCNAME");
            out.setValue((String) v[0], "GROUPNAME");
            out.setValue((String) v[1], "STEXT");
        }
    }

    /** Z_M2S_TABLELIST: the tables whose class is a LOW of ZT_CLA and whose name matches a LOW of F_NAME. */
    private void tableList(JCO.ParameterList tabs) {
        JCO.Table classes = tabs.getTable("ZT_CLA"), names = tabs.getTable("F_NAME"), out = tabs.getTable("OUTTAB");
        for (Table t : tables.values()) {
            boolean classOk = false, nameOk = false;
            for (int i = 0; i < classes.getNumRows(); i++) {
                classes.setRow(i);
                classOk |= classes.getString("LOW").trim().equals(t.tabClass);
            }
            for (int i = 0; i < names.getNumRows(); i++) {
                names.setRow(i);
                nameOk |= matches(t.name, names.getString("LOW"));
            }
            if (!classOk || !nameOk) continue;
            out.appendRow();
            out.setValue(t.name, "TABNAME");
            out.setValue(t.tabClass, "TABCLASS");
            out.setValue(t.text, "DDTEXT");
        }
    }

    /** Z_M2S_RFC_INTERFACE: SELECT COLUMN_SYNTAX FROM DBTAB_SYNTAX (tables [AS alias] joined by [INNER] JOIN ... ON)
     * WHERE ... ORDER BY ..., at most LINES rows; each RETURN line holds the columns at their lengths, and the
     * SELECTFIELD rows (TABNAME, LFIELDNAME) get their type and lengths. STATUS S, or E with the reason in MSG. */
    private void select(JCO.ParameterList in, JCO.ParameterList out, JCO.ParameterList tabs) {
        try {
            if (in.getString("GROUP_BY_SYNTAX").trim().length() > 0 || in.getString("HAVING_SYNTAX").trim().length() > 0)
                throw new IllegalArgumentException("GROUP BY and HAVING are not supported by this system");
            final Map<String, Table> from = new LinkedHashMap<String, Table>();
            List<Map<String, String>> rows = join(Condition.tokens(in.getString("DBTAB_SYNTAX")), from);
            final Predicate<Condition.Row> where = Condition.parse(in.getString("WHERE_SYNTAX"));
            List<Map<String, String>> found = new ArrayList<Map<String, String>>();
            for (final Map<String, String> row : rows)
                if (where.test(field -> value(row, field))) found.add(row);
            order(found, Condition.tokens(in.getString("ORDER_BY_SYNTAX")));
            List<String> columns = new ArrayList<String>();
            for (String c : Condition.tokens(in.getString("COLUMN_SYNTAX")))
                if (!c.equals(",")) columns.add(c.toUpperCase());
            if (columns.isEmpty()) throw new IllegalArgumentException("No column to select");
            JCO.Table fields = tabs.getTable("SELECTFIELD"), lines = tabs.getTable("RETURN");
            for (int i = 0; i < fields.getNumRows(); i++) {
                fields.setRow(i);
                Object[] f = field(from, fields.getString("TABNAME").trim() + "~" + fields.getString("LFIELDNAME").trim());
                Table t = (Table) f[0];
                int c = ((Integer) f[1]).intValue();
                fields.setValue(String.valueOf(letter(t.meta.getType(c))), "INTTYPE");
                fields.setValue(t.meta.getLength(c), "INTLEN");
                fields.setValue(t.meta.getDecimals(c), "DECIMALS");
                fields.setValue(t.meta.getLength(c), "OUTPUTLEN");
            }
            int max = in.getInt("LINES");
            for (int r = 0; r < found.size() && (max <= 0 || r < max); r++) {
                StringBuilder line = new StringBuilder();
                for (String c : columns) {
                    Object[] f = field(from, c);
                    line.append(pad(value(found.get(r), c), ((Table) f[0]).meta.getLength(((Integer) f[1]).intValue())));
                }
                lines.appendRow();
                lines.setValue(line.toString(), "LINE");
            }
            out.setValue("S", "STATUS");
        } catch (IllegalArgumentException e) {
            out.setValue("E", "STATUS");
            out.setValue(e.getMessage(), "MSG");
        }
    }

    /** The joined rows of the FROM clause, keyed ALIAS~FIELD; from gets alias to table. */
    private List<Map<String, String>> join(List<String> tokens, Map<String, Table> from) {
        List<Map<String, String>> rows = null;
        int i = 0;
        while (i < tokens.size()) {
            if (rows != null) {
                if (tokens.get(i).equalsIgnoreCase("INNER")) i++;
                if (i >= tokens.size() || !tokens.get(i++).equalsIgnoreCase("JOIN")) throw new IllegalArgumentException("Only INNER JOIN is supported");
            }
            if (i >= tokens.size()) throw new IllegalArgumentException("Table name missing in " + tokens);
            Table t = tables.get(tokens.get(i).toUpperCase());
            if (t == null) throw new IllegalArgumentException("Table " + tokens.get(i) + " is not available");
            String alias = t.name;
            if (++i + 1 < tokens.size() && tokens.get(i).equalsIgnoreCase("AS")) {
                alias = tokens.get(i + 1).toUpperCase();
                i += 2;
            }
            from.put(alias, t);
            int end = i;
            if (rows != null) {
                if (i >= tokens.size() || !tokens.get(i).equalsIgnoreCase("ON")) throw new IllegalArgumentException("ON missing after " + alias);
                end = ++i;
                while (end < tokens.size() && !tokens.get(end).equalsIgnoreCase("JOIN") && !tokens.get(end).equalsIgnoreCase("INNER")) end++;
            }
            Predicate<Condition.Row> on = Condition.parse(tokens.subList(i, end));
            List<Map<String, String>> joined = new ArrayList<Map<String, String>>();
            for (Map<String, String> left : rows == null ? Collections.<Map<String, String>>singletonList(new LinkedHashMap<String, String>()) : rows) {
                for (String[] values : t.rows) {
                    final Map<String, String> row = new LinkedHashMap<String, String>(left);
                    for (int c = 0; c < values.length; c++) row.put(alias + "~" + t.meta.getName(c), values[c]);
                    if (on.test(field -> value(row, field))) joined.add(row);
                }
            }
            rows = joined;
            i = end;
        }
        if (rows == null) throw new IllegalArgumentException("No table to select from");
        return rows;
    }

    /** A row's value of ALIAS~FIELD, or of FIELD when one table of the join has it. */
    private static String value(Map<String, String> row, String field) {
        String key = field.toUpperCase();
        if (row.containsKey(key)) return row.get(key);
        String found = null;
        for (Map.Entry<String, String> e : row.entrySet()) {
            if (!e.getKey().endsWith("~" + key)) continue;
            if (found != null) throw new IllegalArgumentException("Field " + field + " is ambiguous");
            found = e.getValue();
        }
        if (found == null) throw new IllegalArgumentException("Unknown field " + field);
        return found;
    }

    /** The table and field index of ALIAS~FIELD (or a table's name for its alias), or of a FIELD of one table. */
    private static Object[] field(Map<String, Table> from, String name) {
        int at = name.indexOf('~');
        for (Map.Entry<String, Table> e : from.entrySet()) {
            Table t = e.getValue();
            if (at >= 0 && !name.substring(0, at).equalsIgnoreCase(e.getKey()) && !name.substring(0, at).equalsIgnoreCase(t.name)) continue;
            int c = t.field(name.substring(at + 1).toUpperCase());
            if (c >= 0) return new Object[] { t, Integer.valueOf(c) };
        }
        throw new IllegalArgumentException("Unknown field " + name);
    }

    /** Sorts by the fields of ORDER BY, each ASCENDING (default) or DESCENDING. */
    private static void order(List<Map<String, String>> rows, List<String> tokens) {
        final List<String> keys = new ArrayList<String>();
        final List<Boolean> down = new ArrayList<Boolean>();
        for (String t : tokens) {
            if (t.equals(",")) continue;
            if (t.equalsIgnoreCase("DESCENDING") || t.equalsIgnoreCase("ASCENDING")) {
                if (!keys.isEmpty()) down.set(down.size() - 1, Boolean.valueOf(t.equalsIgnoreCase("DESCENDING")));
                continue;
            }
            keys.add(t);
            down.add(Boolean.FALSE);
        }
        rows.sort((a, b) -> {
            for (int k = 0; k < keys.size(); k++) {
                int c = Condition.compare(value(a, keys.get(k)), value(b, keys.get(k)));
                if (c != 0) return down.get(k).booleanValue() ? -c : c;
            }
            return 0;
        });
    }

    /** Z_SAMPLE_CUSTOMER_ORDERS: the customer's name and the sales orders (VBAK) created on or after ERDAT_FROM
     * (all when empty), their count and net value total; an unknown customer raises CUSTOMER_NOT_FOUND. */
    private void customerOrders(JCO.ParameterList in, JCO.ParameterList out, JCO.Table orders) {
        String kunnr = in.getString("KUNNR").trim();
        if (kunnr.matches("[0-9]{1,9}")) kunnr = String.format("%010d", Long.valueOf(kunnr));
        String name = null;
        for (String[] row : tables.get("KNA1").rows)
            if (row[0].equals(kunnr)) name = row[1];
        if (name == null) throw new JCO.AbapException("CUSTOMER_NOT_FOUND", "Customer " + kunnr + " does not exist");
        String fromDate = in.getString("ERDAT_FROM").trim();
        Table vbak = tables.get("VBAK");
        int vbeln = vbak.field("VBELN"), erdat = vbak.field("ERDAT"), customer = vbak.field("KUNNR"), netwr = vbak.field("NETWR");
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        int count = 0;
        for (String[] row : vbak.rows) {
            if (!row[customer].equals(kunnr) || row[erdat].compareTo(fromDate) < 0) continue;
            orders.appendRow();
            orders.setValue(row[vbeln], "VBELN");
            orders.setValue(row[erdat], "ERDAT");
            orders.setValue(new BigDecimal(row[netwr]), "NETWR");
            orders.setValue(row[vbak.field("WAERK")], "WAERK");
            total = total.add(new BigDecimal(row[netwr]));
            count++;
        }
        out.setValue(name, "NAME1");
        out.setValue(count, "ORDER_COUNT");
        out.setValue(total, "NETWR_TOTAL");
    }

    /** The gateway: java stubs.sap.SapSystem [sysnr] listens on 127.0.0.1:33<sysnr> (default 00) until stopped. */
    public static void main(String[] args) throws IOException {
        int sysnr = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ServerSocket gateway = new ServerSocket(3300 + sysnr, 50, InetAddress.getLoopbackAddress());
        System.out.println("SAP gateway stand-in on " + gateway.getLocalSocketAddress());
        while (true) gateway.accept().close();
    }
}
