/*
 * Exposes one adapter's mHeaderLayout extension as a bound, mutable Kotlin property reference: get
 * and set pass through to the extension, which reads via the adapter's public getter and writes
 * the private field by reflection.
 */
package unnamed

import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer
import kotlin.jvm.internal.Reflection

/* synthetic class */ class MHeaderLayoutProperty(adapter: BaseQuickAdapter<*, *>) : MutablePropertyReference0(
    adapter
) {
    override fun get(): Any? {
        return (this.receiver as BaseQuickAdapter<*, *>).mHeaderLayout
    }

    /**
     * The cast rejects null here, even though the extension property accepts it.
     */
    override fun set(value: Any?) {
        (this.receiver as BaseQuickAdapter<*, *>).mHeaderLayout = value as LinearLayout
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(
            BaseQuickAdapter::class.java
        )
    }

    override val name: String
        get() = "mHeaderLayout"

    /**
     * JVM descriptor of the getter; it has to match the getter name and the LinearLayout return
     * type.
     */
    override fun getSignature(): String {
        return "getMHeaderLayout()Landroid/widget/LinearLayout;"
    }
}

/** BRVAH 3.0.14 keeps mHeaderLayout private, with a public getter only; the setter reaches the field. */
private val headerLayoutField = BaseQuickAdapter::class.java.getDeclaredField("mHeaderLayout").apply { isAccessible = true }

var BaseQuickAdapter<*, *>.mHeaderLayout: LinearLayout?
    get() = headerLayout
    set(value) = headerLayoutField.set(this, value)
