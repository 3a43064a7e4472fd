/*
 * Full-screen dialog in which the user sets how long they queued to vote, in hours and minutes.
 * The picker starts at the time stored in Ugc, and its changes are copied into hour and minute.
 * Submit sends those values to Ugc.setTimeInQueue while a loading overlay shows. On success the
 * dialog closes and a PassportFrag ancestor, if there is one, is rebound; a false result or an
 * error shows a temporary error message instead.
 */
package za.co.minotia.ugc;

import android.os.Bundle;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.TimePicker;

import app.Callback;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;

import za.co.minotia.R;

@Layout(R.layout.ugc_time_picker)
public class TimePickerFragment extends AsyncFeedbackFragment implements TimePicker.OnTimeChangedListener {

    @InjectView(R.id.dlgCancel)
    TextView dlgCancel;
    @InjectView(R.id.dlgSubmit)
    TextView dlgSubmit;
    @InjectView(R.id.timePicker)
    TimePicker timePicker;

    /**
     * Both fields are read from Ugc when the fragment is constructed, so they hold the stored
     * queue time until the picker changes them.
     */
    private int hour = Ugc.getTimeInQueueH();

    private int minute = Ugc.getTimeInQueueM();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogProxy(new FullScreenDialog().title("How much time did you spend in the voting queue?")
                .onSubmit(onSubmit));
    }

    View.OnClickListener onSubmit = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The overlay stays in Loading until the callback below replaces it.
            setState(AsyncFeedbackView.FeedbackState.Loading);
            Ugc.setTimeInQueue(hour, minute, new Callback<Boolean>() {

                private PassportFrag parent;
                private String failMessage = "Communication with server failed please try again";

                @Override
                public void onResult(Boolean result) {
                    // Only a true result counts as saved; false keeps the dialog open with the
                    // same message that a failure shows.
                    if (result) {
                        dismiss();
                        // The parent is looked up after dismiss, and its bind runs only once the
                        // time has been saved.
                        parent = getParent(PassportFrag.class);
                        if (parent != null) {
                            parent.bind();
                        }
                    } else {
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
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);

        // Starts with no feedback showing; Loading is set only on submit.
        setState(AsyncFeedbackView.FeedbackState.Hidden);
        // The picker is in 24-hour mode, so hour is 0 to 23.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        // Only now, so setting the stored hour cannot overwrite minute with the picker's own minute.
        timePicker.setOnTimeChangedListener(this);

        ((Checkable) dlgCancel).setChecked(true);
        ((Checkable) dlgSubmit).setChecked(false);

    }

    /**
     * Keeps hour and minute in step with the picker. Submit sends these fields, not the picker's values.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        this.hour = hourOfDay;
        this.minute = minute;
    }

    @Override
    public boolean showFeedbackAsOverlay() {
        return true;
    }

}
