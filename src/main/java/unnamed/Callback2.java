package unnamed;

/** Function2 (a lambda of two arguments); raw so that Java callers may pass it where a typed function is expected. */
public interface Callback2 extends kotlin.jvm.functions.Function2 {
}
