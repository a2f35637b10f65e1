package unnamed;

/**
 * Argument checks.
 */
public final class Preconditions2 {

  /** The reference, or a NullPointerException naming it when it is null. */
  public static <T> T checkNotNull(T instance, String name) {
    if (instance == null) {
      throw new NullPointerException(name + " must not be null");
    }
    return instance;
  }

  private Preconditions2() {
  }
}
