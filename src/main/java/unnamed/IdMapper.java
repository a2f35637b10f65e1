/*
 * Shared, stateless converter that turns a list item into its story's id. getIds applies it only
 * to selected items, and only story items can be selected.
 */
package unnamed;

final class IdMapper implements Converter2 {

    public static Converter2 getInstance() {
        return instance;
    }

    @Override
    public Object convert(Object object) {
        return ((StoryGroupAdapter.StoryItem) (StoryGroupAdapter.ListItem) object).story.getId();
    }

    private static final IdMapper instance = new IdMapper();

    private IdMapper() {

    }

}
