/* Part of the EJB container stand-in (stubs.ejb.EjbContainer; an EJB container can't be had here): the deployed
 * sample session bean, whose business methods answer from its sample employees. */
package stubs.ejb;

import java.util.ArrayList;
import java.util.List;

public class EmpService {

    /** empno, name, deptno, salary */
    private static final Object[][] EMPLOYEES = {
            { 7369, "SMITH", 20, 800.0 }, { 7499, "ALLEN", 30, 1600.0 }, { 7566, "JONES", 20, 2975.0 },
            { 7698, "BLAKE", 30, 2850.0 }, { 7782, "CLARK", 10, 2450.0 }, { 7839, "KING", 10, 5000.0 } };

    /** The names of a department's employees earning at least minSalary, by employee number. */
    public String[] getNames(int deptno, double minSalary) {
        List<String> names = new ArrayList<String>();
        for (Object[] e : EMPLOYEES)
            if (((Integer) e[2]).intValue() == deptno && ((Double) e[3]).doubleValue() >= minSalary) names.add((String) e[1]);
        return names.toArray(new String[0]);
    }

    /** The salaries of a department added up. */
    public double getTotalSalary(int deptno) {
        double total = 0;
        for (Object[] e : EMPLOYEES)
            if (((Integer) e[2]).intValue() == deptno) total += ((Double) e[3]).doubleValue();
        return total;
    }
}
