/*
 * Click listener that fires a fixed event name with a fixed data object through the events of the
 * UI context it was created with.
 */
package android24.ui.collectionview.templates;

import android.view.View;

import android24.ui.collectionview.UiContext;

public class ClickTrigger implements View.OnClickListener {
    
    private final String event;
    private final Object data;
    private final UiContext context;

    public ClickTrigger(UiContext ctx, String event, Object data) {
        this.context = ctx;
        this.event = event;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        context.getEvents().trigger(event, data);
    }

}
