package tmax.webt.util.messages;

/**
 * A message catalogue: lines of the form code=text. MessageUtil loads the subclass for the
 * current locale, else WebtMessage_default.
 */
public class WebtMessage {
	public String[] messages = new String[0];
}
