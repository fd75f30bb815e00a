/*
 * Shows red envelope records in a non-draggable bottom sheet with three child pages in one
 * container: a base list, a single envelope's claim record and an all-records page. Tapping an
 * envelope in the list opens the single page, and the right button opens the all-records page. The
 * back button returns to the list. Pages are hidden and shown rather than replaced, so each keeps
 * its state. The shared currentMode field records which page forward navigation opened, so back
 * knows which one to hide.
 */
package com.rensatro.tklive.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.rensatro.tklive.fragment.RedEnvelopeAllRecordFragment;
import com.rensatro.tklive.fragment.RedEnvelopeRecordFragment;
import com.rensatro.tklive.fragment.RedEnvelopeSingleRecordFragment;
import com.rensatro.tklive.model.RedEnvelope;
import com.sdyjjj.yjys.R;

public class RedEnvelopeRecordDialog extends BaseBottomSheetDialogFragment implements View.OnClickListener
{
	private TextView titleView;
	private View backButton;
	private TextView rightButton;

	/**
	 * Base list page, tagged "record" so it can be found again after the child fragment manager
	 * restores it.
	 */
	private RedEnvelopeRecordFragment recordFragment;
	/**
	 * Created on the first envelope click, then kept hidden and reused for later clicks.
	 */
	private RedEnvelopeSingleRecordFragment singleRecordFragment;
	/**
	 * Created on the first right-button click, then kept hidden and reused.
	 */
	private RedEnvelopeAllRecordFragment allRecordFragment;

	// 1 = single record page shown, 2 = all records page shown
	private int currentMode;

	@NonNull
	@Override
	protected View createContentView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container)
	{
		View v = inflater.inflate(R.layout.dialog_red_envelope_record, null);
		titleView = v.findViewById(R.id.tvTitle);
		backButton = v.findViewById(R.id.btnBack);
		rightButton = v.findViewById(R.id.btnRight);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		return v;
	}

	@Override
	protected boolean isDraggable ()
	{
		return false;
	}

	/**
	 * Set on the list page in onViewCreated. It hides the list, slides in the single record page
	 * for the tapped envelope and switches the header to back-button mode.
	 */
	private RedEnvelopeRecordFragment.OnRedEnvelopeClickListener envelopeClickListener
			= new RedEnvelopeRecordFragment.OnRedEnvelopeClickListener()
	{
		@Override
		public void onEnvelopeClick (RedEnvelope redEnvelope)
		{
			currentMode = 1;
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.right_to_left_in, R.anim.right_to_left_out);
			if (singleRecordFragment == null) {
				singleRecordFragment = RedEnvelopeSingleRecordFragment.newInstance(redEnvelope.id);
				transaction.hide(recordFragment).add(R.id.fragmentContainer, singleRecordFragment).commit();
			} else {
				Bundle arg = new Bundle();
				arg.putString("id", redEnvelope.id);
				singleRecordFragment.setArguments(arg);
				transaction.hide(recordFragment).show(singleRecordFragment).commit();
			}

			rightButton.setVisibility(View.GONE);
			titleView.setText("领取记录");
			backButton.setVisibility(View.VISIBLE);
			// setListener(null) clears the end listener that a back press attaches. Without it, an
			// unfinished fade-out could set the button to GONE after it has just been shown again.
			backButton.animate().alpha(1f).setDuration(400).setListener(null).start();
		}
	};

	@Override
	public void onClick (View v)
	{
		if (v == backButton) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.left_to_right_in, R.anim.left_to_right_out);
			// Hides whichever page currentMode names, 1 for single and 2 for all, then slides the
			// list back in with the reverse animation.
			transaction.hide(currentMode == 1 ? singleRecordFragment : allRecordFragment).show(recordFragment).commit();

			// The button fades out first and is set to GONE only when the fade ends, so it stays
			// visible while fading.
			backButton.animate().alpha(0f).setDuration(400).setListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd (Animator animation)
				{
					backButton.setVisibility(View.GONE);
				}
			}).start();
			titleView.setText("红包记录");
			rightButton.setVisibility(View.VISIBLE);
		} else if (v == rightButton) {
			currentMode = 2;

			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.right_to_left_in, R.anim.right_to_left_out);
			if (allRecordFragment == null) {
				allRecordFragment = new RedEnvelopeAllRecordFragment();
				transaction.hide(recordFragment).add(R.id.fragmentContainer, allRecordFragment).commit();
			} else {
				transaction.hide(recordFragment).show(allRecordFragment).commit();
			}
			rightButton.setVisibility(View.GONE);
			titleView.setText("红包领取记录");
			backButton.setVisibility(View.VISIBLE);
			// Clears any pending fade-out listener for the same reason as in the envelope click
			// handler.
			backButton.animate().alpha(1f).setDuration(400).setListener(null).start();
		}
	}

	@Override
	public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The lookup by tag stops a second list page from being added over the restored one. The
		// listener is set again every time because it is not kept across recreation.
		recordFragment = (RedEnvelopeRecordFragment) getChildFragmentManager().findFragmentByTag("record");
		if (recordFragment == null) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			recordFragment = new RedEnvelopeRecordFragment();
			transaction.add(R.id.fragmentContainer, recordFragment, "record").commit();
		}
		recordFragment.setOnRedEnvelopeClickListener(envelopeClickListener);
	}

	/**
	 * Peek and expand ratios for the base sheet: 0.6 and 0.8.
	 */
	@Override
	protected float getPeekRatio ()
	{
		return 0.6f;
	}

	@Override
	protected float getExpandRatio ()
	{
		return 0.8f;
	}
}
