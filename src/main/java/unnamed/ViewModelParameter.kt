package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

/** Which ViewModel to get, and the owner whose store keeps it. */
class ViewModelParameter<T : ViewModel>(val clazz: KClass<T>, val owner: () -> ViewModelStoreOwner)

/**
 * parameters is not read; the owner's own store is returned.
 */
fun ViewModelStoreOwner.getViewModelStore(parameters: ViewModelParameter<*>): ViewModelStore = viewModelStore

/** A provider whose factory builds the ViewModel from this scope's definition. */
fun <T : ViewModel> Scope.createViewModelProvider(store: ViewModelStore, parameters: ViewModelParameter<T>) =
    ViewModelProvider(store, object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = get(parameters.clazz, null, null) as VM
    })

fun <T : ViewModel> ViewModelProvider.getInstance(parameters: ViewModelParameter<T>): T = get(parameters.clazz.java)
