/*
 * Robolectric tests of the feedback screen, reached from the mine tab. They cover the colors of
 * the feedback types, the phone and content checks, the input limit, submitting, the contact
 * dialog's copy button and the phone pattern.
 */
package com.braroren.aasef.feedback

import android.content.ClipboardManager
import android.graphics.Color
import android.widget.EditText
import android.widget.RadioButton
import com.hzjl.train.tyzkhcp.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import testing.App
import unnamed.PhoneValidator

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    @After
    fun tearDown() = App.reset()

    private fun feedback(): FeedbackActivity {
        val main = App.launch()
        App.click(main, R.id.tab_mine)
        App.click(main, R.id.cl_feedback)
        return App.next(FeedbackActivity::class.java)
    }

    private fun type(activity: FeedbackActivity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
        App.idle()
    }

    @Test
    fun submitChecksThePhoneAndTheContentThenCloses() {
        val screen = feedback()
        val types = listOf(R.id.feedback_type_suggestion, R.id.feedback_type_complaint, R.id.feedback_type_bug, R.id.feedback_type_other)
        // The checked type turns dark #383838 while the others stay gray #888888.
        screen.findViewById<RadioButton>(R.id.feedback_type_bug).isChecked = true
        assertEquals(listOf("#888888", "#888888", "#383838", "#888888").map(Color::parseColor),
            types.map { screen.findViewById<RadioButton>(it).currentTextColor })

        // Ten digits fail the phone check.
        type(screen, R.id.feedback_phone_input, "1381234567")
        App.click(screen, R.id.feedback_submit_button)
        assertEquals("请输入正确的手机号码", App.toast())
        type(screen, R.id.feedback_phone_input, "13812345678")
        // Content made only of spaces counts as empty.
        type(screen, R.id.feedback_content_input, "   ")
        App.click(screen, R.id.feedback_submit_button)
        assertEquals("反馈内容不能为空", App.toast())
        // 200 characters reach the input limit and show its toast.
        type(screen, R.id.feedback_content_input, "好".repeat(200))
        assertEquals("已达到最大输入限制", App.toast())
        type(screen, R.id.feedback_content_input, "查询很快")
        App.click(screen, R.id.feedback_submit_button)
        // The success toast and the finish come only after advancing 1000, so submission completes
        // after a delay.
        App.advance(1000)
        assertEquals("提交成功", App.toast())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun contactDialogCopiesTheNumberAndCloses() {
        val screen = feedback()
        App.click(screen, R.id.feedback_contact_service)
        val dialog = ShadowDialog.getLatestDialog()
        App.click(dialog.findViewById(R.id.tv_copy))
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
        // Copy puts the service number on the clipboard, shows a toast and closes the dialog.
        assertEquals("1234567890", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", App.toast())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun onlyElevenDigitMainlandMobileNumbersAreValid() {
        // Valid: 13 and 19 prefixes with 11 digits. Invalid: a second digit of 2, 10 digits, 12
        // digits and a trailing letter.
        assertEquals(
            listOf(true, true, false, false, false, false),
            listOf("13812345678", "19900000000", "12812345678", "1381234567", "138123456789", "1381234567a").map(PhoneValidator::isValidChinesePhoneNumber)
        )
    }
}
