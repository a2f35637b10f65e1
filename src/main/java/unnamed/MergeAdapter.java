/*
 * Concatenates several ListAdapters into one list: each merged position is resolved by walking the
 * active sub-adapters in insertion order and subtracting each one's count until the position falls
 * inside one. Sub-adapters can be hidden without being removed. View type ids are offset across
 * all sub-adapters, hidden ones included, so ids stay stable when visibility changes. Sections of
 * sub-adapters that implement SectionIndexer are joined in the same order, and each sub-adapter's
 * change events are forwarded to this adapter's own observers.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * MergeAdapter is a class which turns more than 1 Adapters into 1.
 */
public class MergeAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Ordered list of sub-adapters with their active flags, plus a cached list of the active ones.
     */
    protected PieceRegistry pieces;

    public MergeAdapter() {
        pieces = new PieceRegistry();
    }

    /**
     * Observes the sub-adapters and passes their changes on to the observers of this adapter.
     */
    class AdapterObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    }

    /**
     * Add adapter to the end of the Merge Adapter.
     *
     * @param adapter - Adapter needed to add.
     */
    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        // A fresh observer per sub-adapter forwards its change and invalidation events, so the
        // merged list refreshes when any part changes.
        adapter.registerDataSetObserver(new AdapterObserver());
    }

    @Override
    public Object getItem(int position) {
        Object result = null;
        // Example: with active counts 3 and 5, position 4 skips the first (4 ≥ 3), becomes 1, and
        // returns item 1 of the second adapter.
        for (ListAdapter piece : getActivePieces()) {
            int size = piece.getCount();

            if (position < size) {
                result = piece.getItem(position);
                break;
            }
            position -= size;
        }

        // Stays null when the position is past the total count.
        return result;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter piece : getActivePieces()) {
            count += piece.getCount();
        }
        return (count);
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        // Sums over every sub-adapter, inactive ones too, matching the offsets used by
        // getItemViewType.
        for (Piece piece : pieces.getPieces()) {
            count += piece.adapter.getViewTypeCount();
        }
        // ListView needs at least one view type, so an empty merge still reports 1.
        return (Math.max(count, 1));
    }

    @Override
    public int getItemViewType(int position) {
        // Example: A has 2 view types and B has 3; item type 1 of B maps to 2 + 1 = 3, so A and B
        // never share a type id.
        int typeOffset = 0;
        int result = -1;
        for (Piece piece : pieces.getPieces()) {
            if (piece.isActive) {
                int size = piece.adapter.getCount();
                if (position < size) {
                    result = typeOffset + piece.adapter.getItemViewType(position);
                    break;
                }
                position -= size;
            }

            // Added for inactive pieces too, so the ids of later pieces do not shift when an
            // earlier one is hidden.
            typeOffset += piece.adapter.getViewTypeCount();
        }

        // -1 when the position lies past the active items.
        return (result);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // false makes the ListView ask isEnabled for each position, which is delegated to the
        // owning sub-adapter; positions past the end are disabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean result = false;

        for (ListAdapter piece : getActivePieces()) {
            int size = piece.getCount();

            if (position < size) {
                result = piece.isEnabled(position);
                break;
            }

            position -= size;
        }

        return (result);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        for (ListAdapter piece : getActivePieces()) {
            int size = piece.getCount();

            if (position < size) {
                result = piece.getView(position, convertView, parent);
                break;
            }
            position -= size;
        }

        return (result);
    }

    @Override
    public long getItemId(int position) {
        // -1 when no active sub-adapter holds the position.
        long result = -1;
        for (ListAdapter piece : getActivePieces()) {
            int size = piece.getCount();

            if (position < size) {
                result = piece.getItemId(position);
                break;
            }
            position -= size;
        }
        return (result);
    }

    /**
     * Maps a section of the indexable active adapters to a position in the merged list.
     */
    @Override
    public int getPositionForSection(int section) {
        // Running start position of the current sub-adapter in the merged list. Example: counts 4
        // and 6 with 2 and 3 sections; section 3 skips A (3 - 2 = 1, position 4) and returns 4
        // plus B's position for its section 1.
        int position = 0;
        for (ListAdapter piece : getActivePieces()) {
            if (piece instanceof SectionIndexer) {
                Object[] sections = ((SectionIndexer) piece).getSections();
                int numSections = 0;
                if (sections != null) {
                    numSections = sections.length;
                }

                if (section < numSections) {
                    position += ((SectionIndexer) piece).getPositionForSection(section);
                    return position;
                } else if (sections != null) {
                    // Only indexers with a section array consume section numbers; non-indexing
                    // pieces add just their item count.
                    section -= numSections;
                }
            }

            position += piece.getCount();
        }
        // An out-of-range section maps to the top of the list.
        return (0);
    }

    @Override
    public int getSectionForPosition(int position) {
        int result = 0;
        int section = 0;
        // section accumulates the section counts of the indexers already passed, mirroring
        // getPositionForSection; a position in a non-indexing piece, or past the end, returns 0.
        for (ListAdapter piece : getActivePieces()) {
            int size = piece.getCount();

            if (position < size) {
                if (piece instanceof SectionIndexer) {
                    result = section + ((SectionIndexer) piece).getSectionForPosition(position);
                }
                break;
            }

            if (piece instanceof SectionIndexer) {
                Object[] sections = ((SectionIndexer) piece).getSections();
                if (sections != null) {
                    section += sections.length;
                }
            }
            position -= size;
        }
        return result;
    }

    @Override
    public Object[] getSections() {
        ArrayList<Object> sections = new ArrayList<>();
        for (ListAdapter piece : getActivePieces()) {
            if (piece instanceof SectionIndexer) {
                Object[] curSections = ((SectionIndexer) piece).getSections();
                if (curSections != null) {
                    for (Object curSection : curSections) {
                        sections.add(curSection);
                    }
                }
            }
        }
        // An empty result is a zero-length String array; otherwise it is the joined sections in
        // piece order.
        return sections.size() == 0 ? new String[0] : sections.toArray(new Object[0]);
    }

    /**
     * Hide Or show adapter
     *
     * @param adapter  Adapter view needs to change.
     * @param isActive If true, then Adapter will be active,
     *                 otherwise it'll be inactive.
     */
    public void setAdapterActive(ListAdapter adapter, boolean isActive) {
        // Notifies observers because the active set, and so every merged position after the
        // toggled adapter, changes.
        pieces.setActive(adapter, isActive);
        notifyDataSetChanged();
    }

    /**
     * Collection of the active adapters
     *
     * @return active adapters.
     */
    protected List<ListAdapter> getActivePieces() {
        return pieces.getActiveAdapters();
    }

    /**************************************************
     * Piece Definition
     ***************************************************/

    /**
     * This is responsible for storing each sub-adapter.
     */
    static class PieceRegistry {
        protected ArrayList<Piece> pieceList;
        /**
         * Built lazily from pieceList and reset to null when an active flag changes, so repeated
         * position lookups do not refilter the pieces.
         */
        protected ArrayList<ListAdapter> activePieceCache = null;

        private PieceRegistry() {
            pieceList = new ArrayList<>();
        }

        /**
         * Add a new sub-adapter.
         *
         * @param adapter Adapter view to be added.
         */
        void add(ListAdapter adapter) {
            // New sub-adapters start active and go after the existing ones.
            pieceList.add(new Piece(adapter, true));
        }

        /**
         * Hide or show the appointed adapter.
         *
         * @param adapter  The adapter which needs to hide / show.
         * @param isActive If true, then show the adapter, hide otherwise.
         */
        void setActive(ListAdapter adapter, boolean isActive) {
            for (Piece state : pieceList) {
                // Matched by identity; only the first matching entry is changed, and an adapter
                // not in the registry is ignored.
                if (state.adapter == adapter) {
                    state.isActive = isActive;
                    activePieceCache = null;
                    break;
                }
            }
        }

        /**
         * Collection of All Adapters
         *
         * @return All Adapter View
         */
        List<Piece> getPieces() {
            return pieceList;
        }

        /**
         * Collection of active Adapters.
         *
         * @return All active adapters.
         */
        List<ListAdapter> getActiveAdapters() {
            if (activePieceCache == null) {
                activePieceCache = new ArrayList<>();
                for (Piece state : pieceList) {
                    if (state.isActive) {
                        activePieceCache.add(state.adapter);
                    }
                }
            }

            return activePieceCache;
        }
    }

    /**************************************************
     * Piece Definition
     ***************************************************/

    /**
     * State of each sub-adapter: the adapter and whether it is active.
     */
    static class Piece {
        ListAdapter adapter;
        boolean isActive = true;

        Piece(ListAdapter adapter, boolean isActive) {
            this.adapter = adapter;
            this.isActive = isActive;
        }
    }
}
