/* Stand-in for the application modules deployed in a TmaxSoft ProFrame installation (not available here): the
 * DBIO modules and online services that the ProFrame stand-in (com.tmax.proframe.*, com.tmaxsoft.proframe.*)
 * lists and runs, on the sample accounts and transactions of stubs/proframe/bank.txt. */
package stubs.proframe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import com.tmax.proframe.engine.ServiceRequest;
import com.tmax.proframe.engine.ServiceResponse;
import com.tmax.proframe.interaction.rd.InParam;
import com.tmax.proframe.interaction.rd.MetaInfo;
import com.tmaxsoft.proframe.resourcemodels.Map;
import com.tmaxsoft.proframe.resourcemodels.MapType;
import com.tmaxsoft.proframe.resourcemodels.Message;
import com.tmaxsoft.proframe.resourcemodels.MessageType;

/**
 * DBIO modules (field types 1 string, 2 integer): ACCOUNT_LIST (CUST_NO, STATUS: the customer's accounts of
 * that status, all when empty) and TRX_LIST (ACCT_NO, FROM_DATE: the account's transactions from that date).
 * Services, each with the input map and output map of its transaction code (messages <code>In</code> and
 * <code>Out</code>): PACC0100 (custNo; function code 01 all accounts, 02 open ones) and PTRX0200 (acctNo,
 * period.from, period.to; function code 01 all transactions, 02 deposits, 03 withdrawals).
 */
public class SampleModules {

    private static final SampleModules INSTANCE = new SampleModules();

    /** account number, customer, name, balance, status; transactions: account number, date, type, amount */
    private final List<String[]> accounts = new ArrayList<String[]>(), trx = new ArrayList<String[]>();
    private final java.util.Map<String, MetaInfo[][]> dbio = new LinkedHashMap<String, MetaInfo[][]>();
    private final java.util.Map<String, Message> messages = new HashMap<String, Message>();
    private final java.util.Map<String, List<String>> services = new LinkedHashMap<String, List<String>>();

    public static SampleModules get() {
        return INSTANCE;
    }

    SampleModules() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                SampleModules.class.getResourceAsStream("/stubs/proframe/bank.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null;) {
                String[] v = line.split("\\|");
                if (v[0].equals("account")) accounts.add(Arrays.copyOfRange(v, 1, v.length));
                else if (v[0].equals("trx")) trx.add(Arrays.copyOfRange(v, 1, v.length));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        dbio.put("ACCOUNT_LIST", new MetaInfo[][] { { new MetaInfo("CUST_NO", 1, 10), new MetaInfo("STATUS", 1, 6) },
                { new MetaInfo("ACCT_NO", 1, 20), new MetaInfo("ACCT_NAME", 1, 30), new MetaInfo("BALANCE", 2, 15) } });
        dbio.put("TRX_LIST", new MetaInfo[][] { { new MetaInfo("ACCT_NO", 1, 20), new MetaInfo("FROM_DATE", 1, 8) },
                { new MetaInfo("TX_DATE", 1, 8), new MetaInfo("TX_TYPE", 1, 1), new MetaInfo("AMOUNT", 2, 15) } });
        message("PACC0100In", data("custNo", "String", "10", "<I>customer number"));
        message("PACC0100Out", data("acctNo", "String", "20", "<O>account number"), data("acctName", "String", "30", "<O>account name"),
                data("balance", "Number", "15", "<O>balance"), data("status", "String", "6", null));
        message("PeriodIn", data("from", "String", "8", "<I>from date (yyyyMMdd)"), data("to", "String", "8", "<I>to date (yyyyMMdd)"));
        message("PTRX0200In", data("acctNo", "String", "20", "<I>account number"), new MessageType.Include("PeriodIn", "period"));
        message("PTRX0200Out", data("txDate", "String", "8", "<O>date"), data("txType", "String", "1", "<O>D deposit, W withdrawal"),
                data("amount", "Number", "15", "<O>amount"));
        services.put("PACC0100", Arrays.asList("01", "02"));
        services.put("PTRX0200", Arrays.asList("01", "02", "03"));
    }

    private static MessageType.Data data(String name, String type, String length, String comment) {
        return new MessageType.Data(name, type, length, comment);
    }

    private void message(String name, Object... items) {
        Message m = new Message();
        m.getDataOrIncludeOrNested().addAll(Arrays.asList(items));
        messages.put(name, m);
    }

    public String[] getDBIONames() {
        return dbio.keySet().toArray(new String[0]);
    }

    /** The input (0) or output (1) fields of a DBIO module, or null when none of that name is deployed. */
    public MetaInfo[] getDBIOFields(String name, int kind) {
        MetaInfo[][] m = name == null ? null : dbio.get(name);
        return m == null ? null : m[kind];
    }

    /** Runs a DBIO module: rows of output column to value. */
    public List executeDBIO(String name, InParam[] params) throws Exception {
        if (getDBIOFields(name, 0) == null) throw new Exception("DBIO module " + name + " is not deployed");
        List<java.util.Map<String, Object>> rows = new ArrayList<java.util.Map<String, Object>>();
        String key = params[0].getValue(), filter = params[1].getValue() == null ? "" : params[1].getValue();
        if (name.equals("ACCOUNT_LIST")) {
            for (String[] a : accounts) {
                if (!a[1].equals(key) || filter.length() > 0 && !a[4].equals(filter)) continue;
                rows.add(row("ACCT_NO", a[0], "ACCT_NAME", a[2], "BALANCE", Long.valueOf(a[3])));
            }
        } else {
            for (String[] t : trx) {
                if (!t[0].equals(key) || t[1].compareTo(filter) < 0) continue;
                rows.add(row("TX_DATE", t[1], "TX_TYPE", t[2], "AMOUNT", Long.valueOf(t[3])));
            }
        }
        return rows;
    }

    private static java.util.Map<String, Object> row(Object... pairs) {
        java.util.Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) row.put((String) pairs[i], pairs[i + 1]);
        return row;
    }

    public List getServiceList() {
        return new ArrayList<String>(services.keySet());
    }

    public List getFunctionCodeList(String txCode) {
        List<String> codes = txCode == null ? null : services.get(txCode);
        return codes == null ? new ArrayList<String>() : new ArrayList<String>(codes);
    }

    /** The name of a service's map (its transaction code), or null when the service is not deployed. */
    public String getMapName(String txCode) {
        return txCode != null && services.containsKey(txCode) ? txCode : null;
    }

    public Map getMap(String name) {
        if (getMapName(name) == null) return null;
        Map map = new Map();
        map.inputs = new MapType.Input[] { new MapType.Input(name + "In") };
        map.outputs = new MapType.Output[] { new MapType.Output(name + "Out") };
        return map;
    }

    public Message getMessage(String ref) {
        return messages.get(ref);
    }

    /** Runs the service of the request's transaction and function code on the request's input fields. */
    public ServiceResponse call(ServiceRequest req) throws Exception {
        String tx = req.getSystemHeader().getPfmTxCode(), fn = req.getSystemHeader().getPfmFnCd();
        if (getMapName(tx) == null) throw new Exception("ProFrame service " + tx + " is not deployed");
        if (fn == null || fn.equals("")) fn = "01";
        if (!services.get(tx).contains(fn)) throw new Exception("ProFrame service " + tx + " has no function code " + fn);
        ServiceResponse res = new ServiceResponse();
        if (tx.equals("PACC0100")) {
            for (String[] a : accounts) {
                if (!a[1].equals(req.get("custNo")) || fn.equals("02") && !a[4].equals("OPEN")) continue;
                res.add("acctNo", a[0]);
                res.add("acctName", a[2]);
                res.add("balance", a[3]);
            }
        } else {
            String from = value(req, "period.from"), to = value(req, "period.to");
            String type = fn.equals("02") ? "D" : fn.equals("03") ? "W" : "";
            for (String[] t : trx) {
                if (!t[0].equals(req.get("acctNo")) || t[1].compareTo(from) < 0 || to.length() > 0 && t[1].compareTo(to) > 0
                        || type.length() > 0 && !t[2].equals(type)) continue;
                res.add("txDate", t[1]);
                res.add("txType", t[2]);
                res.add("amount", t[3]);
            }
        }
        return res;
    }

    private static String value(ServiceRequest req, String name) {
        return req.get(name) == null ? "" : req.get(name);
    }
}
