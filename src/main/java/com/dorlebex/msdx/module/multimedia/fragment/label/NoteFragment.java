/*
 * Loads, shows and edits the user's note for one course catalog entry. A host passes the access
 * flag, catalog id and tags through getData. Once the views exist, an allowed user's note is
 * fetched with MultimediaDetailsRepo.noteDetail; otherwise only the create prompt is shown. Taps
 * on create, edit, save and cancel switch between a read-only view and an editable field. Save
 * sends the trimmed text through noteEdit and then fetches the note again. A user without access
 * who taps create gets a GuideVipDialog built from the first two tag ids.
 */
package com.dorlebex.msdx.module.multimedia.fragment.label;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.base.baseui.basefragment.AppBaseFragment;
import com.dorlebex.msdx.entity.CourseTag;
import com.dorlebex.msdx.entity.NoDataBean;
import com.dorlebex.msdx.entity.NoteDetail;
import com.dorlebex.msdx.helper.network.callback.datacallback.ResultCallback;
import com.dorlebex.msdx.module.homepage.GuideVipDialog;
import com.dorlebex.msdx.module.multimedia.MultimediaDetailsRepo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 笔记
 */
public class NoteFragment extends AppBaseFragment {

    /**
     * Zero means no catalog has been given yet, so initData skips the replay.
     */
    public int catalogId;
    /**
     * isAllow picks between fetching the note and showing the upgrade dialog; isEdit is only set
     * when the create tap opens the editor.
     */
    public boolean isAllow, isEdit;

    private TextView tvCreate;
    private LinearLayout llEdit;
    private TextView tvSave, tvCancel, tvEdit;
    private EditText etContent;

    /**
     * Built on the first denied tap and then reused, so its constructor sees the tag ids of that
     * moment while show gets the current ones each time.
     */
    private GuideVipDialog guideVipDialog;
    private List<CourseTag> tags;

    /**
     * An empty Bundle is attached so getArguments returns a non-null value.
     */
    public static NoteFragment newInstance() {
        NoteFragment fragment = new NoteFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_note;
    }

    public void getData(boolean isAllow, int catalogId, List<CourseTag> tags) {
        this.isAllow = isAllow;
        this.tags = tags;
        this.catalogId = catalogId;
        // Before initView has bound the views there is nothing to update, so the call only stores
        // the values; initData replays them.
        if (tvCreate == null) return;

        // With access the visible state depends on whether the server already has text; without it
        // the editor is hidden and only the create prompt remains.
        if (isAllow) {
            getNoteDetail();
        } else {
            tvCreate.setVisibility(View.VISIBLE);
            llEdit.setVisibility(View.GONE);
            etContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        tvCreate = view.findViewById(R.id.tv_create);
        llEdit = view.findViewById(R.id.ll_edit);
        tvSave = view.findViewById(R.id.tv_save);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvEdit = view.findViewById(R.id.tv_edit);
        etContent = view.findViewById(R.id.et_info);

        // The field starts read-only; only the create or edit taps enable typing.
        etContent.setEnabled(false);

        tvCreate.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Replays values that getData stored before initView had bound the views.
        if (catalogId != 0) getData(isAllow, catalogId, tags);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Create opens an empty, enabled editor with Save and Cancel, or shows the upgrade
            // dialog when access is denied.
            case R.id.tv_create:
                if (isAllow) {
                    tvCreate.setVisibility(View.GONE);
                    llEdit.setVisibility(View.VISIBLE);
                    etContent.setVisibility(View.VISIBLE);
                    etContent.setEnabled(true);
                    tvEdit.setVisibility(View.GONE);
                    tvSave.setVisibility(View.VISIBLE);
                    tvCancel.setVisibility(View.VISIBLE);
                    isEdit = true;
                } else {
                    if (guideVipDialog == null)
                        guideVipDialog = new GuideVipDialog(getActivity(), tagId(0), tagId(1));
                    guideVipDialog.show(tagId(0), tagId(1));
                }
                break;
            // Edit keeps the loaded text and only unlocks the field and swaps the buttons.
            case R.id.tv_edit:
                etContent.setEnabled(true);
                tvEdit.setVisibility(View.GONE);
                tvSave.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_save:
                saveNoteDetail();
                break;
            // Cancel locks the field and restores the Edit button without sending anything.
            case R.id.tv_cancel:
                etContent.setEnabled(false);
                tvEdit.setVisibility(View.VISIBLE);
                tvSave.setVisibility(View.GONE);
                tvCancel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The id of the tag at the index, or -1, which GuideVipDialog takes as unknown, before the tags
     * have come or when there are fewer.
     */
    private int tagId(int index) {
        return tags != null && tags.size() > index ? tags.get(index).getId() : -1;
    }

    /**
     * 获取笔记详情
     */
    private void getNoteDetail() {
        // The note is looked up by catalog id alone; tagId is always sent as an empty string.
        Map<String, Object> params = new HashMap<>();
        params.put("courseCatalogId", catalogId);
        params.put("tagId", "");

        new MultimediaDetailsRepo().noteDetail(TAG, params, new ResultCallback<NoteDetail>(NoteDetail.class) {
            @Override
            public void onSuccess(NoteDetail response) {
                // Empty server content is treated as no note, for example "" leads back to the
                // create prompt; otherwise the text is shown read-only with only the Edit button.
                if (TextUtils.isEmpty(response.getContent())) {
                    tvCreate.setVisibility(View.VISIBLE);
                    llEdit.setVisibility(View.GONE);
                    etContent.setVisibility(View.GONE);
                } else {
                    tvCreate.setVisibility(View.GONE);
                    llEdit.setVisibility(View.VISIBLE);
                    tvSave.setVisibility(View.GONE);
                    tvCancel.setVisibility(View.GONE);
                    etContent.setVisibility(View.VISIBLE);

                    etContent.setText(response.getContent());
                    // Puts the cursor after the last character so later editing continues at the
                    // end.
                    etContent.setSelection(etContent.length());
                }
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(msg);
            }
        });
    }

    /**
     * 笔记编辑
     */
    private void saveNoteDetail() {
        // Trimming makes whitespace-only input count as empty, so "   " is stopped with a toast
        // before any request.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort("请添加笔记");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("courseCatalogId", catalogId);
        params.put("tagId", "");
        params.put("content", content);

        new MultimediaDetailsRepo().noteEdit(TAG, params, new ResultCallback<NoDataBean>(NoDataBean.class) {
            @Override
            public void onSuccess(NoDataBean response) {
                ToastUtils.showShort("保存成功！");
                // The local buttons are reset first; the fetch that follows then replaces the
                // field with the stored text.
                etContent.setEnabled(false);
                tvSave.setVisibility(View.GONE);
                tvCancel.setVisibility(View.GONE);
                tvEdit.setVisibility(View.VISIBLE);
                getNoteDetail();
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(msg);
            }
        });
    }
}
