package net.ixrirex.geotagger.bean;

import java.util.List;

/**
 * One page of a remote list, as the service wraps it: {"result": [...]}.
 */
public class SearchResult<T> {

    private List<T> result;

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }
}
