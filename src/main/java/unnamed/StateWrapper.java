/*
 * Holds one an3 reference, fixed at construction.
 */
package unnamed;

public final class StateWrapper {
    public final an3 state;

    public StateWrapper(an3 state) {
        this.state = state;
    }
}
