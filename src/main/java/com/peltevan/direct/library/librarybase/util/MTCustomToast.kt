package com.peltevan.direct.library.librarybase.util

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.peltevan.direct.R

/**
 * Toast工具类
 * 提供自定义Toast显示功能，支持成功、错误、警告、信息等不同样式
 */
object MTCustomToast {
    // Toast类型枚举
    enum class Type(val backgroundRes: Int, val iconRes: Int) {
        /**
         * DEFAULT reuses the background drawable as its icon, so with showIcon left true a DEFAULT
         * toast shows the background shape in the icon slot unless show or showVertical is given
         * an icon.
         */
        DEFAULT(R.drawable.mt_toast_bg_default, R.drawable.mt_toast_bg_default),
        SUCCESS(R.drawable.mt_toast_bg_default, R.mipmap.ic_live_toast_success),
        ERROR(R.drawable.mt_toast_bg_default, R.mipmap.ic_live_toast_error),
        WARNING(R.drawable.mt_toast_bg_default, R.drawable.ic_toast_warning),
        INFO(R.drawable.mt_toast_bg_default, R.drawable.ic_toast_info)
    }

    // Toast位置枚举
    enum class Position(val gravity: Int) {
        TOP(Gravity.TOP),
        CENTER(Gravity.CENTER),
        BOTTOM(Gravity.BOTTOM)
    }

    /**
     * Each builder holds its own context, text and placement. Nothing in it is reset after
     * showing, so calling show or showVertical again repeats the same toast.
     */
    class ToastBuilder {
        private val context: Context
        private val title: CharSequence?
        private val message: CharSequence

        /**
         * Defaults give a short toast at the bottom, raised 100 pixels from the edge, with the
         * type's icon shown.
         */
        private var gravity = Gravity.BOTTOM
        private var xOffset = 0
        private var yOffset = 100 // 默认底部偏移100
        private var duration = Toast.LENGTH_SHORT
        private var type = Type.DEFAULT
        /**
         * No setter changes this, so every toast from this builder shows an icon.
         */
        private var showIcon = true // 是否显示图标

        constructor(context: Context, message: CharSequence) {
            this.context = context
            // The message-only constructor leaves title null. showVertical then hides the title
            // row, and show never reads it.
            this.title = null
            this.message = message
        }

        constructor(context: Context, title: CharSequence, message: CharSequence) {
            this.context = context
            this.title = title
            this.message = message
        }

        fun setType(type: Type): ToastBuilder {
            this.type = type
            return this
        }

        /**
         * The gravity is used as given. Offsets go straight to Toast.setGravity, so yOffset is
         * measured from whichever edge the gravity picks.
         */
        fun setGravityAndOffset(gravity: Int, xOffset: Int, yOffset: Int): ToastBuilder {
            this.gravity = gravity
            this.xOffset = xOffset
            this.yOffset = yOffset
            return this
        }

        fun setPosition(position: Position): ToastBuilder {
            return when (position) {
                // TOP and BOTTOM both use a yOffset of 100. With Gravity.TOP this pushes the toast
                // down from the top, and with Gravity.BOTTOM it lifts it up from the bottom.
                Position.TOP -> setGravityAndOffset(Gravity.TOP, 0, 100) // 使用yOffset来控制距离顶部的距离
                Position.CENTER -> setGravityAndOffset(Gravity.CENTER, 0, 0)
                Position.BOTTOM -> setGravityAndOffset(Gravity.BOTTOM, 0, 100) // 使用yOffset来控制距离底部的距离
            }
        }

        /**
         * Display the toast (horizontal layout), can specify custom icon
         *
         * @param icon Custom icon resource, if not specified, use the default icon for the type
         */
        fun show(icon: Int? = null) {
            // Any failure while inflating, finding views or setting the view falls back to a plain
            // text toast with the same message and duration. The type, icon and position are lost
            // in that case.
            try {
                // 使用ApplicationContext 和自定义布局
                val toast = Toast(context.applicationContext)

                // 使用自定义布局
                val toastView =
                    LayoutInflater.from(context.applicationContext).inflate(R.layout.mt_custom_toast, null)

                // 设置背景
                val toastContainer = toastView.findViewById<LinearLayout>(R.id.toast_container)
                toastContainer.setBackgroundResource(type.backgroundRes)

                // Set icon
                val iconView = toastView.findViewById<ImageView>(R.id.toast_icon)
                // An explicit icon always wins over the type's icon. It is only applied when
                // showIcon is true.
                val iconResource = icon ?: type.iconRes
                if (showIcon) {
                    iconView.visibility = View.VISIBLE
                    iconView.setImageResource(iconResource)
                } else {
                    iconView.visibility = View.GONE
                }

                // Set message text
                val messageView = toastView.findViewById<TextView>(R.id.toast_message)
                messageView.text = message

                // Placement is set after the custom view is attached. The fallback toast keeps the
                // system default position.
                toast.view = toastView
                toast.duration = duration
                toast.setGravity(gravity, xOffset, yOffset)
                toast.show()
            } catch (e: Exception) {
                e.printStackTrace()
                // 如果自定义布局失败，使用普通Toast
                android.widget.Toast.makeText(context, message, duration).show()
            }
        }

        /**
         * Display the toast (vertical layout), with title and message on top and bottom
         *
         * @param icon Custom icon resource, if not specified, use the default icon for the type
         */
        fun showVertical(icon: Int? = null) {
            // This follows the same steps as show but inflates the vertical layout and also fills
            // the title view.
            try {
                // 使用ApplicationContext和垂直布局
                val toast = Toast(context.applicationContext)

                // 使用垂直布局
                val toastView = LayoutInflater.from(context.applicationContext)
                    .inflate(R.layout.mt_custom_vertical_toast, null)

                // 设置背景
                val toastContainer = toastView.findViewById<LinearLayout>(R.id.toast_container)
                toastContainer.setBackgroundResource(type.backgroundRes)

                // Set icon
                val iconView = toastView.findViewById<ImageView>(R.id.toast_icon)
                val iconResource = icon ?: type.iconRes
                if (showIcon) {
                    iconView.visibility = View.VISIBLE
                    iconView.setImageResource(iconResource)
                } else {
                    iconView.visibility = View.GONE
                }

                // Set title text
                val titleView = toastView.findViewById<TextView>(R.id.toast_title)
                val messageView = toastView.findViewById<TextView>(R.id.toast_message)

                // If title is empty, hide title view
                if (title.isNullOrEmpty()) {
                    titleView.visibility = View.GONE
                } else {
                    titleView.visibility = View.VISIBLE
                    titleView.text = title
                }

                // Set message text
                messageView.text = message

                toast.view = toastView
                toast.duration = duration
                toast.setGravity(gravity, xOffset, yOffset)
                toast.show()
            } catch (e: Exception) {
                e.printStackTrace()
                // 如果自定义布局失败，使用普通Toast
                android.widget.Toast.makeText(context, message, duration).show()
            }
        }
    }

    /**
     * 创建一个仅包含消息的ToastBuilder
     * @param context 应用上下文
     * @param message 消息内容
     * @return ToastBuilder实例
     */
    @JvmStatic
    fun makeToast(context: Context, message: CharSequence): ToastBuilder {
        return ToastBuilder(context, message)
    }

    /**
     * 创建一个包含标题和消息的ToastBuilder
     * @param context 应用上下文
     * @param title 标题
     * @param message 消息内容
     * @return ToastBuilder实例
     */
    @JvmStatic
    fun makeToast(context: Context, title: CharSequence, message: CharSequence): ToastBuilder {
        return ToastBuilder(context, title, message)
    }
}
