/*
 * Names cache files by the decimal String.hashCode of the URI, which may be negative.
 */
package unnamed;

public class HashFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String imageUri) {
        return String.valueOf(imageUri.hashCode());
    }
}
