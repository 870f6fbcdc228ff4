/*
 * Shows a centered dialog fragment with a title, content and two buttons, all read from a
 * TitleAndContentBean stored in the arguments. Create it through newInstance so the bean is kept
 * in the arguments Bundle. onCreateView binds the texts and click handlers, and onStart sizes and
 * styles the window each time the fragment starts. Both buttons call the optional listener first
 * and then dismiss. The listener lives only in a field, so it must be set again with setListener
 * after the fragment is recreated.
 */
package com.peltevan.direct.business.pushflow.widget

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.peltevan.direct.R
import com.peltevan.direct.business.pushflow.module.TitleAndContentBean

class TitleAndContentDialog : BaseBottomDialog() {

    companion object {
        /**
         * The bean is stored as a Serializable under "dialogBean", the same key that onCreateView
         * reads back.
         */
        fun newInstance(dialogBean: TitleAndContentBean): TitleAndContentDialog {
            val args = Bundle()
            args.putSerializable("dialogBean", dialogBean);
            val fragment = TitleAndContentDialog()
            fragment.arguments = args
            return fragment
        }
    }

    private var listener : OnDialogActionListener? = null

    /**
     * These lateinit views are assigned in onCreateView. Reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var titleTv: TextView
    private lateinit var contentTv: TextView
    private lateinit var sureTv: TextView
    private lateinit var cancelTv: TextView

    /**
     * The window settings are applied here because the dialog window exists by onStart. They are
     * reapplied on every start.
     */
    override fun onStart() {
        super.onStart()
        //设置按空白处不能取消
        dialog?.setCanceledOnTouchOutside(false)
        //获取屏幕宽、高用
        val dialogWindow = getDialog()?.window
        val m = dialogWindow?.windowManager
        val d: Display? = m?.defaultDisplay  //获取屏幕解析度
        val dm = DisplayMetrics()
        d?.getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels

        val p = dialogWindow?.attributes  // 获取对话框当前的参数值
        p?.gravity = Gravity.CENTER
        // The width is 75% of the display width, truncated. For example, 1080 px gives 810 px.
        p?.width = (width * 0.75).toInt() // 宽度设置为屏幕的0.75
        p?.height = WindowManager.LayoutParams.WRAP_CONTENT //设置为自适应
        dialogWindow?.attributes = p
        // Color 0 has zero alpha, so the window background becomes transparent and only the
        // inflated layout's own background shows.
        dialogWindow?.setBackgroundDrawable(ColorDrawable(0))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The no-title feature is requested before the view is inflated and returned, because
        // window features have to be requested before the content is set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view : View = inflater.inflate(R.layout.live_title_content_centre_dialog, container, false)
        val dialogBean: TitleAndContentBean? = arguments?.getSerializable("dialogBean") as TitleAndContentBean

        titleTv = view.findViewById(R.id.live_title)
        contentTv = view.findViewById(R.id.live_content)
        sureTv = view.findViewById(R.id.live_dialog_sure)
        sureTv.setOnClickListener {
            // The listener runs before dismissal. When no listener is set, the button only
            // dismisses the dialog.
            listener?.onSure(it)
            dismissDialog(it)
        }
        cancelTv = view.findViewById(R.id.live_dialog_cancel)
        cancelTv.setOnClickListener {
            listener?.onCancel(it)
            dismissDialog(it)
        }
        titleTv.text = dialogBean?.title
        contentTv.text = dialogBean?.content
        sureTv.text = dialogBean?.sure
        cancelTv.text = dialogBean?.cancel
        return view
    }

    /**
     * Replaces any earlier listener. Passing null leaves both buttons with dismissal only.
     */
    public fun setListener(listener : OnDialogActionListener?){
        this.listener = listener
    }

    interface OnDialogActionListener{

        fun onSure(view : View)

        fun onCancel(view : View)
    }

}
