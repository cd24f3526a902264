/*
 * Carries one boolean flag, fixed when the event is constructed.
 */
package app.event;

public final class FlagEvent {
    private boolean flag;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }

    public final boolean getFlag() {
        return this.flag;
    }
}
