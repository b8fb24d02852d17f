package m2soft.rdsystem.server.core.ejb;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;

import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.jdbc.RDDBAgent;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;

/**
 * EJB data source (opcodes 116-120, and UC's EJB logger): the beans bound in the JNDI context,
 * their public methods, and calls of those methods. An "rdmethod" is a method's signature,
 * name(type,type), as getEJBMethod lists it. A home object (one with a no-argument create())
 * is created first. A returned array or Collection gives one row per element (an Object[] element
 * is a row of fields); any other result is one value.
 */
public class EJBMiddleWare {

	private Context context;
	private RDOutputStreamWriter out;
	private boolean encoding;

	public EJBMiddleWare(Context context, RDOutputStreamWriter out, boolean encoding) {
		this.context = context;
		this.out = out;
		this.encoding = encoding;
	}

	/** The names bound in the context (116, and the master's EjbManager). */
	public List names() throws Exception {
		List names = new ArrayList();
		NamingEnumeration en = context.list("");
		while (en.hasMore()) {
			names.add(((NameClassPair) en.next()).getName());
		}
		return names;
	}

	/** (116) the names bound in the context. */
	public void getEJBList() throws Exception {
		List names = names();
		out.println(RDDBAgent.SUCCESS);
		out.println(names.size());
		for (int i = 0; i < names.size(); i++) out.println((String) names.get(i));
	}

	/** The public methods of a bean, but Object's and static ones (117, and the master's EjbManager). */
	public List methods(String ejbname) throws Exception {
		Method[] methods = getBean(ejbname).getClass().getMethods();
		List list = new ArrayList();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getDeclaringClass() == Object.class || Modifier.isStatic(methods[i].getModifiers())) continue;
			list.add(methods[i]);
		}
		return list;
	}

	/** (117) the public methods of a bean: name|signature. */
	public void getEJBMethod(String ejbname) throws Exception {
		List methods = methods(ejbname);
		List lines = new ArrayList();
		for (int i = 0; i < methods.size(); i++) {
			lines.add(((Method) methods.get(i)).getName() + "|" + signature((Method) methods.get(i)));
		}
		out.println(RDDBAgent.SUCCESS);
		out.println(lines.size());
		for (int i = 0; i < lines.size(); i++) out.println((String) lines.get(i));
	}

	/** The parameters of a method: name|type|length|1|1 (input, nullable) (118, and the master's EjbManager). */
	public String[] paramInfo(String ejbname, String method, String rdmethod) throws Exception {
		Class[] types = findMethod(getBean(ejbname), method, rdmethod).getParameterTypes();
		String[] lines = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			lines[i] = "arg" + i + "|" + sqlType(types[i]) + "|" + 255 + "|1|1";
		}
		return lines;
	}

	/** (118) the parameters of a method: name|type|length|1|1 (input, nullable). */
	public void getEJBMethodParamInfo(String ejbname, String method, String rdmethod) throws Exception {
		String[] lines = paramInfo(ejbname, method, rdmethod);
		out.println(RDDBAgent.SUCCESS);
		out.println(lines.length);
		for (int i = 0; i < lines.length; i++) {
			out.println(lines[i]);
		}
	}

	/** (119) the result column of a method: name|type|length. */
	public void getSelectEJBMethodInfo(String ejbname, String method, String rdmethod, String[] values) throws Exception {
		Method m = findMethod(getBean(ejbname), method, rdmethod);
		out.println(RDDBAgent.SUCCESS);
		out.println(1);
		out.println(m.getName() + "|" + sqlType(m.getReturnType()) + "|" + 255);
	}

	/** Calls a method with the values: its result (120, and the master's EJB batch jobs). */
	public Object call(String ejbname, String method, String rdmethod, String[] values) throws Exception {
		Object bean = getBean(ejbname);
		Method m = findMethod(bean, method, rdmethod);
		Class[] types = m.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			args[i] = convert(values != null && i < values.length ? values[i] : null, types[i]);
		}
		return m.invoke(bean, args);
	}

	/** (120) calls a method with the values and writes its result. */
	public void getEJBMethodFetch(String ejbname, String method, String rdmethod, String[] values) throws Exception {
		Object result = call(ejbname, method, rdmethod, values);
		out.println(RDDBAgent.SUCCESS);
		if (result instanceof Collection) result = ((Collection) result).toArray();
		if (result != null && result.getClass().isArray() && !(result instanceof Object[])) {
			Object[] boxed = new Object[Array.getLength(result)];
			for (int i = 0; i < boxed.length; i++) boxed[i] = Array.get(result, i);
			result = boxed;
		}
		if (result instanceof Object[]) {
			Object[] rows = (Object[]) result;
			for (int i = 0; i < rows.length; i++) {
				Object[] fields = rows[i] instanceof Object[] ? (Object[]) rows[i] : new Object[] { rows[i] };
				for (int j = 0; j < fields.length; j++) {
					if (fields[j] != null) out.print(escape(String.valueOf(fields[j])));
					out.print("|");
				}
			}
			out.println("");
		} else {
			out.println(result == null ? "" : String.valueOf(result));
		}
	}

	private Object getBean(String ejbname) throws Exception {
		Object obj = context.lookup(ejbname);
		try {
			Method create = obj.getClass().getMethod("create", new Class[0]);
			return create.invoke(obj, new Object[0]);
		} catch (NoSuchMethodException e) {
			return obj;
		}
	}

	private Method findMethod(Object bean, String method, String rdmethod) throws Exception {
		Method[] methods = bean.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (rdmethod != null && !rdmethod.equals("")) {
				if (signature(methods[i]).equals(rdmethod)) return methods[i];
			} else if (methods[i].getName().equals(method)) {
				return methods[i];
			}
		}
		throw new NoSuchMethodException(method + " (" + rdmethod + ")");
	}

	public static String signature(Method m) {
		StringBuffer buf = new StringBuffer(m.getName()).append('(');
		Class[] types = m.getParameterTypes();
		for (int i = 0; i < types.length; i++) {
			if (i > 0) buf.append(',');
			buf.append(types[i].getName());
		}
		return buf.append(')').toString();
	}

	static int sqlType(Class c) {
		if (c == int.class || c == Integer.class || c == short.class || c == Short.class) return Types.INTEGER;
		if (c == long.class || c == Long.class) return Types.BIGINT;
		if (c == double.class || c == Double.class) return Types.DOUBLE;
		if (c == float.class || c == Float.class) return Types.FLOAT;
		if (java.util.Date.class.isAssignableFrom(c)) return Types.TIMESTAMP;
		if (c == byte[].class) return Types.LONGVARBINARY;
		return Types.VARCHAR;
	}

	private Object convert(String value, Class c) throws Exception {
		if (value != null && encoding) value = RDUtil.toHangleDecode(value);
		if (c == String.class || c == Object.class) return value;
		if (value == null || value.equals("")) return c.isPrimitive() ? convert("0", c) : null;
		if (c == int.class || c == Integer.class) return Integer.valueOf(value);
		if (c == short.class || c == Short.class) return Short.valueOf(value);
		if (c == long.class || c == Long.class) return Long.valueOf(value);
		if (c == double.class || c == Double.class) return Double.valueOf(value);
		if (c == float.class || c == Float.class) return Float.valueOf(value);
		if (c == boolean.class || c == Boolean.class) return Boolean.valueOf(value);
		throw new Exception("Not supported parameter type " + c.getName());
	}

	private static String escape(String value) {
		return RDUtil.replace(RDUtil.replace(value, "`", "``"), "|", "`|");
	}

}
