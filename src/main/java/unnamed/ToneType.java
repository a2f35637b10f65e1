package unnamed;

/**
 * 
 * Une classe pour le type de ton de sortie.
 * 
 * 
 */
public class ToneType {
  /**
   * Reference-compared constants; only these three exist unless a subclass adds more.
   */
  public final static ToneType WITH_TONE_NUMBER = new ToneType("WITH_TONE_NUMBER");

  public final static ToneType WITHOUT_TONE = new ToneType("WITHOUT_TONE");

  public final static ToneType WITH_TONE_MARK = new ToneType("WITH_TONE_MARK");

  protected String name = null;

  protected void setName(String name) {
    this.name = name;
  }

  // Prevent outside initialization
  protected ToneType(String name) {
    setName(name);
  }
}
