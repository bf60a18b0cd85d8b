/*
 * Edits a piece of text and returns it to the launching screen. The field starts with the
 * DEFAULT_TEXT extra when that is non-empty. Save puts the field's contents under RESULT_TEXT in a
 * new intent, sets RESULT_OK and finishes, so callers must start it for a result.
 */
package com.dorlebex.msdx.module.mine.text

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import com.dorlebex.msdx.R
import com.dorlebex.msdx.base.baseui.baseactivity.AppBaseActivity
import com.dorlebex.msdx.widget.CommonTitleBar

/**
 * 编辑文本
 */
class EditTextActivity : AppBaseActivity() {

    /**
     * Callers use these same keys to pass the starting text and to read the result.
     */
    companion object {
        @JvmField
        var RESULT_TEXT = "result_text"
        @JvmField
        var DEFAULT_TEXT = "default_text"
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_edit_text
    }

    override fun addCommonTitlebar(root: RelativeLayout): View {
        val commonTitleBar = CommonTitleBar(this, root)
        commonTitleBar.initTitleBar(
            this,
            resources.getString(R.string.edit_text_title),
            null,
            null
        )
        return commonTitleBar
    }

    override fun initView(savedInstanceState: Bundle?) {
        val et_text = findViewById<EditText>(R.id.et_text)
        val defaultText = intent.getStringExtra(DEFAULT_TEXT)
        if (!TextUtils.isEmpty(defaultText)) {
            et_text.setText(defaultText)
        }
        findViewById<Button>(R.id.bt_save).setOnClickListener {
            // The field is read at click time, so an empty field returns an empty string rather
            // than null.
            val s = et_text.text.toString()
            val intent = Intent()
            intent.putExtra(RESULT_TEXT, s)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun initData() {
        mStatusBarHelper.setBarStyle(android.R.color.white)
    }

}
