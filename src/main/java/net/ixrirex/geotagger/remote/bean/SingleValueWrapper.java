package net.ixrirex.geotagger.remote.bean;

/**
 * A single value answered by the remote service, wrapped as {"value": ...}.
 */
public class SingleValueWrapper<T> {

    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
