package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * The FileEntryFactory PersistentFileCache uses when none is given: it makes DefaultFileEntry
 * lines, the last access in 13 digits, the '-' flag, then the path.
 */
public class DefaultFileEntryFactory implements FileEntryFactory {

    @Override
    public int getHeaderSize() {
        // 13 digits of last access plus the flag character.
        return 13 + 1;
    }

    /**
     * Action 1 marks an access, 2 a rewrite of a known file, 3 a deletion (the line is marked
     * stale) and 4 a new file.
     */
    @Override
    public FileEntry updateEntry(String path, FileEntry entry, int action, long timerSeed) {
        DefaultFileEntry fileEntry = (DefaultFileEntry) entry;
        switch (action) {
            case 1:
                fileEntry.setLastAccess(timerSeed);
                break;
            case 4:
                fileEntry = new DefaultFileEntry();
            case 2:
                fileEntry.setPath(path);
                fileEntry.setLastAccess(timerSeed);
                break;
            case 3:
                fileEntry.markStale();
                break;
            default:
                break;
        }
        return fileEntry;
    }

    /**
     * A line whose flag is not '-' (a stale entry) or whose time does not parse gives null.
     */
    @Override
    public FileEntry parseEntry(byte[] allinfos, int startOffset, int maxLength) {
        try {
            String line = new String(allinfos, startOffset, maxLength, "UTF-8");
            if (line.length() <= 14 || line.charAt(13) != '-') {
                return null;
            }
            DefaultFileEntry entry = new DefaultFileEntry();
            entry.setLastAccess(Long.parseLong(line.substring(0, 13)));
            entry.setPath(line.substring(14));
            return entry;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }
}
