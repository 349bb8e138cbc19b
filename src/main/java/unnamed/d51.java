package unnamed;

/** ButtonStyle under its other shrunk name. */
public interface d51 extends ButtonStyle {
}
