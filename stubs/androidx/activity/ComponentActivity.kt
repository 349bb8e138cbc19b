// Stands in for androidx.activity.ComponentActivity: an Activity that owns a lifecycle and a view-model
// store, builds AndroidViewModels with its Application, and runs activity-result launchers.
package androidx.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.AndroidViewModelFactory
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

open class ComponentActivity : Activity(), LifecycleOwner, ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
    private val registry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = registry
    /** Kept across a configuration change, as the real activity keeps it. */
    private var store: ViewModelStore? = null
    override val viewModelStore: ViewModelStore get() = store ?: ViewModelStore().also { store = it }
    /**
     * Returns a plain AndroidViewModelFactory, so ViewModels cannot get a SavedStateHandle; the
     * real activity's default factory is a SavedStateViewModelFactory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AndroidViewModelFactory(application)

    /** Result handlers of launched requests, by request code. */
    private val pendingResults = LinkedHashMap<Int, (Int, Intent?) -> Unit>()
    private var nextRequestCode = 0x100

    override fun onRetainNonConfigurationInstance(): Any = viewModelStore

    override fun onCreate(savedInstanceState: Bundle?) {
        if (store == null) store = lastNonConfigurationInstance as? ViewModelStore
        super.onCreate(savedInstanceState)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        if (!isChangingConfigurations) viewModelStore.clear()
        super.onDestroy()
    }

    /** Each launch starts the contract's Intent for a result; [onActivityResult] hands the parsed result to [callback]. */
    fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>,
    ): ActivityResultLauncher<I> = object : ActivityResultLauncher<I>() {
        // Registration works at any point in the lifecycle here, whereas the real activity throws
        // when registration happens after it has started.
        private val codes = mutableListOf<Int>()
        override fun launch(input: I) {
            val code = nextRequestCode++
            codes += code
            pendingResults[code] = { resultCode, data -> codes -= code; callback.onActivityResult(contract.parseResult(resultCode, data)) }
            startActivityForResult(contract.createIntent(this@ComponentActivity, input), code)
        }
        override fun unregister() {
            codes.forEach { pendingResults.remove(it) }
            codes.clear()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result is handed over at once; the real registry keeps a result that arrives while
        // the activity is stopped until it starts again.
        val handler = pendingResults.remove(requestCode)
        if (handler != null) handler(resultCode, data) else super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Answers the latest pending picker request as the system picker would: with [uri] (RESULT_OK),
     * or cancelled when [uri] is null. Returns false when no request is pending.
     */
    fun answerActivityResult(uri: Uri?): Boolean {
        val code = pendingResults.keys.lastOrNull() ?: return false
        @Suppress("DEPRECATION")
        onActivityResult(code, if (uri != null) RESULT_OK else RESULT_CANCELED, uri?.let { Intent().setData(it) })
        return true
    }
}
