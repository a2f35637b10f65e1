/*
 * Linear searches over lists that return the first matching index, or -1 when the list is null,
 * empty or has no match. Events match on id equality. The generic search matches where
 * key.compareTo returns 0 and can scan from either end.
 */
package unnamed;

import com.selrovel.openapi.model.EventVO;

import java.util.List;

public class ListUtils2 {
    public static int indexOfEventId(List<EventVO> postList, String eventId) {
        int counter = 0;

        if (postList != null) {
            for (EventVO post : postList) {
                // eventId is the argument to equals, so a null eventId never matches.
                if (post.getId().equals(eventId)) {
                    return counter;
                }

                ++counter;
            }

            return -1;
        }

        return -1;
    }

    public static <T> int indexOf(List<T> collection, Comparable<T> key) {
        return indexOf(collection, key, false);
    }

    /**
     * When backToFront is true the scan starts at the last element, so with duplicates it returns
     * the last match. For a key equal to elements 1 and 3, this gives 3; front to back gives 1.
     */
    public static <T> int indexOf(List<T> collection, Comparable<T> key, boolean backToFront) {
        if (backToFront) {
            if ((collection != null) && (collection.size() > 0)) {
                // from back to front
                for (int i = collection.size() - 1; i >= 0; --i) {
                    if (key.compareTo(collection.get(i)) == 0) {
                        return i;
                    }
                }
                return -1;
            } else
            return -1;
        } else if ((collection != null) && (collection.size() > 0)) {
            // from front to back
            for (int i = 0; i < collection.size(); ++i) {
                if (key.compareTo(collection.get(i)) == 0) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }
}
