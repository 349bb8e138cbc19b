// Stands in for androidx.activity.compose's rememberLauncherForActivityResult.
package androidx.activity.compose

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

/** Registers [contract] once per activity (screens build it inline); the result reaches the latest [onResult]. */
@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ActivityResultLauncher<I> {
    val activity = LocalContext.current.componentActivity()
    val current = rememberUpdatedState(onResult)
    // Keyed on the activity only, so a new contract is ignored after the first composition; the
    // real function registers again when the contract changes.
    val launcher = remember(activity) { activity.registerForActivityResult(contract) { current.value(it) } }
    DisposableEffect(launcher) { onDispose { launcher.unregister() } }
    return launcher
}

private tailrec fun Context.componentActivity(): ComponentActivity = when (this) {
    is ComponentActivity -> this
    is ContextWrapper -> baseContext.componentActivity()
    else -> error("No ComponentActivity hosts this composition")
}
