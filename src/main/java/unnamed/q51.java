package unnamed;

/** Callback2 under its other shrunk name. */
public interface q51 extends Callback2 {
}
