/*
 * Shows a full-screen dialog where the user picks happy or unhappy, types a reason and submits
 * both through Ugc.setMood. onCreate installs a FullScreenDialog whose submit button runs
 * onSubmit. afterViewCreated wires the two mood buttons to toggleState and replays the stored
 * mood, so the label and images match it from the start. The happy field is the shared state: it
 * is read from Ugc when the fragment is built, changed by toggleState and sent on submit.
 */
package za.co.minotia.ugc;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.Callback;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.config.BaseRoute;

import za.co.minotia.R;

@Layout(R.layout.ugc_feel_picker)
public class FeelPickerFragment extends AsyncFeedbackFragment {


	@InjectView(R.id.btnHappy)
	ImageView btnHappy;

	@InjectView(R.id.btnUnhappy)
	ImageView btnUnhappy;

	@InjectView(R.id.feelLabel)
	TextView feelLabel;

	@InjectView(R.id.feelText)
	TextView feelText;

	/**
	 * Read from Ugc when the fragment instance is created, before any view exists.
	 */
	boolean happy = Ugc.isHappy();

	View.OnClickListener onSubmit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setState(AsyncFeedbackView.FeedbackState.Loading);
			App.log().debug(FeelPickerFragment.this, "submit %s %s", happy,
					"" + feelText.getText());
			Ugc.setMood(happy, "" + feelText.getText(), new Callback<Boolean>() {

				private String failMessage = "Communication with server failed please try again";

				@Override
				public void onResult(Boolean result) {
					if (result) {
						// The parent is refreshed only when this fragment sits under a
						// PassportFrag, so it shows the new mood; the dialog closes either way.
						PassportFrag parent = getParent(PassportFrag.class);
						if (parent != null) {
							parent.bind();
						}
						dismiss();
					} else {
						// Both a false result and an error show the same temporary message and
						// leave the dialog open for a retry.
						setTempState(AsyncFeedbackView.FeedbackState.Error, failMessage);
					}
				}

				@Override
				public void onError(Throwable error) {
					App.log().error(FeelPickerFragment.class, error);
					setTempState(AsyncFeedbackView.FeedbackState.Error, failMessage);
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only submit is set here; cancel keeps FullScreenDialog's default, which dismisses the
		// dialog.
		setDialogProxy(new FullScreenDialog().title("How you feel").onSubmit(
				onSubmit));
	}

	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		feelText.setText(Ugc.getFeelText());

		btnHappy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleState(true);
			}
		});

		btnUnhappy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleState(false);
			}
		});

		// performClick runs the listeners set just above, so they must be attached first; this is
		// what draws the initial label and button images.
		if (happy) {
			btnHappy.performClick();
		} else {
			btnUnhappy.performClick();
		}

		feelText.setText(Ugc.getFeelText());
		setState(AsyncFeedbackView.FeedbackState.Hidden);
	}

	/**
	 * For example, toggleState(false) sets the label to "WHY WERE YOU UNHAPPY?", shows the plain
	 * happy image and the selected unhappy image.
	 */
	protected void toggleState(boolean isHappy) {
		happy = isHappy;
		feelLabel
				.setText("WHY WERE YOU " + (happy ? "HAPPY" : "UNHAPPY") + "?");
		btnHappy.setImageResource(happy ? R.drawable.moods_input_happy_selected
				: R.drawable.moods_input_happy);
		btnUnhappy
				.setImageResource(happy ? R.drawable.moods_input_unhappy
						: R.drawable.moods_input_unhappy_selected);
	}

	@Override
	public boolean showFeedbackAsOverlay() {
		return true;
	}

	public static class Route extends BaseRoute {

		public static final String ROUTE = "feelpickerfrag";

		@Override
		public Class<?> getFragmentClass() {
			return FeelPickerFragment.class;
		}
	}
}
