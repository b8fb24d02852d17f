/*
 * Loads the message table once at class initialisation and formats error texts from it.
 * initMessages picks a locale-specific WebtMessage class, and parseMessage splits each of its
 * key=value lines, decoding escapes with loadConvert into the static map. The getText overloads
 * look up an error code, optionally fill arguments with MessageFormat, append child text, a TP
 * error message and an event string, and prefix "[WEBT-code]". Exceptions raised while building
 * the text inside the overloads' try blocks produce the fallback "MSGTODO" string instead.
 */
package tmax.webt.util;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;

import tmax.webt.WebtDialogueException;
import tmax.webt.WebtException;
import tmax.webt.util.messages.WebtMessage;

public final class MessageUtil
{
    /**
     * Error code to message text, both already unescaped; filled by the static initializer and
     * only read afterwards.
     */
    private static HashMap messages = new HashMap(250);
    static Class messageUtilClass;

    static {
    	// Any failure is only printed and leaves the map empty, so lookups then end in the text
    	// null or in the fallback string.
    	try {
    		initMessages();
    	} catch (Exception ee) {
    		System.out.println("fail to init webt messages");
    		ee.printStackTrace();
    	}
	}

	private static void initMessages() throws Exception
	{
		try
		{
			Locale currentLocale=Locale.getDefault();
			String propertyFileName = "tmax.webt.util.messages.WebtMessage";

			String language=currentLocale.getLanguage();

			// An empty language aborts loading; the outer catch turns it into a RuntimeException,
			// which the static block prints.
			if ( language.equals("") )
			{
				throw new RuntimeException("[MessageUtil] no language property set");
			}

			String country=currentLocale.getCountry();

			Class className = null;
			// Loads message classes through this class's own loader, caching the Class in
			// messageUtilClass; a null loader falls back to Class.forName.
			ClassLoader cl = (messageUtilClass == null ?
			    (messageUtilClass = classForName("tmax.webt.util.MessageUtil")):
			    messageUtilClass).getClassLoader();

			// fall back from language_country to language to the default messages
			try{
				// For language en and country US the names tried are WebtMessage_en_US, then
				// WebtMessage_en, then WebtMessage_default; only a failure of the last one
				// escapes.
				if(cl != null)
					className = cl.loadClass(propertyFileName + "_" + language + "_" + country);
				else
					className = Class.forName(propertyFileName + "_" + language + "_" + country);
			}catch(Throwable cnfe){
				try{
					if(cl != null)
						className = cl.loadClass(propertyFileName + "_" + language);
					else
						className = Class.forName(propertyFileName + "_" + language);
				}catch(Throwable cne){
					if(cl != null)
						className = cl.loadClass(propertyFileName + "_default");
					else
						className = Class.forName(propertyFileName + "_default");
				}
			}

            // The chosen class needs a public no-argument constructor, and its messages array
            // holds one key=value line per entry.
            WebtMessage o1 = (WebtMessage)className.newInstance();
            String[] list = o1.messages;
            for(int i=0; i<list.length; i++){
              parseMessage(list[i]);
            }
		}
		catch (Throwable e)
		{
			System.out.println("[MessageUtil] fail to read error message class");
			e.printStackTrace(System.out);
			throw new RuntimeException("[MessageUtil] fail to read error message class");
		}
	}

	/**
	 * Splits at the first '=' so values may contain '='; lines without '=' are skipped, and a
	 * repeated key overwrites the earlier entry.
	 */
	private static void parseMessage(String line)
	{
		char tmps[][]=new char[11][];
		int[] tmpi = new int[10];

		int point=line.indexOf('=');

		if(point==-1) return;

		String tmps_1 =line.substring(0, point);
		String tmps_2 =line.substring(point+1);

		String key=loadConvert(tmps_1);
		String value=loadConvert(tmps_2);
		messages.put(key, value);
	}

	private static String loadConvert(String theString)
	{
		char aChar;
		int len = theString.length();
		StringBuffer outBuffer = new StringBuffer(len);

		for (int x = 0; x < len; ) {
			aChar = theString.charAt(x++);
			if (aChar == '\\') {
				aChar = theString.charAt(x++);
				if (aChar == 'u') {
					int value=0;
					for (int i=0; i<4; i++) {
						aChar = theString.charAt(x++);
						switch (aChar) {
							case '0': case '1': case '2': case '3': case '4':
							case '5': case '6': case '7': case '8': case '9':
								 value = (value << 4) + aChar - '0';
								 break;
							case 'a': case 'b': case 'c':
							case 'd': case 'e': case 'f':
								 value = (value << 4) + 10 + aChar - 'a';
								 break;
							case 'A': case 'B': case 'C':
							case 'D': case 'E': case 'F':
								 value = (value << 4) + 10 + aChar - 'A';
								 break;
							default:
								   throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
						}

					}
					outBuffer.append((char)value);
				} else {
					if (aChar == 't') aChar = '\t';
					else if (aChar == 'r') aChar = '\r';
					else if (aChar == 'n') aChar = '\n';
					else if (aChar == 'f') aChar = '\f';
					outBuffer.append(aChar);
				}
			} else
				outBuffer.append(aChar);
		}

		return outBuffer.toString();

	}

	/**
	 * A missing code is not caught here: string concatenation prints the null value as the text
	 * null.
	 */
	public static String getText(String errorCode)
	{
		try
		{
			String message = (String)messages.get(errorCode);

			return "[WEBT-" + errorCode + "]" + message;
		}
		catch(Exception e)
		{
			return "MSGTODO : WEBT MESSAGE FILE BROKEN : key=" + errorCode;
		}
	}

	/**
	 * Appends child text, then the TP error message when errorNumber is non-negative and the event
	 * string when eventId is non-negative; -1 skips either part.
	 */
	public static String getText(String errorCode, String child, int errorNumber, int eventId)
	{
		try
		{
			String message = (String)messages.get(errorCode);
			if (child != null)
			{
				message = message + child;
			}

			if (errorNumber >= 0)
			{
				message = message + "[" + WebtException.getTPErrorMessage(errorNumber) + "]";
			}

			if (eventId>=0)
			{
				message = message + "[" + WebtDialogueException.getEventString(eventId) + "]";
			}

			return "[WEBT-" + errorCode + "]" + message;
		}
		catch(Exception e)
		{
			return "MSGTODO : WEBT MESSAGE FILE BROKEN : key=" + errorCode;
		}
	}

	public static String getText(String errorCode, String args)
	{
		String[] tmp = { args };
		return getText(errorCode, tmp);
	}

	public static String getText(String errorCode, int args)
	{
		String[] tmp = { String.valueOf(args) };
		return getText(errorCode, tmp);
	}

	public static String getText(String errorCode, String args, String child, int errorNumber, int eventId)
	{
		String[] tmp = { args };
		return getText(errorCode, tmp, child, errorNumber, eventId);
	}

	/**
	 * MessageFormat fills {0}, {1} and so on from args; an unknown code or a bad pattern throws
	 * inside format and yields the fallback text.
	 */
	public static String getText(String errorCode, String[] args)
	{
		try
		{
			String message = (String)messages.get(errorCode);
			message = MessageFormat.format(message, args);

			return "[WEBT-" + errorCode + "]" + message;
		}
		catch(Exception e)
		{
			return "MSGTODO : WEBT MESSAGE FILE BROKEN : key=" + errorCode;
		}
	}

	public static String getText(String errorCode, String[] args, String child, int errorNumber, int eventId)
	{
		try
		{
			String message = (String)messages.get(errorCode);
			message = MessageFormat.format(message, args);
			if (child != null)
			{
				message = message + child;
			}

			if (errorNumber >= 0)
			{
				message = message + "[" + WebtException.getTPErrorMessage(errorNumber) + "]";
			}

			if (eventId>=0)
			{
				message = message + "[" + WebtDialogueException.getEventString(eventId) + "]";
			}

			return "[WEBT-" + errorCode + "]" + message;
		}
		catch(Exception e)
		{
			return "MSGTODO : WEBT MESSAGE FILE BROKEN : key=" + errorCode;
		}
	}

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the class-loader
     * lookup in initMessages can call it inside an expression.
     */
    static Class classForName(String className) {
    	try {

    		return Class.forName(className);
    	} catch (ClassNotFoundException e) {
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }
}
