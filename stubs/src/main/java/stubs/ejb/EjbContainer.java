/* Stand-in for an EJB container (not available here) as the report server reaches it through JNDI: it deploys
 * the sample bean's home ("EmpHome": create() gives an EmpService bean) in a naming service. The server's
 * jndi.properties names this class as the initial context factory, its naming service holding the home; under
 * jetty:run, whose own JNDI the server reads there, WEB-INF/jetty-env.xml deploys the home in Jetty's. */
package stubs.ejb;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class EjbContainer implements InitialContextFactory {

    /** The container's naming service: one flat name space per JVM. */
    private static final Map<String, Object> NAMES = new ConcurrentHashMap<String, Object>();

    static {
        try {
            deploy(new Naming(null));
        } catch (NamingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Binds the homes of the deployed beans in the context. */
    public static void deploy(Context context) throws NamingException {
        context.rebind("EmpHome", new EmpHome());
    }

    public Context getInitialContext(Hashtable<?, ?> environment) {
        // The environment is kept in the context, but no lookup or bind reads it, so settings such
        // as a provider URL or credentials change nothing; every context returned here shares the
        // one static map.
        return new Naming(environment);
    }

    /** The context: names bound, looked up, listed and unbound; no subcontexts or links. */
    static class Naming implements Context {
        private final Hashtable<Object, Object> env = new Hashtable<Object, Object>();

        Naming(Hashtable<?, ?> environment) {
            if (environment != null) env.putAll(environment);
        }

        public Object lookup(String name) throws NamingException {
            if (name.length() == 0) return this;
            // The whole string is one map key. A name such as "a/b" is not split into components
            // and resolved step by step, as JNDI contexts do; it simply misses unless that exact
            // string was bound.
            Object o = NAMES.get(name);
            if (o == null) throw new NameNotFoundException(name + " is not bound");
            return o;
        }

        public void bind(String name, Object obj) throws NamingException {
            if (NAMES.putIfAbsent(name, obj) != null) throw new NameAlreadyBoundException(name + " is already bound");
        }

        public void rebind(String name, Object obj) {
            NAMES.put(name, obj);
        }

        public void unbind(String name) {
            NAMES.remove(name);
        }

        public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
            List<NameClassPair> list = new ArrayList<NameClassPair>();
            for (Map.Entry<String, Object> e : NAMES.entrySet()) list.add(new NameClassPair(e.getKey(), e.getValue().getClass().getName()));
            return enumeration(name, list);
        }

        public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
            List<Binding> list = new ArrayList<Binding>();
            for (Map.Entry<String, Object> e : NAMES.entrySet()) list.add(new Binding(e.getKey(), e.getValue()));
            return enumeration(name, list);
        }

        private <T> NamingEnumeration<T> enumeration(String name, List<T> list) throws NamingException {
            if (name.length() > 0) throw new NameNotFoundException(name + " is not a context");
            final Iterator<T> it = list.iterator();
            return new NamingEnumeration<T>() {
                public boolean hasMore() {
                    return it.hasNext();
                }

                public T next() throws NoSuchElementException {
                    return it.next();
                }

                public boolean hasMoreElements() {
                    return it.hasNext();
                }

                public T nextElement() {
                    return it.next();
                }

                public void close() {
                }
            };
        }

        public Object lookup(Name name) throws NamingException {
            return lookup(name.toString());
        }

        public void bind(Name name, Object obj) throws NamingException {
            bind(name.toString(), obj);
        }

        public void rebind(Name name, Object obj) {
            rebind(name.toString(), obj);
        }

        public void unbind(Name name) {
            unbind(name.toString());
        }

        public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
            return list(name.toString());
        }

        public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
            return listBindings(name.toString());
        }

        public void rename(Name oldName, Name newName) throws NamingException {
            rename(oldName.toString(), newName.toString());
        }

        public void rename(String oldName, String newName) throws NamingException {
            bind(newName, lookup(oldName));
            unbind(oldName);
        }

        public void destroySubcontext(Name name) throws NamingException {
            destroySubcontext(name.toString());
        }

        public void destroySubcontext(String name) throws NamingException {
            // This stub throws for every subcontext request, so no hierarchy can be built under
            // the flat name space.
            throw new OperationNotSupportedException("no subcontexts");
        }

        public Context createSubcontext(Name name) throws NamingException {
            return createSubcontext(name.toString());
        }

        public Context createSubcontext(String name) throws NamingException {
            throw new OperationNotSupportedException("no subcontexts");
        }

        public Object lookupLink(Name name) throws NamingException {
            return lookup(name);
        }

        public Object lookupLink(String name) throws NamingException {
            return lookup(name);
        }

        public NameParser getNameParser(Name name) {
            return getNameParser("");
        }

        public NameParser getNameParser(String name) {
            return new NameParser() {
                public Name parse(String n) throws NamingException {
                    return new CompositeName(n);
                }
            };
        }

        public Name composeName(Name name, Name prefix) throws NamingException {
            return ((Name) prefix.clone()).addAll(name);
        }

        public String composeName(String name, String prefix) throws NamingException {
            return composeName(new CompositeName(name), new CompositeName(prefix)).toString();
        }

        public Object addToEnvironment(String propName, Object propVal) {
            return env.put(propName, propVal);
        }

        public Object removeFromEnvironment(String propName) {
            return env.remove(propName);
        }

        public Hashtable<?, ?> getEnvironment() {
            return env;
        }

        /**
         * Closing does nothing and the context stays usable, since all state lives in the static
         * map rather than in this instance.
         */
        public void close() {
        }

        public String getNameInNamespace() {
            return "";
        }
    }
}
