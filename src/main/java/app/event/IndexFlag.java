/*
 * Pairs an integer index with a boolean flag, both set once by the constructor and read back
 * unchanged.
 */
package app.event;

public final class IndexFlag {
    private boolean flag;
    private int index;

    public IndexFlag(int index, boolean flag) {
        this.index = index;
        this.flag = flag;
    }

    public final int getIndex() {
        return this.index;
    }

    public final boolean getFlag() {
        return this.flag;
    }
}
