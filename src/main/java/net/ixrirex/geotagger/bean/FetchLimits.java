package net.ixrirex.geotagger.bean;

/**
 * Paging of a remote list: the zero-based page number and the page size.
 */
public class FetchLimits {

    public static final FetchLimits ALL_RECORDS = new FetchLimits(0, Integer.MAX_VALUE);

    private final int pageNumber;
    private final int pageSize;

    public FetchLimits(int pageNumber, int pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }
}
