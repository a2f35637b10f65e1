package unnamed;

/**
 * A class denotes the case type of the Latin letters in the output.<br>
 * There are 2 case types:<br>
 * <li> UPPERTYPE: only output upper-case Latin letters
 *
 * </li>
 * <li> LOWERTYPE: only output lower-case Latin letters
 *
 * </li>
 *
 */
public class CaseType
{
	/**
	 * Constants are compared by reference; name only labels them. The constructor is protected, so
	 * only subclasses can add values.
	 */
	public final static CaseType UPPERCASE = new CaseType("UPPERCASE");

	public final static CaseType LOWERCASE = new CaseType("LOWERCASE");

	protected String name = null;

	protected void setName(String name)
	{
		this.name = name;
	}

	// Prevent outside initialization
	protected CaseType(String name)
	{
		setName(name);
	}
}
