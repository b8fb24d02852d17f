/*
 * Parameter description whose getters all return fixed values: a null name, zero for id, access
 * type, type and length, not mandatory, and a maximum occurrence of one.
 */
package bea.jolt;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Jolt Param represents one object in recursive objects definition.
 */

public class JoltParam {

    public JoltParam() {
    }

    public String getName()
    {
        return null;
    }

    public int getID()
    {
        return 0;
    }

    public int accessType()
    {
        return 0;
    }

    public int getType()
    {
        return 0;
    }

    public boolean isMandatory()
    {
        return false;
    }

    public int getMaxOccurrence()
    {
        return 1;
    }

    public int getMaxLength()
    {
        return 0;
    }

    public String getProperty(String key)
    {
        return null;
    }

    /**
     * A new empty Vector is built per call, so the enumeration has no elements.
     */
    public Enumeration getKeys()
    {
        Vector v = new Vector();
        return v.elements();
    }

    /**
     * Accepts a property but keeps nothing, so getProperty still returns null.
     */
    public void addProperty(String key, String property)
        throws NumberFormatException, DefinitionException
    {
    }
      
}
