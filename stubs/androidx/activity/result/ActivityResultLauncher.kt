// Stands in for androidx.activity.result's launcher and callback types.
package androidx.activity.result

/**
 * Lacks the real class's launch with ActivityOptionsCompat and its contract property.
 */
abstract class ActivityResultLauncher<I> {
    abstract fun launch(input: I)
    abstract fun unregister()
}

fun interface ActivityResultCallback<O> {
    fun onActivityResult(result: O)
}
