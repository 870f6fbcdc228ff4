/*
 * Binds one MTUserSearchBean.User row of the add-admin list. onViewCreated looks up the row's
 * views once, and onBindViewHolder fills them on each bind. Footer rows show the no-data text,
 * first and last rows get rounded top or bottom backgrounds, and the add button shows whether the
 * user is already an admin, sending "addAdmin" when a non-admin row is tapped.
 */
package com.peltevan.direct.business.pushflow.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenvolin.lib.design.adapter.recycler.holders.ItemViewHolder
import com.peltevan.direct.R
import com.peltevan.direct.business.main.config.setVisible
import com.peltevan.direct.business.pushflow.module.MTUserSearchBean
import com.peltevan.direct.library.imageloader.ImageManager

class MTAddAdminUserViewHolder(context: Context, parent: RecyclerView) :
    ItemViewHolder<MTUserSearchBean.User>(context, parent, R.layout.item_add_admin_user) {

    private lateinit var imgUserAvatar: ImageView
    private lateinit var tvUserName: TextView
    private lateinit var btnAdd: TextView

    private lateinit var noData: TextView
    private lateinit var lineView: View
    private lateinit var userInfoLl: LinearLayout

    /**
     * Fills the lateinit view fields. onBindViewHolder reads them, so it must not run before this.
     */
    override fun onViewCreated(view: View) {
        imgUserAvatar = view.findViewById(R.id.img_user_avatar)
        tvUserName = view.findViewById(R.id.tv_user_name)
        btnAdd = view.findViewById(R.id.btn_add)
        noData = view.findViewById(R.id.no_data_tv)
        lineView = view.findViewById(R.id.line_view)
        userInfoLl = view.findViewById(R.id.user_info_ll)
    }

    override fun onBindViewHolder(position: Int, user: MTUserSearchBean.User?) {
        // A null item returns early and leaves whatever the recycled views last showed.
        if (user == null) {
            return
        }
        // An empty nickName leaves the name text unchanged.
        if (!TextUtils.isEmpty(user.nickName)) {
            tvUserName.text = user.nickName
        }
        noData.setVisible(user.isFooter())
        lineView.setVisible(!user.isFooter())
        // isFirst is tested before isLast, so a one-row list whose row is both gets only the
        // top-rounded shape. Middle rows get a plain white fill.
        when {
            user.isFirst() -> {
                userInfoLl.setBackgroundResource(R.drawable.live_shape_white_corners_top_12)
            }
            user.isLast() -> {
                userInfoLl.setBackgroundResource(R.drawable.live_shape_white_corners_bottom_12)
            }
            else -> {
                userInfoLl.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            }
        }

        // With no image URL, the avatar image is cleared and the avatar background is set.
        val headImg = user.headImg
        if (!TextUtils.isEmpty(headImg)) {
            ImageManager.getInstance().loadInto(headImg, imgUserAvatar)
        } else {
            imgUserAvatar.setImageDrawable(null)
            imgUserAvatar.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        }

        // Admins get a disabled button with the added label, and others get an enabled one. Both
        // branches set the text, the enabled state and the colour, so a recycled row always takes
        // on the new state.
        if (user.isAdmin()) {
            btnAdd.text = "已添加"
            btnAdd.isEnabled = false
            btnAdd.setTextColor(ContextCompat.getColorStateList(context, R.color.ac_colorPrimaryDark_white))
        } else {
            btnAdd.text = "添加"
            btnAdd.isEnabled = true
            btnAdd.setTextColor(ContextCompat.getColorStateList(context, R.color.black_1f1f1f))
        }
        // The listener is replaced on each bind and rechecks isAdmin on the bound user when
        // tapped.
        btnAdd.setOnClickListener {
            if (!user.isAdmin()) {
                sendMessage("addAdmin")
            }
        }
    }
}
