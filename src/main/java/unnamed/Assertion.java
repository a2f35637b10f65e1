package unnamed;

/**
 * The assertions the camera preview code checks its states with; the same as {@link TestAssertions}.
 */
public class Assertion extends TestAssertions {
}
