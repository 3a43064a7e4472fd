/*
 * Styles one sidebar entry as selected or not. bind colours the text white or the sidebar text
 * colour and tints the icon white or gray. isSelected decides which by comparing this item's route
 * with the navigation controller's current route.
 */
package za.co.minotia;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.miritix.app.App;
import com.miritix.ui.Sidebar;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.nav.NavigationController;

public class SectionItem extends Sidebar.SimpleItem {

    @Override
    public void bind(int section, View view) {
        super.bind(section, view);
        App.log().debug(this, "%s %s", getText(), isSelected());
        new ViewBinder(view).textColorRes(R.id.text, isSelected() ? R.color.white : R.color.sidebarItemText);

		/* tint the icon */
        ImageView icon = view.findViewById(R.id.icon);
        if (icon != null) {
            if (isSelected()) {
                // MULTIPLY keeps the icon's shape and scales its colours by the tint.
                icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }
            else {
                icon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    private boolean isSelected() {
        // Case-insensitive, so the route "Settings" matches a current route of "settings".
        return getBaseRoute().getRoute().equalsIgnoreCase(NavigationController.from(getSidebar().getContext()).currentRoute().route.getRoute());
    }
}
