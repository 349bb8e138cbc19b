package unnamed;

/** Function0 (a lambda of no argument); raw so that Java callers may pass it where a typed function is expected. */
public interface ButtonStyle extends kotlin.jvm.functions.Function0 {
}
