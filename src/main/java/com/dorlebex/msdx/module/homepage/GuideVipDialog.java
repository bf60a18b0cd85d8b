/*
 * Shows a centered modal that invites the user to the VIP screen for a given type id and course
 * id. The constructor builds the dialog first. It then looks up the button and close icon and
 * wires both to this class's onClick. That order matters because the view lookups need the built
 * dialog. The ids can be replaced through show(int, int) before each display, and -1 in either one
 * blocks navigation.
 */
package com.dorlebex.msdx.module.homepage;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.utils.StartActivityUtils;
import com.dorlebex.msdx.view.BaseCustomDialog;

public class GuideVipDialog implements View.OnClickListener {
    /**
     * Marks an unset type or course id; onClick compares both stored ids against it.
     */
    private final static  int INVALID_ID=-1;
    Activity context;
    private BaseCustomDialog mDialog;
    private Button btnVip;
    private ImageView ivClose;
    private int mTypeId;
    private int mCourseId;
    public GuideVipDialog(Activity context,int typeId ,int courseId) {
        this.context = context;
        this.mTypeId=typeId;
        this.mCourseId = courseId;
        initDialog();
        initView();
        initListener();
        initData();
    }

    private void initView() {
        btnVip = mDialog.getView(R.id.btn_vip);
        ivClose = mDialog.getView(R.id.iv_close);
    }

    private void initListener() {
        btnVip.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    private void initDialog() {
        mDialog = new BaseCustomDialog.Builder(context)
                .style(R.style.DialogStyle)
                .cancelBackPress(true)
                .canTouchout(true)
                .location(Gravity.CENTER)
                .size(0.5, 0.8)
                .view(R.layout.dialog_guide_vip)
                .build();
    }

    private void initData() {

    }



    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            dismiss();

        } else if (id == R.id.btn_vip) {
            // Both ids must be set. For example, typeId 3 with courseId -1 takes the short toast
            // branch instead of navigating. The dialog closes in both branches.
            if (mTypeId!=INVALID_ID&& mCourseId!=INVALID_ID){
             StartActivityUtils.gotoVip(context, mTypeId,mCourseId);
        }else {
                ToastUtils.showShort("未知错误");
            }
            dismiss();

        }
    }




    public void show(){
        if (mDialog!=null){
            mDialog.show();
        }
    }
    /**
     * Stores the new ids before showing, so a VIP click after this call uses them.
     */
    public void show(int typeId,int courseId){
        mTypeId=typeId;
        mCourseId=courseId;
        show();
    }
    public void dismiss(){
        if (mDialog!=null){
            mDialog.dismiss();
        }
    }

    public Boolean isShow() {
    return mDialog.isShowing();

    }
}
