/*
 * Shows a fixed block of PK rules text in a dialog that is 80% of the screen wide and as tall as
 * its content. The OK button is the only control, and it closes the dialog.
 */
package com.rensatro.tklive.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.ScreenUtils;
import com.sdyjjj.yjys.R;

public class LivePkTipDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root layout size is ignored; the window
        // size set in onStart decides how big the dialog is.
        View view = inflater.inflate(R.layout.dialog_live_pk_tips,null);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The transparent window background lets the layout's own background show. Width
            // example: on a 1080 px wide screen, 1080 × 0.8 = 864 px.
            window.setLayout((int) (ScreenUtils.getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        TextView tvContent = view.findViewById(R.id.tvContent);
        View btnOk = view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this::onOkClicked);

        // The rules text is set in code here rather than in the layout file.
        tvContent.setText("【1】怎样开始PK？\n主播间互相邀请进行2人PK，在PK阶段（5分30秒）人气值高的一方获胜。获胜方可在下一阶段的“惩罚时间”(2分钟)内对负方进行约定的惩罚游戏。\n\n" +
                "【2】PK胜负如何判定？\n" +
                "1、人气值高的一方获胜，人气值相等则为平局，“惩罚时间”变为“交流时间”（2分钟）；\n" +
                "2、PK阶段一方提前结束PK，另一方自动获胜；\n" +
                "3、PK阶段一方因为网络原因断开直播，另一方自动获胜；\n" +
                "\n【3】如何获得人气值？\n" +
                "观众赠送主播礼物，以礼物金额值乘10的人气值（如10豆，则加100人气值），不限次数；");
    }

    /**
     * The signature takes a View so it can be passed as a method reference to setOnClickListener.
     */
    private void onOkClicked(View view) {
        dismiss();
    }
}
