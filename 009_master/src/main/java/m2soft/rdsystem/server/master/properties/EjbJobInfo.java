/*
 * Extends JobInfo, adding the EJB lookup name, two method names, a return type and the parameter
 * list; name and nextJob come from the parent.
 */
package m2soft.rdsystem.server.master.properties;


/**
 * A batch job that calls an EJB method with parameters.
 */
public class EjbJobInfo extends JobInfo {

	static final long serialVersionUID = 1L;

	String jndiName = "";
	String rdMethodName = "";
	String methodName = "";
	String returnType = "";
	/**
	 * Starts as an empty array, not null; getParam returns the held array itself, so writes to it
	 * change this job.
	 */
	String[] param = new String[0];

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	public String getRdMethodName() {
		return rdMethodName;
	}

	public void setRdMethodName(String rdMethodName) {
		this.rdMethodName = rdMethodName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public String[] getParam() {
		return param;
	}

	public void setParam(String[] param) {
		this.param = param;
	}
}
