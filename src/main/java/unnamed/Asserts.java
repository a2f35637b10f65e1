package unnamed;

/**
 * The assertions the media code checks its states with; the same as {@link TestAssertions}.
 */
public class Asserts extends TestAssertions {
}
