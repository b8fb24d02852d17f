package m2soft.rdsystem.server;

import java.lang.reflect.Method;
import java.util.List;

import javax.naming.InitialContext;

import m2soft.rdsystem.server.core.ejb.EJBMiddleWare;
import m2soft.rdsystem.server.master.manager.EjbManager;

/**
 * The master's view of the EJBs the server reaches (the JNDI context the agent's EJB opcodes
 * 116-118 read, through the same EJBMiddleWare): the bound names, a bean's methods as
 * rdMethodName|returnType|methodName (rdMethodName the signature the agent calls it by), and a
 * method's parameters as the agent lists them (name|type|length|1|1).
 */
public class EjbManagerImpl implements EjbManager {

	static EJBMiddleWare middleWare() throws Exception {
		return new EJBMiddleWare(new InitialContext(), null, false);
	}

	public String[] getEJBList() throws Exception {
		List names = middleWare().names();
		return (String[]) names.toArray(new String[names.size()]);
	}

	public String[] getEJBMethod(String jndiName) throws Exception {
		List methods = middleWare().methods(jndiName);
		String[] ret = new String[methods.size()];
		for (int i = 0; i < ret.length; i++) {
			Method m = (Method) methods.get(i);
			ret[i] = EJBMiddleWare.signature(m) + "|" + m.getReturnType().getCanonicalName() + "|" + m.getName();
		}
		return ret;
	}

	public String[] getEJBMethodParamInfo(String jndiName, String methodName, String rdMethodName) throws Exception {
		return middleWare().paramInfo(jndiName, methodName, rdMethodName);
	}
}
