/*
 * Shared, stateless Converter2 that turns a Long story id into its decimal string, e.g. 42L
 * becomes "42". Any other input type fails the cast.
 */
package unnamed;

final class StoryIdConverter implements Converter2 {
    private static final StoryIdConverter INSTANCE = new StoryIdConverter();

    private StoryIdConverter() {
    }

    public static Converter2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object convert(Object argument) {
        return "" + ((Long) argument).toString();
    }
}
