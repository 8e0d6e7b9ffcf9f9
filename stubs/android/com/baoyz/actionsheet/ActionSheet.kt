// Stand-in for the com.baoyz ActionSheet library (served by no registry here): a dialog of buttons,
// one per title, then the cancel button.
package com.baoyz.actionsheet

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class ActionSheet : DialogFragment() {

    interface ActionSheetListener {
        fun onDismiss(actionSheet: ActionSheet?, isCancel: Boolean)
        fun onOtherButtonClick(actionSheet: ActionSheet?, index: Int)
    }

    class Builder internal constructor(private val fragmentManager: FragmentManager) {
        private val sheet = ActionSheet()
        fun setCancelButtonTitle(title: String) = apply { sheet.cancelTitle = title }
        fun setOtherButtonTitles(vararg titles: String) = apply { sheet.titles = titles.toList() }
        fun setCancelableOnTouchOutside(cancelable: Boolean) = apply { sheet.cancelableOnTouchOutside = cancelable }
        fun setListener(listener: ActionSheetListener) = apply { sheet.listener = listener }
        fun show() = sheet.show(fragmentManager, "actionSheet")
    }

    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun createBuilder(context: Context, fragmentManager: FragmentManager) = Builder(fragmentManager)
    }

    private var cancelTitle = ""
    private var titles = listOf<String>()
    private var cancelableOnTouchOutside = false
    private var listener: ActionSheetListener? = null
    private var isCancel = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val buttons = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        (titles + cancelTitle).forEachIndexed { index, title ->
            buttons.addView(Button(requireContext()).apply {
                text = title
                setOnClickListener {
                    if (index < titles.size) {
                        isCancel = false
                        listener?.onOtherButtonClick(this@ActionSheet, index)
                    }
                    dismiss()
                }
            })
        }
        // A plain dialog of default buttons at the bottom of the window, unlike the library's
        // sheet, which slides up from the bottom with its own styled buttons.
        return Dialog(requireContext()).apply {
            setContentView(buttons)
            setCanceledOnTouchOutside(cancelableOnTouchOutside)
            window?.setGravity(Gravity.BOTTOM)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss(this, isCancel)
    }
}
