/*
 * Builds one step page of the registration flow, with an icon, a title, a text field and an action
 * button, for an email value. The nested builder collects settings, and build() hands it to the
 * builder constructor. That constructor inflates the step layout, injects the child views and
 * applies each setting that was given. Unset settings keep the layout's defaults, and the field is
 * prefilled from the shared UserDetails email when one exists.
 */
package za.co.minotia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.ui.articles.ViewBinder;

public class RegistrationEmailView extends FrameLayout {

    /**
     * Filled by InjectionUtils.injectView in init. Every constructor calls init first, so these
     * are set before any other use.
     */
    @InjectView
    private ImageView reg_step_icon;

    @InjectView
    private TextView reg_text_main_label;

    @InjectView
    private EditText reg_text_input;

    @InjectView
    private Button btn_reg_action;

    public String title;
    public int icon;
    private String action_text;
    private String input_hint;

    private View.OnClickListener clickListener;
    private RegistrationActivity.UserDetails userDetails;
    /**
     * Zero means unset, and the layout's own input type is then kept.
     */
    private int inputType;

    public RegistrationEmailView(Context context) {
        super(context);
        init();
    }

    public RegistrationEmailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RegistrationEmailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The only constructor that applies builder settings; the three framework constructors only
     * inflate and inject.
     */
    public RegistrationEmailView(Context ctx, RegistrationStepViewBuilder builder) {
        super(ctx);
        init();

        icon = builder.icon;
        title = builder.title;
        input_hint = builder.input_hint;
        action_text = builder.action_text;
        clickListener = builder.clickListener;
        inputType = builder.inputType;
        userDetails = builder.userDetails;

        // Title and icon are always bound, while the remaining settings below are applied only
        // when they were set.
        ViewBinder.bind(this).text(R.id.reg_text_main_label, title);
        ViewBinder.bind(this).image(R.id.reg_step_icon, icon);


        if (input_hint != null) {
            reg_text_input.setHint(input_hint);
        }

        if (action_text != null) {
            btn_reg_action.setText(action_text);
        }

        if (inputType != 0) {
            reg_text_input.setInputType(inputType);
        }

        if (clickListener != null) {
            btn_reg_action.setOnClickListener(clickListener);
        }


        // Prefills the field when the shared details already carry an email.
        if (userDetails != null && userDetails.email != null) {
            reg_text_input.setText(userDetails.email);
        }

    }

    /**
     * Inflates the step layout with no parent, adds it as the only child, then injects the fields
     * from it. It must run before any injected field is touched.
     */
    private void init() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.registration_step, null));
        InjectionUtils.injectView(this);
    }

    /**
     * Mutable builder whose setters each return it for chaining. The context must be set before
     * build because it goes to the view's super constructor.
     */
    public static class RegistrationStepViewBuilder {

        public String title;
        public int icon;
        private String action_text;
        private String input_hint;
        private View.OnClickListener clickListener;
        private Context ctx;
        private int inputType;
        private RegistrationActivity.UserDetails userDetails;

        public RegistrationStepViewBuilder setUserDetails(RegistrationActivity.UserDetails details) {
            this.userDetails = details;
            return this;
        }

        public RegistrationStepViewBuilder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public RegistrationStepViewBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public RegistrationStepViewBuilder setHint(String hint) {
            this.input_hint = hint;
            return this;
        }

        public RegistrationStepViewBuilder setActionText(String actionText) {
            this.action_text = actionText;
            return this;
        }

        public RegistrationStepViewBuilder setActionClicklistener(OnClickListener actionClicklistener) {
            this.clickListener = actionClicklistener;
            return this;
        }

        public RegistrationStepViewBuilder setContext(Context context) {
            this.ctx = context;
            return this;
        }

        public RegistrationStepViewBuilder setInputType(int type) {
            inputType = type;
            return this;
        }


        /**
         * Each call creates a new view from the current settings, so one builder can produce
         * several pages.
         */
        public RegistrationEmailView build() {
            return new RegistrationEmailView(ctx, this);
        }
    }
}
