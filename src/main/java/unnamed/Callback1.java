package unnamed;

/** Function1 (a lambda of one argument); raw so that Java callers may pass it where a typed function is expected. */
public interface Callback1 extends kotlin.jvm.functions.Function1 {
}
