package unnamed

import androidx.core.text.HtmlCompat

object HtmlConverter {
    fun fromHtml(source: String, flags: Int): CharSequence = HtmlCompat.fromHtml(source, flags)
}
