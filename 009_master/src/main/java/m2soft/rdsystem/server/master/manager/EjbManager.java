package m2soft.rdsystem.server.master.manager;

/**
 * The EJBs the server reaches for EJB batch jobs. Methods are "rdMethodName|returnType|methodName".
 */
public interface EjbManager {
	public String[] getEJBList() throws Exception;
	public String[] getEJBMethod(String jndiName) throws Exception;
	public String[] getEJBMethodParamInfo(String jndiName, String methodName, String rdMethodName) throws Exception;
}
