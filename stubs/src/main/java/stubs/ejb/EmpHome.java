/* Part of the EJB container stand-in (stubs.ejb.EjbContainer; an EJB container can't be had here): the home of
 * the deployed sample bean, bound as "EmpHome". */
package stubs.ejb;

public class EmpHome {

    /** A new session bean. */
    public EmpService create() {
        return new EmpService();
    }
}
