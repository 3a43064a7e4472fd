/*
 * Presents a fragment's content view in a full-screen, title-less Dialog with a title, a cancel
 * button and a submit button. The chained setters title, onCancel, onSubmit and isModal store
 * settings that createDialog later applies when it builds the dialog, injects the three views and
 * binds them. A modal dialog hides cancel and cannot be cancelled by the system.
 */
package za.co.minotia.ugc;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.app.Fragment;

import za.co.minotia.R;

public class FullScreenDialog implements Fragment.DialogProxy {
	private Dialog dialog;
	private String title;
	private boolean modal;
	@InjectView(R.id.title)
	TextView titleView;

	@InjectView(R.id.dlgCancel)
	TextView dlgCancel;

	@InjectView(R.id.dlgSubmit)
	TextView dlgSubmit;

	/**
	 * This default dismisses the dialog built in createDialog; a listener passed to onCancel
	 * replaces it.
	 */
	private View.OnClickListener onCancel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

	private View.OnClickListener onSubmit;

	@Override
	public Dialog createDialog(Fragment frag, View contentView, Bundle state) {
		dialog = new Dialog(frag.getActivity(),
				R.style.Elections24_Dialog_FullScreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(contentView);
		applyWindowStyles(dialog.getWindow());
		// With modal set, back press and outside taps cannot close the dialog.
		dialog.setCancelable(!modal);
		// This fills the three view fields from contentView; any id missing from the layout stays
		// null, which is why bind checks each one.
		InjectionUtils.injectClass(this, contentView, FullScreenDialog.class);
		bind(contentView);

		return dialog;
	}

	protected void applyWindowStyles(Window window) {
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		window.getAttributes().windowAnimations = R.style.DialogAnimation;
	}

	protected void bind(View contentView) {
		if (titleView != null && title != null) {
			titleView.setText(title);
		}

		if(modal && dlgCancel != null){
			dlgCancel.setVisibility(View.GONE);
		}
		
		if (dlgCancel != null && onCancel != null) {
			dlgCancel.setOnClickListener(onCancel);
		}

		if (dlgSubmit != null && onSubmit != null) {
			dlgSubmit.setOnClickListener(onSubmit);
		}

	}

	public FullScreenDialog title(String title) {
		this.title = title;
		return this;
	}

	public FullScreenDialog onCancel(View.OnClickListener onCancel) {
		this.onCancel = onCancel;
		return this;
	}

	public FullScreenDialog onSubmit(View.OnClickListener onSubmit) {
		this.onSubmit = onSubmit;
		return this;
	}

	/**
	 * The return type is DialogProxy, so FullScreenDialog setters cannot be chained after it.
	 */
	public Fragment.DialogProxy isModal(boolean modal) {
		this.modal = modal;
		return this;
	}
}
