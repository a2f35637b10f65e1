package unnamed;

/**
 * The assertions the media import task checks its states with; the same as {@link TestAssertions}.
 */
public class art extends TestAssertions {
}
