package m2soft.rdsystem.server.master.event;

/**
 * A call on the other side of the master link: the method (the command string), its parameter
 * types and arguments, and the object to call it on, named by its interface's simple name
 * (a manager such as "ScheduleManager", or a listener such as "UserStatusListener"); null names
 * the server's MasterManager itself.
 */
public class InvokeSyncCommand extends SyncCommand {

	static final long serialVersionUID = 1L;

	String target;
	Class[] parameterTypes;
	Object[] args;

	public InvokeSyncCommand(String target, String method, Class[] parameterTypes, Object[] args) {
		super(method);
		this.target = target;
		this.parameterTypes = parameterTypes == null ? new Class[0] : parameterTypes;
		this.args = args == null ? new Object[0] : args;
	}

	public String getTarget() {
		return target;
	}

	public Class[] getParameterTypes() {
		return parameterTypes;
	}

	public Object[] getArgs() {
		return args;
	}
}
