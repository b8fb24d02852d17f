/*
 * Holds one shared instance that loads the message properties for a language and picks fonts for
 * the manager UI. setLanguage or setLanguageMsg must run first: they set the language, the charset
 * used to re-decode values and the properties file. Until then getString returns the key, getInt
 * returns 0 and getFont(size, style) throws NullPointerException on the null language. Message
 * files are read from the server master resources path and icons from the manager images path,
 * while getCurTimeStr formats a time without brackets or name.
 */
package m2soft.rdsystem.manager4.resources;

import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Properties;

import javax.swing.ImageIcon;

public class ResourceMessages 
{
	public static boolean debug = false;

	private String prop_messagepath ;

	private Properties p = null;
	private String language = null;
	private String encode = null;

	static final String KOREAN = "korean";
	static final String JAPANESE = "japanese";
	static final String CHINESE = "chinese";
	static final String ENGLISH = "english";

	private static ResourceMessages instance = null;
	private Font font;

	int type = 0;
	
	/**
	 * Cached Class object used as the lock when the shared instance is first created.
	 */
	static Class resourceMessagesClass;

	// private constructor

	private ResourceMessages() {}


	/**
	 * 
	 * @return String
	 */
	public String getLanguage()
	{
		return language;
	}

	/**
	 * 
	 * @return ResourceMessages
	 */
	public static ResourceMessages getInstance() 
	{
		// The instance is checked again inside the lock, so only the first thread to take the lock
		// creates it.
		if (instance == null) 
		{
			Class c;

			if (resourceMessagesClass == null) {
				c = loadClass("m2soft.rdsystem.manager4.resources.ResourceMessages");
				resourceMessagesClass = c;
			}
			else {
				c = resourceMessagesClass;
			}

			synchronized (c) 
			{
				if (instance == null)
					instance = new ResourceMessages();	
			}
		}
		return instance;
	}

	/**
	 * 
	 * @param key
	 * @return String
	 */
	public String getString(String key) 
	{ 
		String result = null;

		try 
		{
			// A missing key returns the key itself. Properties.load reads bytes as ISO-8859-1, so
			// taking those bytes back and decoding them with encode turns raw EUC_KR or UTF-8 file
			// text into proper characters. Any failure, such as no table loaded yet, also returns
			// the key.
			result = p.getProperty(key, key);
			if (result != null)
				result = new String(result.getBytes("8859_1"), encode);			
		} 
		catch (Exception e)
		{
			result = key;
		}

		return result;
	}

	/**
	 * 
	 * @param key
	 * @return int
	 */
	public int getInt(String key) 
	{ 
		String text = null;
		try 
		{
			// An absent key gives "0", and a null table lands in the catch and gives "0" too; a
			// value that is not a whole number makes the Integer constructor throw
			// NumberFormatException to the caller.
			text = p.getProperty(key, "0");
		} 
		catch (Exception e) 
		{
			text = "0";
		}

		if (text == null)
			return 0;

		Integer m_int = new Integer(text);
		return m_int.intValue();
	}
	
	/**
	 * 
	 * @param fname
	 * @return ImageIcon
	 */
	public ImageIcon getIcon(String fname) {
		ImageIcon reticon;

		try {
			// Any exception while building the icon leaves an empty ImageIcon in its place.
			reticon = new ImageIcon(
			getInstance().getClass().getResource("/m2soft/rdsystem/manager4/resources/images/" + fname));
		} catch (Exception e) {
			reticon = new ImageIcon();
		}

		return reticon;		
	}
	
	public Font getFont() 
	{		
		return font;
	}

	public Font getFont(int size)
	{
		return getFont(size, 0);
	}

	public Font getStyleFont(int style)
	{
		return getFont(12, style);
	}

	/**
	 * 
	 * @param size
	 * @param style
	 * @return Font
	 */
	public Font getFont(int size, int style)
	{		
		Font font;

		// Only Korean and English map to named faces here; every other language, Japanese
		// included, gets "Default", unlike the font that setLanguage stores.
		if (language.equals(KOREAN))
			font = new Font("굴림", style, size);
		else if (language.equals(ENGLISH))
			font = new Font("Tahoma", style, size);
		else 
			font = new Font("Default", style, size);			

		return font;
	}

	/**
	 * 
	 * @return String
	 */
	public static String getCurTimeStr()
	{
		Calendar rightNow = Calendar.getInstance();
		return getCurTimeStr(rightNow);
	}

	/**
	 * 
	 * @param ins
	 * @return String
	 */
	public static String getCurTimeStr(Calendar ins)
	{
		// Same layout as the DebugPrint stamp but without brackets or name, for any given
		// Calendar: the month is shifted up by one, HOUR is the 12-hour value and no field is
		// padded.
		StringBuffer datebuf = new StringBuffer();

		datebuf.append(ins.get(Calendar.YEAR));
		datebuf.append("-");
		datebuf.append(ins.get(Calendar.MONTH) + 1);
		datebuf.append("-");
		datebuf.append(ins.get(Calendar.DAY_OF_MONTH));
		if (ins.get(Calendar.AM_PM) == 1) 
			datebuf.append(" PM ");
		else 
			datebuf.append(" AM ");
		datebuf.append(ins.get(Calendar.HOUR));
		datebuf.append(":");
		datebuf.append(ins.get(Calendar.MINUTE));
		datebuf.append(":");
		datebuf.append(ins.get(Calendar.SECOND));

		return datebuf.toString();		
	}

	/**
	 * 
	 * @param language
	 */
	public void setLanguage(String language) 
	{
		setLanguageMsg(language);

		// Stores the plain 12-point font that getFont() returns; Japanese gets its own face here.
		if (language.equals(KOREAN))
			font = new Font("굴림", Font.PLAIN, 12);
		else if (language.equals(ENGLISH))
			font = new Font("Tahoma", Font.PLAIN, 12);
		else if (language.equals(JAPANESE))
			font = new Font("MS P明朝", Font.PLAIN, 12);
		else 
			font = new Font("Default", Font.PLAIN, 12);
	}

	// message properties 설정
	// encode & properties path for ko, en, ja, zh
	public void setLanguageMsg(String language)
	{
		// A null language selects English; an unknown name is kept as the language but loads the
		// English file with ISO-8859-1.
		if (language != null) 
		{
			this.language = language;

			if (language.equals(KOREAN))
			{
				encode = "EUC_KR";
				prop_messagepath = "message_kr.properties";
			}			
			else if (language.equals(JAPANESE))
			{
				encode = "UTF-8";
				prop_messagepath = "message_ja.properties";
			}			
			else if (language.equals(CHINESE))
			{
				encode = "UTF-8";
				prop_messagepath = "message_zh.properties";
			}			
			else // english and any other language
			{
				encode = "8859_1";
				prop_messagepath = "message_en.properties";
			}
		} 
		else //default
		{
			this.language = ENGLISH;
			encode = "8859_1";
			prop_messagepath = "message_en.properties";
		}

		try 
		{		
			InputStream input = getClass().getResourceAsStream("/m2soft/rdsystem/server/master/resources/" + prop_messagepath);

			// A missing file only logs, leaving p as it was while language and encode already hold
			// the new values; a read error after the new table is created leaves that table in p.
			if (input == null)			
				DebugPrint.print(prop_messagepath + " file can't read");
			else
			{
				BufferedInputStream breader = new BufferedInputStream(input);

				p = new Properties();

				p.load(breader);
				breader.close();
			}
		} 		
		catch (IOException e) 
		{
			DebugPrint.print(prop_messagepath + " file cant't read");
		} 
		catch(Exception ee)
		{
			DebugPrint.print(ee.getMessage());
		}
	} // End of method setLanguageMsg

	static Class loadClass(String className) 
	{
		try {
			// A missing class is rethrown as NoClassDefFoundError, an unchecked error, so
			// getInstance needs no throws clause.
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
} // End of class ResourceMessages
