/*
 * Turns Chinese text into upper-case, toneless pinyin, with ü written as v; other characters pass
 * through unchanged.
 */
package unnamed

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType

object PinyinHelper {
    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.UPPERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
        vCharType = HanyuPinyinVCharType.WITH_V
    }

    /** Upper-case pinyin of each Chinese character (first reading); other characters stay as they are. */
    fun getPinyin(text: String): String = text.map {
        // A character with no reading maps to itself, so 北京1 gives BEIJING1.
        net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(it, format)?.firstOrNull() ?: it.toString()
    }.joinToString("")
}
