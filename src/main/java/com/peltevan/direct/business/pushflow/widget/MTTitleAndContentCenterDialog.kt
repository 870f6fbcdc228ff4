/*
 * Shows a centered confirmation dialog whose title, message and two button labels come from a
 * TitleAndContentBean passed through the arguments built by newInstance. onCreateView inflates the
 * layout, reads the bean and wires both buttons. onStart then sizes the window to three quarters
 * of the screen width with wrapped height, centered on a transparent background. Each button click
 * notifies the optional listener set through setListener and then calls closeDialog.
 */
package com.peltevan.direct.business.pushflow.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.peltevan.direct.R
import com.peltevan.direct.business.pushflow.module.TitleAndContentBean

class MTTitleAndContentCenterDialog : MTBaseBottomDialog() {

    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var sureButton: TextView
    private lateinit var cancelButton: TextView
    /**
     * Stays null unless setListener is called; clicks still close the dialog without one.
     */
    private var listener: ClickListener? = null

    interface ClickListener {
        fun onSure(view: View)
        fun onCancel(view: View)
    }

    override fun onStart() {
        super.onStart()
        // Only outside touches are stopped from dismissing the dialog here.
        dialog?.setCanceledOnTouchOutside(false)
        val dialogWindow = dialog?.window
        val wm = dialogWindow?.windowManager
        // Width comes from the window's default display metrics; for example, 1080 pixels gives a
        // dialog width of 810.
        val dm = DisplayMetrics()
        wm?.defaultDisplay?.getMetrics(dm)
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels
        val params = dialogWindow?.attributes
        params?.gravity = Gravity.CENTER
        // 宽度设为屏幕3/4
        params?.width = (screenWidth * 0.75).toInt()
        // 高度自适应
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT

        // Reassigning the attributes is what applies the changed gravity and size to the window.
        dialogWindow?.attributes = params
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialogWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Requested while the view is still being created, before any content is set on the dialog
        // window.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.live_title_content_centre_dialog, container, false)
        // The "dialogBean" key must match the key newInstance stores under.
        val bean: TitleAndContentBean = arguments?.getSerializable("dialogBean") as TitleAndContentBean
        titleView = view.findViewById(R.id.live_title)
        contentView = view.findViewById(R.id.live_content)
        sureButton = view.findViewById(R.id.live_dialog_sure)
        sureButton.setOnClickListener { view -> onSureClick(view) }
        cancelButton = view.findViewById(R.id.live_dialog_cancel)
        cancelButton.setOnClickListener { view -> onCancelClick(view) }

        titleView.text = bean.title
        contentView.text = bean.content
        sureButton.text = bean.sure
        cancelButton.text = bean.cancel

        return view

    }

    private fun onSureClick(view: View) {
        listener?.onSure(view)
        closeDialog(view)
    }

    private fun onCancelClick(view: View) {
        listener?.onCancel(view)
        closeDialog(view)
    }

    fun setListener(listener: ClickListener?) {
        this.listener = listener
    }

    companion object {
        /**
         * Passing the bean through fragment arguments means it is still available when the
         * fragment is recreated.
         */
        fun newInstance(dialogBean: TitleAndContentBean): MTTitleAndContentCenterDialog {
            val args = Bundle()
            args.putSerializable("dialogBean", dialogBean)
            val fragment = MTTitleAndContentCenterDialog()
            fragment.arguments = args
            return fragment
        }
    }

}
