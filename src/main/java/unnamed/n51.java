package unnamed;

/** Callback1 under its other shrunk name. */
public interface n51 extends Callback1 {
}
