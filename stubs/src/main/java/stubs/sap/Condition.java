/* Part of the stand-in SAP system (stubs.sap.SapSystem; an SAP system can't be had here): the WHERE and ON
 * conditions its function modules take, in Open SQL form. */
package stubs.sap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * A condition: comparisons (= EQ, <> NE, < LT, > GT, <= LE, >= GE, LIKE with % and _), NOT, AND, OR and
 * brackets; an operand is a field name (TABLE~FIELD in a join) or a literal ('text' or a number).
 */
final class Condition {

    /** The values of one row by field name; an unknown name throws IllegalArgumentException. */
    interface Row {
        String get(String field);
    }

    private final List<String> tokens;
    private int pos;

    private Condition(List<String> tokens) {
        this.tokens = tokens;
    }

    /** The condition of the text; a blank text holds for every row. */
    static Predicate<Row> parse(String text) {
        return parse(tokens(text));
    }

    static Predicate<Row> parse(List<String> tokens) {
        if (tokens.isEmpty()) return r -> true;
        Condition c = new Condition(tokens);
        Predicate<Row> p = c.or();
        if (c.pos < tokens.size()) throw new IllegalArgumentException("Unexpected " + tokens.get(c.pos) + " in the condition");
        return p;
    }

    /** Words, 'literals' (quotes kept) and the signs = <> < > <= >= ( ) , */
    static List<String> tokens(String text) {
        List<String> list = new ArrayList<String>();
        int i = 0, n = text == null ? 0 : text.length();
        while (i < n) {
            char c = text.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (c == '\'') {
                for (i++; i < n; i++) {
                    if (text.charAt(i) != '\'') continue;
                    if (i + 1 < n && text.charAt(i + 1) == '\'') i++;
                    else break;
                }
                i++;
            } else if ("<>".indexOf(c) != -1) {
                i += i + 1 < n && "=>".indexOf(text.charAt(i + 1)) != -1 ? 2 : 1;
            } else if ("=(),".indexOf(c) != -1) {
                i++;
            } else {
                while (i < n && !Character.isWhitespace(text.charAt(i)) && "'=<>(),".indexOf(text.charAt(i)) == -1) i++;
            }
            list.add(text.substring(start, Math.min(i, n)));
        }
        return list;
    }

    private String next() {
        if (pos >= tokens.size()) throw new IllegalArgumentException("Incomplete condition");
        return tokens.get(pos++);
    }

    private boolean accept(String word) {
        if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private Predicate<Row> or() {
        Predicate<Row> p = and();
        while (accept("OR")) p = p.or(and());
        return p;
    }

    private Predicate<Row> and() {
        Predicate<Row> p = factor();
        while (accept("AND")) p = p.and(factor());
        return p;
    }

    private Predicate<Row> factor() {
        if (accept("NOT")) return factor().negate();
        if (accept("(")) {
            Predicate<Row> p = or();
            if (!accept(")")) throw new IllegalArgumentException("Missing ) in the condition");
            return p;
        }
        final String left = next();
        boolean not = accept("NOT");
        final String op = next().toUpperCase();
        final String right = next();
        Predicate<Row> p;
        if (op.equals("LIKE")) {
            StringBuilder re = new StringBuilder();
            for (char c : literal(right).toCharArray())
                re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            final Pattern pattern = Pattern.compile(re.toString());
            p = r -> pattern.matcher(value(left, r)).matches();
        } else {
            final int[] wanted = compareResults(op);
            p = r -> {
                int c = compare(value(left, r), value(right, r));
                return wanted[Integer.signum(c) + 1] == 1;
            };
        }
        return not ? p.negate() : p;
    }

    /** For results less, equal, greater: 1 where the operator holds. */
    private static int[] compareResults(String op) {
        if (op.equals("=") || op.equals("EQ")) return new int[] { 0, 1, 0 };
        if (op.equals("<>") || op.equals("NE")) return new int[] { 1, 0, 1 };
        if (op.equals("<") || op.equals("LT")) return new int[] { 1, 0, 0 };
        if (op.equals(">") || op.equals("GT")) return new int[] { 0, 0, 1 };
        if (op.equals("<=") || op.equals("LE")) return new int[] { 1, 1, 0 };
        if (op.equals(">=") || op.equals("GE")) return new int[] { 0, 1, 1 };
        throw new IllegalArgumentException("Unknown operator " + op);
    }

    private static String literal(String token) {
        if (!token.startsWith("'")) throw new IllegalArgumentException("Expected a 'literal', not " + token);
        return token.substring(1, Math.max(1, token.length() - 1)).replace("''", "'");
    }

    private static String value(String operand, Row row) {
        if (operand.startsWith("'")) return literal(operand);
        if (isNumber(operand)) return operand;
        return row.get(operand.toUpperCase()).trim();
    }

    static boolean isNumber(String s) {
        return s.matches("-?[0-9]+(\\.[0-9]+)?");
    }

    /** Numbers by value, other text as text. */
    static int compare(String a, String b) {
        a = a.trim();
        b = b.trim();
        if (isNumber(a) && isNumber(b)) return new BigDecimal(a).compareTo(new BigDecimal(b));
        return a.compareTo(b);
    }
}
