/*
 * Reads a properties file from a filesystem path into a Properties object, using either the
 * standard Properties format or INISAFENetFormProperties with a caller-given separator. The lookup
 * and name-listing methods reopen and reparse the file on every call, so the class holds no state
 * and each call sees the file's current content.
 */
package com.lordara.inisafenet.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class PropertyReader
{
	public PropertyReader()
	{
	}

	/**
	 * Returns an INISAFENetFormProperties, which must be a Properties subclass, parsed with sep;
	 * an open or read failure propagates as IOException after the finally block runs.
	 */
	public Properties loadProperty(String path, String sep)
		throws IOException
	{
		File file = null;
		INISAFENetFormProperties prop = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;

		try
		{
			file = new File(path);
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			prop = new INISAFENetFormProperties();

			prop.load(bis, sep);
		}
		finally
		{
			// Each close has its own empty catch, so a stream still null after an early failure is
			// passed over without hiding the exception already in flight.
			try { bis.close(); } catch (Exception e2) { }
			try { fis.close(); } catch (Exception e3) { }
		}

		return prop;
	}

	public Properties loadProperty(String path)
		throws IOException
	{
		Properties props = null;
		File file = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;

		try
		{
			file = new File(path);
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			props	= new Properties();
			props.load(bis);
		}
		finally
		{
			try { bis.close(); } catch (Exception e2) { }
			try { fis.close(); } catch (Exception e3) { }
		}
		return props;
	}

	public String getProperty(String path, String key)
		throws IOException
	{
		Properties props = null;
		props = this.loadProperty(path);
		return props.getProperty(key);
	}

	/**
	 * The default is returned only when the key is absent; a key present with an empty value
	 * returns the empty string.
	 */
	public String getProperty(String path, String key, String defaultValue)
		throws Exception
	{
		String str = null;
		str = this.getProperty(path, key);
		if( str == null )
		{
			return defaultValue;
		}

		return str;
	}

	public Enumeration propertyNames(String path)
		throws IOException
	{
		Properties props = null;
		props = this.loadProperty(path);
		return props.propertyNames();
	}

	/**
	 * Prints the properties loaded from args[0]; with no argument the index exception is caught
	 * and printed.
	 */
	public static void main(String[] args)
	{
		PropertyReader pr = null;
		Properties props = null;

		try
		{
			pr = new PropertyReader();
			props = pr.loadProperty(args[0]);

			System.out.println(props.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
