/*
 * Shows an app-update prompt as a dialog built from the message object stored in the fragment
 * arguments. onCreateDialog reads that message, then initUI calls initDialog to create the
 * top-anchored, full-width dialog and its content view, finds the views in it and fills the
 * description. The close image dismisses that dialog. The update image opens a determinate
 * progress dialog whose show listener starts the download of the message's URL and registers a
 * progress listener that advances the bar until it reports 100, then closes it.
 */
package com.lorletro.steel.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorletro.steel.model.CompanyInfoAndVersion;
import com.lorletro.steel.utils.DownloadUtils;
import com.yyhl1.yxhlwhw.R;

public class VersionUpdateFragment extends DialogFragment {

    /**
     * Created in initDialog, returned from onCreateDialog and dismissed by the close image, so
     * initDialog must run before either use.
     */
    private Dialog dialog;
    private LayoutInflater inflater;
    private ImageView img_update;
    private TextView tv_update_content,tv_version_num;
    private ImageView img_close;
    private String version_des;
    /**
     * Read from the arguments in onCreateDialog before initUI runs, because initUI reads its
     * version description at once.
     */
    private CompanyInfoAndVersion.MsgBean msg;

    /**
     * The system uses this constructor when it recreates the fragment, and the message then comes
     * back from the saved arguments.
     */
    public VersionUpdateFragment() {

    }


    /**
     * The message is kept in the arguments, so an instance recreated through the empty
     * constructor shows it too.
     */
    public VersionUpdateFragment(CompanyInfoAndVersion.MsgBean msg) {
        Bundle args = new Bundle();
        args.putSerializable("msg", msg);
        setArguments(args);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires arguments holding a "msg" entry, so an instance made with the empty constructor
        // needs setArguments first.
        msg = (CompanyInfoAndVersion.MsgBean) getArguments().getSerializable("msg");
        initUI();
        return dialog;
    }

    private void initUI() {
        View v = initDialog();
        img_update = ((ImageView) v.findViewById(R.id.img_update));
        tv_update_content = ((TextView) v.findViewById(R.id.tv_update_content));
        tv_version_num = ((TextView) v.findViewById(R.id.tv_version_num));
        img_close = ((ImageView) v.findViewById(R.id.img_close));
        version_des = msg.getVersion_des();
        // Each semicolon-separated item goes on its own line, so "fix A;fix B" becomes "fix A\nfix
        // B\n" with a trailing newline. An empty description gives a single "\n", and a null one
        // throws here.
        String[] split = version_des.split(";");
        String update_content="";
        for (int i=0;i<split.length;i++){
            update_content+=split[i]+"\n";
        }
        tv_update_content.setText(update_content);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        img_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the field read from the arguments, which shadows nothing here, so the
                // download uses that message's URL.
                showProgressDeterminateDialog(msg);
            }
        });
    }

    /**
     * Kept as a field so the progress listener can update and close the same dialog after this
     * method returns.
     */
    private MaterialDialog showDialog;
    public void showProgressDeterminateDialog(CompanyInfoAndVersion.MsgBean msg) {
        showDialog = new MaterialDialog.Builder(getContext())
                .title(R.string.progress_dialog)
                .content(R.string.please_wait)
                .contentGravity(GravityEnum.CENTER)
                .canceledOnTouchOutside(false)
                .progress(false, 100, true)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        final MaterialDialog dialog = (MaterialDialog) dialogInterface;
                        DownloadUtils mDownloadutil = new DownloadUtils();
                        DownloadUtils.download(getContext(), msg.getDownload_url());
                        mDownloadutil.setDownLoadListener(new DownloadUtils.DownLoad_Listener() {
                            @Override
                            public void Down_Progress(int Progress) {
                                // A report of exactly 100 switches the text to the done label and
                                // closes the dialog, and any other value only moves the bar.
                                if (Progress == 100) {
                                    showDialog.setContent(getString(R.string.md_done_label));
                                    showDialog.dismiss();
                                } else {
                                    showDialog.setProgress(Progress);
                                }
                            }
                        });

                    }
                }).show();
    }

    /**
     * 初始化Dialog
     */
    @NonNull
    private View initDialog() {
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        // Android requires window features to be requested before setContentView, so this call has
        // to stay above it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_version_update, null);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Pins the dialog to the top edge and stretches it to the full screen width, overriding
        // the style's window size.
        lp.gravity = Gravity.TOP;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return v;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 去除dialogfragment中的一些默认边距
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
