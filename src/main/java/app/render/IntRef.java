/*
 * Abstract holder of one int in a one-element array, starting at zero; isSet counts any nonzero
 * value.
 */
package app.render;

public abstract class IntRef {

    public int[] value;

    public IntRef() {
        value = new int[1];
        value[0] = 0;
    }

    public int getValue() {
        return value[0];
    }

    public void setValue(int value) {
        this.value[0] = value;
    }

    public boolean isSet() {
        return value[0] != 0;
    }
}
