package unnamed;

/**
 * 由 url 得出缓存文件名，供 {@link BaseFileCache} 等文件缓存使用。
 */
public interface FileNameGenerator {
    String generate(String url);
}
