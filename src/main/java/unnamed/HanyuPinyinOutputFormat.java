package unnamed;

/**
 * 
 * Une classe de description du formatage des résultats.
 * 
 */

public final class HanyuPinyinOutputFormat {
  private CharType charType;

  private CaseType caseType;

  private ToneType toneType;

  /**
   * 
   * Constructeur par défaut.
   * 
   */
  public HanyuPinyinOutputFormat() {
    // Each new format starts from the defaults below.
    resetDefaults();
  }

  /**
   * by default:
   * <li>charType = WITH_U_AND_COLON</li>
   * <li>caseType = LOWERCASE</li>
   * <li>toneType = WITH_TONE_NUMBER</li>
   * 
   */
  public void resetDefaults() {
    // Defaults: u-umlaut written as "u:", lowercase, and a tone number after each syllable.
    // PinyinConverter2 overrides all three.
    charType = CharType.WITH_U_AND_COLON;
    caseType = CaseType.LOWERCASE;
    toneType = ToneType.WITH_TONE_NUMBER;
  }

  /**
   * 
   * Retourne le cas de type de sortie pour les caractères en anglais.
   * 
   */
  public CaseType getCaseType() {
    return caseType;
  }

  /**
   * 
   * Définit le cas de type de sortie pour les caractères en anglais.
   * 
   * @param caseType
   *          cas de type de sortie.
   */
  public void setCaseType(CaseType caseType) {
    // The shown setters store any value, including null, without checks.
    this.caseType = caseType;
  }

  /**
   * 
   * Retourne le tone type of output
   * 
   */
  public ToneType getToneType() {
    return toneType;
  }

  /**
   * 
   * Définit le tone type of output
   * 
   * @param toneType
   *          the tone type of output.
   */
  public void setToneType(ToneType toneType) {
    this.toneType = toneType;
  }

  /**
   * 
   * Retourne le char type of output.
   * 
   */
  public CharType getCharType() {
    return charType;
  }

  /**
   * 
   * Définit le char genre de sortie.
   * 
   * @param charType
   *          char format of output.
   */
  public void setCharType(CharType charType) {
    this.charType = charType;
  }

}
