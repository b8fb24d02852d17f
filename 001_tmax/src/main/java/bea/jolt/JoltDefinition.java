/*
 * Holds only a service name and type name set by the two-argument constructor. Every other
 * accessor returns a fixed value such as zero, 7, null or an empty enumeration, and the property
 * and parameter mutators store nothing.
 */
package bea.jolt;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Jolt Definitions define the services (and their messages), classes, and arrays that can be
 * invoked or accessed through a repository.
 */

public class JoltDefinition {
    private String serviceName; 
    private String typeName; 

    public JoltDefinition(String serviceName, String type)

    {
        this.serviceName = serviceName;
        this.typeName = type;
    }

    /**
     * Takes a name but assigns no field, so getName and getTypeName return null for a definition
     * built this way.
     */
    public JoltDefinition(String name) throws DefinitionException 
    {
    }

    public String getName() 
    {
        return serviceName;
    }
   
    public int getVersion() 
    {
        return 0;
    }

    public String getTypeName() 
    {
        return typeName;
    }   

    public int getType() 
    {
        return 7;
    }


    public int numParams()
    {
        return 0;
    }

    /**
     * Builds a new empty Vector on each call, so iterating the parameters yields nothing.
     */
    public Enumeration getParams() 
    {
        Vector v= new Vector();
        return v.elements();
    }
   
    public JoltParam getParam(String paramName) throws NoSuchFieldError 
    {
        return null;
    }
 
    public String getProperty(String key)
    {
        return null;
    }

    public void putProperty(String key, String property)
    {
    }

    public Enumeration getKeys()
    {
        Vector v = new Vector();
        return v.elements();
    }

    public JoltParam addParam(String name, JoltParam parent, JoltParam prevSibling) 
    {
        return null;
    }
}
