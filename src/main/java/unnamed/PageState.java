/*
 * Mutable paging cursor that holds a fixed page size, plus a current page and offset that both
 * start at zero.
 */
package unnamed;

public class PageState {
    private int currentPage = 0;
    private int offset = 0;
    /**
     * Set once in the constructor; no setter changes it.
     */
    private int pageSize;

    public PageState(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
