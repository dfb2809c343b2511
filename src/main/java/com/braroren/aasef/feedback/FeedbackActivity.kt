/*
 * Gathers a phone number, free-text content and a feedback category on one screen, checks the
 * input on submit, and offers a dialog for copying a contact number. initView wires the status
 * bar, the click handlers, the content watcher and the radio-group listener. Radio changes go
 * through updateFeedbackTypeSelection, which stores the category and recolours all four buttons.
 * Submitting reads both EditTexts, validates them, and after a delay shows a success toast and
 * finishes. The contact dialog is built on first use, kept in contactDialog, and dismissed by its
 * close view or after a copy.
 */
package com.braroren.aasef.feedback

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.app.ui.base.BaseActivity
import com.hzjl.train.tyzkhcp.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.PhoneValidator
import unnamed.StatusBarHelper
import unnamed.ToastUtils
import unnamed.ViewUtils

class FeedbackActivity : BaseActivity() {

    companion object {
        /**
         * The content watcher uses this only to decide when to warn. Nothing in this class trims
         * or blocks text past this length.
         */
        const val MAX_CONTENT_LENGTH = 200
        const val PHONE_LENGTH = 11
        const val COLOR_SELECTED = "#383838"
        const val COLOR_UNSELECTED = "#888888"
        /**
         * These four codes are what updateFeedbackTypeSelection stores in selectedFeedbackType,
         * one per radio button id.
         */
        const val TYPE_SUGGESTION = 1
        const val TYPE_COMPLAINT = 2
        const val TYPE_BUG = 3
        const val TYPE_OTHER = 99
        const val QQ_CONTACT_NUMBER = "1234567890"
    }

    /**
     * Starts as the suggestion code. It changes only when the radio group reports a checked id
     * that matches one of the four buttons.
     */
    private var selectedFeedbackType = TYPE_SUGGESTION
    /**
     * Stays null until the first showContactDialog call, then holds that one Dialog for later
     * calls.
     */
    private var contactDialog: Dialog? = null

    override val layoutId: Int
        get() = R.layout.activity_feedback

    override fun initView(savedInstanceState: Bundle?) {
        setupStatusBar()
        setupClickListeners()
        setupContentTextWatcher()
        setupFeedbackTypeListener()
    }

    override fun initData() {}

    private fun setupClickListeners() {
        findViewById<ImageView>(R.id.feedback_back_button).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.feedback_submit_button).setOnClickListener {
            handleSubmitFeedback()
        }
        findViewById<TextView>(R.id.feedback_contact_service).setOnClickListener {
            showContactDialog()
        }
    }

    /**
     * Both fields are trimmed before checking, so content made only of spaces counts as empty.
     */
    private fun handleSubmitFeedback() {
        val phoneNumber = findViewById<EditText>(R.id.feedback_phone_input).text.toString().trim()
        val content = findViewById<EditText>(R.id.feedback_content_input).text.toString().trim()

        // The phone check comes first, so when both fields are invalid only the phone toast is
        // shown.
        when {
            !isValidPhoneNumber(phoneNumber) -> {
                ToastUtils.showShort("请输入正确的手机号码")
            }

            content.isEmpty() -> {
                ToastUtils.showShort("反馈内容不能为空")
            }

            else -> {
                // Waits one second, then reports success and closes; nothing is sent
                CoroutineScope(Dispatchers.Main).launch {
                    // The wait suspends on the main thread without blocking it, so the UI stays
                    // responsive until the toast and finish.
                    delay(1000)
                    ToastUtils.showShort("提交成功")
                    finish()
                }
            }
        }
    }

    /**
     * An id that matches none of the four buttons changes neither the stored type nor the colours.
     * Each branch passes COLOR_SELECTED for exactly one button and COLOR_UNSELECTED for the other
     * three.
     */
    private fun updateFeedbackTypeSelection(checkedId: Int) {
        when (checkedId) {
            R.id.feedback_type_suggestion -> {
                selectedFeedbackType = TYPE_SUGGESTION
                updateFeedbackTypeColors(
                    suggestionColor = COLOR_SELECTED,
                    complaintColor = COLOR_UNSELECTED,
                    bugColor = COLOR_UNSELECTED,
                    otherColor = COLOR_UNSELECTED
                )
            }

            R.id.feedback_type_complaint -> {
                selectedFeedbackType = TYPE_COMPLAINT
                updateFeedbackTypeColors(
                    suggestionColor = COLOR_UNSELECTED,
                    complaintColor = COLOR_SELECTED,
                    bugColor = COLOR_UNSELECTED,
                    otherColor = COLOR_UNSELECTED
                )
            }

            R.id.feedback_type_bug -> {
                selectedFeedbackType = TYPE_BUG
                updateFeedbackTypeColors(
                    suggestionColor = COLOR_UNSELECTED,
                    complaintColor = COLOR_UNSELECTED,
                    bugColor = COLOR_SELECTED,
                    otherColor = COLOR_UNSELECTED
                )
            }

            R.id.feedback_type_other -> {
                selectedFeedbackType = TYPE_OTHER
                updateFeedbackTypeColors(
                    suggestionColor = COLOR_UNSELECTED,
                    complaintColor = COLOR_UNSELECTED,
                    bugColor = COLOR_UNSELECTED,
                    otherColor = COLOR_SELECTED
                )
            }
        }
    }

    private fun setupContentTextWatcher() {
        findViewById<EditText>(R.id.feedback_content_input).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The field is read again here after the change has been applied. Every edit that
                // leaves 200 or more characters shows another toast. For example, typing the 200th
                // character warns, and deleting from 201 down to 200 also warns.
                if (findViewById<EditText>(R.id.feedback_content_input).text.length >= MAX_CONTENT_LENGTH) {
                    ToastUtils.showShort("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * The length test short-circuits, so PhoneValidator only ever sees 11-character strings. A
     * 10-character input fails without calling it.
     */
    private fun isValidPhoneNumber(phoneNumber: String): Boolean {
        return phoneNumber.length == PHONE_LENGTH &&
                PhoneValidator.isValidChinesePhoneNumber(phoneNumber)
    }

    private fun showContactDialog() {
        // The Elvis operator builds the Dialog once and reuses it. The content and listeners below
        // are still applied again on every call.
        contactDialog = contactDialog ?: Dialog(this, R.style.DialogTheme)
        contactDialog?.apply {
            setContentView(R.layout.dialog_lxkf)
            // Inside apply, findViewById and dismiss resolve to the Dialog, so these views are
            // looked up in the dialog's layout.
            findViewById<View>(R.id.iv_fock).setOnClickListener { dismiss() }
            findViewById<View>(R.id.tv_copy).setOnClickListener { copyContactNumber() }
            setCanceledOnTouchOutside(true)
            show()
        }
    }

    private fun setupFeedbackTypeListener() {
        findViewById<RadioGroup>(R.id.feedback_type_group).setOnCheckedChangeListener { _, checkedId ->
            updateFeedbackTypeSelection(checkedId)
        }
    }

    /**
     * The clip replaces whatever is on the clipboard at the time. The dialog closes only after the
     * toast is shown.
     */
    private fun copyContactNumber() {
        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(
            ClipData.newPlainText(
                "QQ Contact",
                QQ_CONTACT_NUMBER
            )
        )
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        contactDialog?.dismiss()
    }

    /**
     * Each colour string goes through Color.parseColor, which throws IllegalArgumentException on a
     * malformed value. Callers pass only the two companion constants.
     */
    private fun updateFeedbackTypeColors(
        suggestionColor: String,
        complaintColor: String,
        bugColor: String,
        otherColor: String
    ) {
        ViewUtils.setTextColor(
            findViewById<RadioButton>(R.id.feedback_type_suggestion),
            Color.parseColor(suggestionColor)
        )
        ViewUtils.setTextColor(
            findViewById<RadioButton>(R.id.feedback_type_complaint),
            Color.parseColor(complaintColor)
        )
        ViewUtils.setTextColor(
            findViewById<RadioButton>(R.id.feedback_type_bug),
            Color.parseColor(bugColor)
        )
        ViewUtils.setTextColor(
            findViewById<RadioButton>(R.id.feedback_type_other),
            Color.parseColor(otherColor)
        )
    }

    /**
     * Runs first in initView, so the header is adjusted before any listeners are attached.
     */
    private fun setupStatusBar() {
        val headerLayout = findViewById<RelativeLayout>(R.id.feedback_header)
        StatusBarHelper.applyTo(headerLayout)
        StatusBarHelper.setLightStatusBar(this, true)
    }
}
