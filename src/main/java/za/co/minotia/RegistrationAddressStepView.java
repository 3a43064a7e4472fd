/*
 * Builds the wizard page for the address step: a text field whose entry is sent to a remote
 * address search, and a list of the matches it returns. The builder passes the icon, title, hint,
 * input type, step listener and shared user details to the constructor, which fills the inflated
 * layout and wires up the button, keyboard and text listeners. Picking a match wraps it, together
 * with the text the user typed, puts it in the input field's tag, and hands that field to the step
 * listener. Skipping calls the same listener with no match chosen. A counter of started searches
 * makes sure only the latest search's answer changes the screen.
 */
package za.co.minotia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.v1.AddressSearchResult;
import com.miritix.v1.ExtendedAddressSearchResult;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegistrationAddressStepView extends FrameLayout {
    @InjectView
    private LinearLayout address_results_container;
    @InjectView
    private Button btn_reg_action;
    @InjectView
    private ListView listview;
    @InjectView
    private ProgressBar reg_address_progress;
    @InjectView
    private TextView reg_address_result_header;
    /**
     * Step listener from the builder; it gets reg_text_input when a match is picked or Skip is
     * chosen in the error dialog, and the button when the button is pressed with empty input.
     */
    private View.OnClickListener clickListener;
    @InjectView
    private ImageView reg_step_icon;
    @InjectView
    private EditText reg_text_input;
    @InjectView
    private TextView reg_text_main_label;
    /**
     * Zero means no type was given, so the layout's own input type is kept.
     */
    private int inputType;

    /**
     * Used here only to prefill the field with the address typed in an earlier run.
     */
    private RegistrationActivity.UserDetails userDetails;
    /**
     * Counts the searches started, so only the latest one's answer is shown.
     */
    private int searches;

    /**
     * The constructors without a builder only inflate the layout; no listener, texts or search
     * wiring is set up.
     */
    public RegistrationAddressStepView(Context context) {
        super(context);
        init();
    }

    public RegistrationAddressStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RegistrationAddressStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private String action_text;
    public int icon;
    public String title;
    private String input_hint;

    /**
     * Copies the builder's settings first, because the listeners set below read clickListener from
     * this view rather than from the builder.
     */
    public RegistrationAddressStepView(Context ctx, final RegistrationAddressStepViewBuilder builder) {
        super(ctx);
        init();
        icon = builder.icon;
        title = builder.title;
        input_hint = builder.input_hint;
        action_text = builder.action_text;
        clickListener = builder.clickListener;
        inputType = builder.inputType;
        userDetails = builder.userDetails;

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

        // The button does two jobs: with empty input it hands over to the step listener, which
        // moves the wizard on, and with text it starts a search.
        btn_reg_action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reg_text_input.getText().length() <1){
                    if (clickListener!=null) {
                        clickListener.onClick(view);
                    }
                } else {
                    performSearch(reg_text_input.getText().toString());
                }
            }
        });

        // Results stay hidden until the first search starts.
        address_results_container.setVisibility(GONE);
        // The keyboard's search action starts a search too; returning false leaves the event
        // unconsumed, so the default handling still runs.
        reg_text_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(reg_text_input.getText().toString());
                }

                return false;
            }

        });

        // The button label follows the input, SEARCH with text and NEXT when empty, matching what
        // the button does; after the first edit, any action text from the builder is replaced.
        reg_text_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length()>0){
                    btn_reg_action.setText("SEARCH");
                } else {
                    btn_reg_action.setText("NEXT");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The prefill goes through the text watcher, so the button reads SEARCH from the start.
        if (userDetails!=null && userDetails.address!=null){
            reg_text_input.setText(userDetails.address.getEnteredAddress());
        }
    }
    /**
     * Gives the list a fixed height equal to the sum of its measured rows plus the dividers
     * between them, for example three rows of 100 px with a 2 px divider give 3*100 + 2*2 = 304
     * px. A list with no adapter is left as it is.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        android.widget.ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * An empty adapter is set first so old matches disappear while the new request loads. The
     * answer of an earlier search that comes back after a later one started is dropped.
     */
    private void performSearch(final String term) {
        // Each search keeps its own number, and the callbacks compare it with the counter to find
        // out whether a newer search has started.
        final int search = ++searches;
        ListAdapter listAdapter=new ListAdapter();
        listAdapter.data=new ArrayList<>();
        listview.setAdapter(listAdapter);
        listview.setOnTouchListener(new OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v,
                                   MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        reg_address_result_header.setText("Loading....");
        reg_address_progress.setVisibility(VISIBLE);
        // The action button is hidden once a search starts. From here, the user goes on by picking
        // a match, by choosing Skip in the error dialog, or with the button that comes back when
        // nothing matches.
        btn_reg_action.setVisibility(View.GONE);
        // The keyboard is closed so the results area can be seen.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        address_results_container.setVisibility(VISIBLE);
        reg_step_icon.setVisibility(View.GONE);
        ElectionsService.instance();
        // The trimmed term is sent, and the same trimmed text is later stored as the entered
        // address of a picked match.
        ElectionsService.svc2015().AddressSearch(term.trim(), new Callback<ArrayList<AddressSearchResult>>() {
            @Override
            public void success(ArrayList<AddressSearchResult> addresses, Response response) {
                // Example: searches 1 and 2 both start and the answer to 1 comes back last; the
                // counter is 2 by then, so that answer is dropped.
                if (search != searches)
                    return;
                reg_address_progress.setVisibility(GONE);
                final ListAdapter listAdapter=new ListAdapter();
                listAdapter.data=addresses;
                listview.setAdapter(listAdapter);
                // The item listener reads from this response's adapter, so a position always
                // refers to the list that is shown.
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The activity reads this tag as the chosen address; the tag stays set
                        // after later searches until another match is picked.
                        ExtendedAddressSearchResult extendedAddress=new ExtendedAddressSearchResult((AddressSearchResult)listAdapter.getItem(position));
                        extendedAddress.setEnteredAddress(term.trim());
                        reg_text_input.setTag(extendedAddress);
                        if (clickListener!=null){
                            clickListener.onClick(reg_text_input);
                        }
                    }
                });

                // With matches the button stays hidden, so picking one is the only way on unless
                // the text is changed.
                if (addresses.size()>0) {
                    listview.setVisibility(VISIBLE);
                    reg_address_result_header.setText("BEST MATCHES");
                } else {
                    listview.setVisibility(GONE);
                    reg_address_result_header.setText("No results for search. Try refining your search.");
                    // Nothing to pick: the button is back, to search again or, emptied, to skip.
                    btn_reg_action.setVisibility(VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A stale failure is dropped like a stale answer, so no dialog appears for an old
                // search.
                if (search != searches)
                    return;
                reg_address_progress.setVisibility(GONE);
                reg_address_result_header.setText("An error has occured.");
                showError();
            }
        });

    }

    /**
     * Retry searches again with the field's current text. Skip calls the step listener with the
     * input field, so a match tagged by an earlier pick still counts as chosen.
     */
    private void showError() {
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.Theme_AppCompat_Dialog))
                .setTitle("Error")
                .setMessage("IEC unavailable. Please retry again, or skip if you want to continue.")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int whichButton)
                    {
                        d.dismiss();
                        performSearch(reg_text_input.getText().toString());
                    }
                })
                .setNegativeButton("Skip", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int whichButton)
                    {
                        d.dismiss();
                        if (clickListener!=null){
                            clickListener.onClick(reg_text_input);
                        }
                    }
                })
                .create();

        dialog.show();
    }

    private void init() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.registration_step_address, null));
        InjectionUtils.injectView(this);
    }

    /**
     * Shows one row per search result; data must be set before the list uses the adapter. Each row
     * is a new 55 dp TextView showing the formatted address, since the recycled view passed in is
     * ignored, and every item id is 0.
     */
    private class ListAdapter extends BaseAdapter {
        ArrayList<AddressSearchResult> data;
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView tv=new TextView(getContext());
            tv.setTextColor(Color.BLACK);
            tv.setPadding(40, 10, 40, 10);
            tv.setHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55,
                    getResources().getDisplayMetrics()));
            tv.setText(((AddressSearchResult)getItem(i)).getFormattedAddress());
            return tv;
        }
    }

    /**
     * Collects the step's settings; build() passes them to the constructor, so every call to
     * build() makes a new view from the same values.
     */
    public static class RegistrationAddressStepViewBuilder {
        public int icon;
        public String title;
        private String input_hint;
        private String action_text;
        private OnClickListener clickListener;
        private Context ctx;
        private int inputType;
        private RegistrationActivity.UserDetails userDetails;

        public RegistrationAddressStepViewBuilder setUserDetails(RegistrationActivity.UserDetails userDetails) {
            this.userDetails = userDetails;
            return this;
        }

        public RegistrationAddressStepViewBuilder() {
        }

        public RegistrationAddressStepViewBuilder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public RegistrationAddressStepViewBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public RegistrationAddressStepViewBuilder setHint(String hint) {
            this.input_hint = hint;
            return this;
        }



        public RegistrationAddressStepViewBuilder setActionText(String actionText) {
            this.action_text = actionText;
            return this;
        }

        public RegistrationAddressStepViewBuilder setActionClicklistener(OnClickListener actionClicklistener) {
            this.clickListener = actionClicklistener;
            return this;
        }

        public RegistrationAddressStepViewBuilder setContext(Context context) {
            this.ctx = context;
            return this;
        }
        public RegistrationAddressStepViewBuilder setInputType(int inputType)  {
            this.inputType = inputType;
            return this;
        }
        public RegistrationAddressStepView build() {
            return new RegistrationAddressStepView(this.ctx, this);
        }

    }

}
