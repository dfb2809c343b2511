package unnamed

import androidx.lifecycle.ViewModel
import org.koin.core.scope.Scope

/**
 * Retrieves a ViewModel instance from this scope using the given [parameters].
 *
 * @param parameters
 */
fun <T : ViewModel> Scope.getViewModel(
    parameters: ViewModelParameter<T>
): T {

    // The ViewModelStore comes from the owner in the parameters, so the instance follows that
    // owner's lifecycle.
    val viewModelStore = parameters.owner().getViewModelStore(parameters)

    val viewModelProvider = createViewModelProvider(viewModelStore, parameters)

    return viewModelProvider.getInstance(parameters)
}
