package unnamed;

/**
 * The order of networkNames must match the network bits that ConnectScreen puts into account ids.
 */
public interface NetworkConstants
{
	/**
 	 * The locale identifiers.
 	 */
	String[] locales = new String[]
	{
		"ar-sy", "ar-iq", "es-sv", "fa", "en", "fr",
		"id", "mk", "ro", "vi", "zh-cn"
	};

	/**
 	 * The IM network names, indexed by the network part (kind >> 4) of an account kind:
 	 * Yahoo, MSN, GTalk, AIM, ICQ and Facebook.
 	 */
	String[] networkNames = new String[]
	{
		"Yahoo!\u200e", "MSN", "GTalk", "AIM", "ICQ", "Facebook"
	};
}
