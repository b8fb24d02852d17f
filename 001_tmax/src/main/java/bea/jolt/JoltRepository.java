/*
 * Repository stub: lookups return null, flushes report true and cache calls do nothing, so callers
 * always get no definition.
 */
package bea.jolt;

import java.util.Enumeration;

/**
 * Stub of the Jolt Repository; it holds no definitions.
 */

public class JoltRepository {

    /**
     * Package-private, so only code in bea.jolt can create one.
     */
    JoltRepository() {
    }

    void done() {
    }

    public void setCache(Enumeration enumeration) {
    }

    public void shareCache(JoltRepository repository) {
    }

    public JoltDefinition getDefinition(String aDefinitionName, String aDefinitionType) throws DefinitionException {
        return null;
    }

    public boolean flushDefinition(String aDefinitionName, String aDefinitionType) {
        return true;
    }
}
