// Stands in for androidx.lifecycle.AndroidViewModel and ViewModelProvider.AndroidViewModelFactory:
// a ViewModel that knows the Application, and the factory that builds it (ComponentActivity's default).
package androidx.lifecycle

import android.app.Application
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

open class AndroidViewModel(private val application: Application) : ViewModel() {
    @Suppress("UNCHECKED_CAST")
    fun <T : Application> getApplication(): T = application as T
}

class AndroidViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
        val c = modelClass.java
        // Reflection failures propagate as they are; androidx wraps them in a RuntimeException.
        return if (AndroidViewModel::class.java.isAssignableFrom(c)) c.getConstructor(Application::class.java).newInstance(application)
        else c.getDeclaredConstructor().newInstance()
    }
}
