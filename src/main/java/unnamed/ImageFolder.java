package unnamed;

/**
 * One album folder (media-store bucket): its id, shown name, the picture used as its cover and
 * how many pictures it holds.
 */
public class ImageFolder {

    private final String id;
    private final String name;
    private final String coverPath;
    private final int count;

    public ImageFolder(String id, String name, String coverPath, int count) {
        this.id = id;
        this.name = name;
        this.coverPath = coverPath;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getCount() {
        return count;
    }
}
