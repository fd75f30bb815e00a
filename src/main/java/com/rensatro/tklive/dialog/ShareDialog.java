/*
 * Presents share options in a bottom sheet: WeChat chat, WeChat Moments, cancel, and an optional
 * custom settings button. The ShareInfo is read from the arguments in onCreate. A share button
 * calls WeChatShare.shareWebPage with a platform code, reports the boolean result to the optional
 * listener and dismisses the sheet. customVisible and dimBackground are plain fields read when the
 * view is created and when the dim amount is asked for, so their setters must run before the
 * dialog is shown.
 */
package com.rensatro.tklive.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rensatro.tklive.model.ShareInfo;
import com.rensatro.tklive.util.WeChatShare;
import com.sdyjjj.yjys.R;

public class ShareDialog extends BaseBottomSheetDialogFragment implements View.OnClickListener
{
	private View wxButton;
	private View wxCircleButton;
	private View customButton;
	private View cancelButton;

	private ShareInfo shareInfo;
	private boolean customVisible;
	private boolean dimBackground;
	private ShareInvokeResultListener resultListener;

	/**
	 * liveId is not read in this class, but it travels in the same Bundle that the custom button
	 * passes on to ShareSettingDialog.
	 */
	public static ShareDialog newInstance (ShareInfo shareInfo, String liveId)
	{
		ShareDialog dialog = new ShareDialog();
		Bundle args = new Bundle();
		args.putParcelable("ShareInfo", shareInfo);
		args.putString("LiveId", liveId);
		dialog.setArguments(args);
		return dialog;
	}

	@NonNull
	@Override
	protected View createContentView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container)
	{
		return inflater.inflate(R.layout.dialog_share, container, false);
	}

	/**
	 * Stored only in a field and not in the arguments, so the value returns to false if the system
	 * recreates the fragment.
	 */
	public void setDimBackground (boolean dimBackground)
	{
		this.dimBackground = dimBackground;
	}

	public void setCustomVisible (boolean visible)
	{
		this.customVisible = visible;
	}

	@Override
	public void onClick (View v)
	{
		if (v == wxButton) {
			// With no ShareInfo, the click is ignored: no share, no callback and the sheet stays
			// open.
			if (shareInfo == null) {
				return;
			}
			// Platform code 0 is WeChat chat and 1 is Moments, and the same code is passed to the
			// listener.
			boolean result = WeChatShare.shareWebPage(getContext(), 0, shareInfo);
			if (resultListener != null) resultListener.onShareInvokeResult(0, result);
			dismiss();
		} else if (v == wxCircleButton) {
			if (shareInfo == null) {
				return;
			}
			boolean result = WeChatShare.shareWebPage(getContext(), 1, shareInfo);
			if (resultListener != null) resultListener.onShareInvokeResult(1, result);
			dismiss();
		} else if (v == cancelButton) {
			dismiss();
		} else if (v == customButton) {
			// Shown with the child fragment manager, so it is nested in this dialog and gets the
			// same arguments, including "LiveId".
			ShareSettingDialog dialog = new ShareSettingDialog();
			dialog.setArguments(getArguments());
			dialog.show(getChildFragmentManager(), "ShareSettingDialog");
		}
	}

	@Override
	public void onCreate (@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		shareInfo = requireArguments().getParcelable("ShareInfo");
	}

	@Override
	public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		if (cancelButton == null) {
			wxButton = view.findViewById(R.id.btnWX);
			wxCircleButton = view.findViewById(R.id.btnWXCircle);
			cancelButton = view.findViewById(R.id.btnCancel);
			customButton = view.findViewById(R.id.btnCustom);
			wxButton.setOnClickListener(this);
			wxCircleButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			customButton.setOnClickListener(this);
		}
		// Applied on every view creation from the current customVisible value.
		customButton.setVisibility(customVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected float getDimAmount ()
	{
		// 0.6 dims the screen behind the sheet, and 0 leaves it undimmed.
		return dimBackground ? 0.6f : 0f;
	}

	public void setOnShareInvokeResultListener (ShareInvokeResultListener listener)
	{
		this.resultListener = listener;
	}

	public interface ShareInvokeResultListener
	{
		/**
		 * @param platform 0 - weixin, 1 - weixin circle
		 */
		void onShareInvokeResult (int platform, boolean success);
	}
}
