/*
 * Gives fragments fixed hooks with empty defaults, so a subclass overrides only the ones it needs.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates getLayoutId(); once the view exists it runs initView, onViewCreated, initData and
 * showVersionName, and onLazyLoad on the first resume.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Set once per fragment instance and never reset, so onLazyLoad runs only on the first resume,
     * even if the view is later recreated.
     */
    private var lazyLoaded = false

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        // Calls the one-argument hook, not the framework's two-argument onViewCreated, so there is
        // no recursion.
        onViewCreated(savedInstanceState)
        initData()
        showVersionName()
    }

    override fun onResume() {
        super.onResume()
        if (!lazyLoaded) {
            lazyLoaded = true
            onLazyLoad()
        }
    }

    open fun initView(savedInstanceState: Bundle?) {}

    open fun onViewCreated(savedInstanceState: Bundle?) {}

    open fun initData() {}

    open fun onLazyLoad() {}

    open fun showVersionName() {}

    open fun clearViewCache() {}

    open fun findViewById(viewId: Int): View? = view?.findViewById(viewId)

    /**
     * Unlike findViewById, which returns null when there is no view, this throws
     * IllegalStateException through requireView.
     */
    fun <T : View> findView(id: Int): T = requireView().findViewById(id)
}
