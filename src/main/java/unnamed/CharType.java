package unnamed;

/**
 * 
 * Une classe pour le type de sortie.
 * 
 * 
 */
public class CharType {
  /**
   * Reference-compared constants for writing u-umlaut. Only these three exist unless a subclass
   * adds more.
   */
  public final static CharType WITH_U_AND_COLON = new CharType("WITH_U_AND_COLON");

  public final static CharType WITH_V = new CharType("WITH_V");

  public final static CharType WITH_U_UNICODE = new CharType("WITH_U_UNICODE");

  protected String name = null;

  protected void setName(String name) {
    this.name = name;
  }

  // Prevent outside initialization
  protected CharType(String name) {
    setName(name);
  }
}
